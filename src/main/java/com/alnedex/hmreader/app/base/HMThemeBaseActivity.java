package com.alnedex.hmreader.app.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's activities.
 */
public class HMThemeBaseActivity extends AppCompatActivity {
}

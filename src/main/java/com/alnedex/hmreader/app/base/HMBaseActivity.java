package com.alnedex.hmreader.app.base;

import android.content.Context;
import android.os.Bundle;

public class HMBaseActivity extends HMThemeBaseActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}

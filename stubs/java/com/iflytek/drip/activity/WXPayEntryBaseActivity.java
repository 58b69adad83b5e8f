package com.iflytek.drip.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for DripPay's WeChat pay result screen (SDK not available). WeChat never answers here,
 * so the screen closes at once.
 */
public class WXPayEntryBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

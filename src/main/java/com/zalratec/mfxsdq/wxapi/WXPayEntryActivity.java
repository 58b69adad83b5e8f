/*
 * Declares no members of its own; all of its behaviour comes from WXPayEntryBaseActivity.
 */
package com.zalratec.mfxsdq.wxapi;

import com.iflytek.drip.activity.WXPayEntryBaseActivity;

public class WXPayEntryActivity extends WXPayEntryBaseActivity {


}

/*
 * Shows the voice training web page in a BrowserFragment, with this activity as the page's
 * JavaScript bridge. When the page calls onTrainFinished with a task id, the id is saved in
 * preferences as the recent task. The activity then finishes with RESULT_OK and the id under
 * EXTRA_TASK_ID.
 */
package com.alnedex.hmreader.app.biz.keepvoice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.common.ui.BrowserFragment;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.voiceplatform.base.config.UrlConfig;

import java.text.MessageFormat;

/**
 * 声音训练页：加载声音平台的训练 H5，页面训练完成后回调任务 id，作为最近一次的训练任务保存并返回。
 */
public class TrainVoiceActivity extends HMBaseActivity {

    public static final String EXTRA_TASK_ID = "task_id";

    private static final String PREF_RECENT_TASK_ID = "keepvoice.recent.task.id";
    /** The page calls this bridge method when training has been submitted. */
    private static final String JS_CALLBACK = "onTrainFinished";

    /** The task id of the last training started here, or "" when there was none. */
    public static String getRecentTaskId() {
        // Reads the value written by onTrainFinished; since it is kept in preferences, it outlives
        // the activity.
        return PreferenceUtils.getInstance().getString(PREF_RECENT_TASK_ID, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hm_webview);
        // MessageFormat fills the pattern's {0}, {1} and {2} with the package name, "android" and
        // the bridge method name, in that order.
        String url = MessageFormat.format(UrlConfig.TRAIN_READER_MATRIX_URL, IflyHelper.getPackageName(), "android", JS_CALLBACK);
        BrowserFragment fragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        // After recreation the fragment manager has already restored the fragment, so a second one
        // is not added.
        if (fragment == null) {
            fragment = BrowserFragment.newInstance(getString(R.string.keep_voice_train_title), url, getLogBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commitAllowingStateLoss();
        }
        // The bridge is set on the new fragment and the restored one alike.
        fragment.setJsBridge(this);
    }

    @JavascriptInterface
    public void onTrainFinished(final String taskId) {
        // Bridge methods are called off the main thread, so the result and finish are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saving before finish lets getRecentTaskId return the id even to a caller that
                // never reads the result Intent.
                PreferenceUtils.getInstance().putString(PREF_RECENT_TASK_ID, taskId);
                Intent data = new Intent();
                data.putExtra(EXTRA_TASK_ID, taskId);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}

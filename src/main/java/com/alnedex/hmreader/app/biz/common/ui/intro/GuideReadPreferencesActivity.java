/*
 * Hosts the reading-preferences fragment as its own screen, started either plainly or through a
 * JumpHost that delivers a result callback. onCreate reuses the fragment the FragmentManager
 * restored, or adds a new one, and attaches a finish listener to it either way. A skip button,
 * hidden only when the "is_show_skipbtn" AB test value is "2", logs the skip, stores the
 * "key_favor" flag and finishes. finish is overridden so that leaving by skip and leaving by
 * fragment completion both report the same result.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.JumpHost;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.statistics.ReadStatistics;

public class GuideReadPreferencesActivity extends HMBaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GuideReadPreferencesActivity.class);
        context.startActivity(intent);
    }

    /**
     * Routes the launch through host.jumpForTask with request code 1024, so that callback receives
     * the outcome. A non-null bundle is copied into the intent extras.
     */
    public static void startActivityForTask(Context context, JumpHost host, ActivityResultCallback callback, Bundle bundle) {
        Intent intent = new Intent(context, GuideReadPreferencesActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        host.jumpForTask(1024, intent, callback);
    }

    private TextView skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_read_prefernces);
        LastIntroFragment fragment = (LastIntroFragment) getSupportFragmentManager().findFragmentById(R.id.framelayout);
        boolean isNewFragment = fragment == null;
        if (isNewFragment) {
            fragment = new LastIntroFragment();
        }
        // A fragment restored after recreation is a new instance whose listener field is empty, so
        // the listener is set on both the restored and the new fragment.
        fragment.setListener(new LastIntroFragment.OnFinishListener() {
            @Override
            public void onFinished(boolean finishApp) {
                finish();
            }
        });
        // Only a new fragment is added, because adding a restored one again would put a second
        // copy in the container.
        if (isNewFragment) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.framelayout, fragment)
                    .commitAllowingStateLoss();
        }

        skipButton = (TextView) findViewById(R.id.btn_skip);
        String  isShow= UserManager.getInstance().queryAbTestValue( "is_show_skipbtn");
        // Any other value, null included, shows the button.
        if ("2".equals(isShow)){
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setVisibility(View.VISIBLE);
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadStatistics.logSkipIntro();
                // With "key_favor" stored, IntroActivity.closeIntro on a later run finishes
                // directly instead of opening this guide again.
                PreferenceUtils.getInstance().putBoolean("key_favor", true);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the guide cannot be left that way
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Sets RESULT_OK before the real finish, so skip and fragment completion end with the same
        // result code.
        setActivityResult(RESULT_OK);
        super.finish();
    }
}

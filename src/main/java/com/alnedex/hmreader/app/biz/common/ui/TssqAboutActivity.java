/*
 * Shows the About screen through data binding: version and channel text, plus user-agreement and
 * privacy-agreement entries that open RightDeclareActivity. The binding is handed this activity,
 * and tapping the version text drives a counter that switches logging.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.databinding.TssqAboutActivityBinding;

/**
 * 关于界面
 */
public class TssqAboutActivity extends HMBaseActivity implements View.OnClickListener {

    private TssqAboutActivityBinding binding;
    /**
     * Held only in this instance, so the count starts again at zero whenever the activity is
     * created.
     */
    private int versionClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initViews, which reads its views.
        binding = DataBindingUtil.setContentView(this, R.layout.tssq_about_activity);
        binding.setActivity(this);
        setTitle(getString(R.string.set_about));
        initViews();
    }

    private void initViews() {
        String versionName = IflyHelper.getVersionName();
        String channelText = IflyHelper.getChannelIdText(this);
        binding.appVersionText.setText(getString(R.string.about_version_code, versionName, channelText));
        binding.appVersionText.setOnClickListener(this);
        String appName = getString(R.string.app_name);
        binding.userAgreementText.setText(getString(R.string.about_user_agreement_simple, appName));
        binding.privacyAgreementText.setText(getString(R.string.about_privacy_agreement_simple, appName));

    }

    public void clickUserAgreement() {
        RightDeclareActivity.showUserAgreement(this, getLogBundle());
    }

    public void clickPrivacyAgreement() {
        RightDeclareActivity.showPrivacyRights(this, getLogBundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_ABOUT";
    }

    /**
     * Counts taps on the version text and never resets. The seventh tap enables logging and logs a
     * confirmation; every other tap, including the eighth and later, disables it, so logging stays
     * on only until the next tap.
     */
    @Override
    public void onClick(View view) {
        if (view == binding.appVersionText) {
            versionClickCount++;
            if (versionClickCount == 7) {
                Logging.setEnabled(true);
                Logging.e("TssqAboutActivity", "日志开关已打开");
            } else {
                Logging.setEnabled(false);
            }
        }
    }
}

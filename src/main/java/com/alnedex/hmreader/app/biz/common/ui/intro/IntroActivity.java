/*
 * Shows the intro pages in a ViewPager with a dot indicator and then hands off to the
 * reading-preferences guide. When ConfigUtils.isNewUser is true there are three pages, otherwise
 * one, and the indicator exists only with two or more. The skip and agree buttons both call
 * closeIntro, which stores the current version code under "key_agreement". It then either finishes
 * at once or opens GuideReadPreferencesActivity and finishes when that returns. Back is swallowed,
 * and the agreement text gets its clickable spans in onStart.
 */
package com.alnedex.hmreader.app.biz.common.ui.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.VersionInfo;
import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.biz.book.statistics.ReadStatistics;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends HMBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Starts for result with request code 2 and applies the fade_in transition on the calling
     * activity.
     */
    public static void start(HMBaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, IntroActivity.class),
                2);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.activity_none);
    }

    private List<Fragment> fragments;
    private int fragmentCount;
    private PageIndicatorController indicator;
    private TextView agreementText;
    private LinearLayout agreementsLayout;
    private ImageView agreeButton;
    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        initViews();
    }

    private void initViews() {
        initFragments();
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), fragments);
        ViewPager viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Setting the offscreen limit to the page count keeps every intro page alive, so swiping
        // back does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Page 0 is logged here because the listener added above only reports later page changes.
        ReadStatistics.logIntroPage(0);
        initIndicator();

        // The skip view is hidden but still wired to closeIntro. bringToFront keeps it above the
        // pager if it is ever shown.
        TextView skip = (TextView) this.findViewById(R.id.skip);
        skip.setVisibility(View.GONE);
        skip.setOnClickListener(this);
        skip.bringToFront();

        // If a lookup or cast throws, the failure is reported and setup continues with the
        // remaining fields left unset.
        try {
            agreementText = (TextView) findViewById(R.id.tv_agreement);
            agreementText.setClickable(true);
            agreeButton = (ImageView) findViewById(R.id.btn_intro_agree);
            agreeCheckBox = (CheckBox) findViewById(R.id.checkbox_agree_contract);
            agreementsLayout = (LinearLayout) findViewById(R.id.agreements);
            agreeButton.setOnClickListener(this);
            agreeCheckBox.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            ExceptionHandler.report(e);
        }
        updateAgreementVisibility();
    }

    /**
     * With a single page the indicator stays null, which is why each page-change callback checks
     * it first.
     */
    private void initIndicator() {
        if (fragmentCount >= 2) {
            LinearLayout container = (LinearLayout) findViewById(R.id.indicator_container);
            indicator = new PageIndicatorView(this);
            container.addView(indicator.getView());
            indicator.setCount(fragmentCount);
            indicator.onPageSelected(0);
        }
    }

    @Override
    protected void setImmersiveStatusBar() {
        int color = getResources().getColor(R.color.transparent);
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), null, color, true, true, true, false, false);
    }

    /**
     * Pages appear in the order they are added: intro_1, intro_3, then intro_2. fragmentCount must
     * be set here before initIndicator reads it.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        if (ConfigUtils.isNewUser()) {
            fragments.add(IntroFragmentFactory.create(R.layout.fragment_intro_1));
            fragments.add(IntroFragmentFactory.create(R.layout.fragment_intro_3));
            fragments.add(IntroFragmentFactory.create(R.layout.fragment_intro_2));
        } else {
            fragments.add(IntroFragmentFactory.create(R.layout.fragment_intro_6));
        }
        fragmentCount = fragments.size();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (indicator != null) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (indicator != null) {
                indicator.onPageSelected(position);
            }
            ReadStatistics.logIntroPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (indicator != null) {
                indicator.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Stores the running version code as the agreement marker; both agreement checks treat any
     * value other than -1 as agreed. If "key_favor" is already set it finishes without setting a
     * result, so the caller gets the default RESULT_CANCELED. For the three listed VersionInfo
     * flags it sets "key_favor" and finishes with RESULT_OK. Otherwise it logs and opens the
     * guide.
     */
    public void closeIntro() {
        int verCode = IflyHelper.getVersionCode();
        PreferenceUtils.getInstance().putInt("key_agreement", verCode);

        if (PreferenceUtils.getInstance().getBoolean("key_favor", false)) {
            finish();
        } else {
            if (VersionInfo.isMfxsdq() || VersionInfo.isTssq() || VersionInfo.isMfxsydq()) {
                PreferenceUtils.getInstance().putBoolean("key_favor", true);
                setResult(RESULT_OK);
                finish();
            } else {
                ReadStatistics.logAgreement("1");
                // This activity serves as both the context and the JumpHost for the guide launch.
                GuideReadPreferencesActivity.startActivityForTask(this, this, new ActivityResultCallback() {

                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // The guide's resultCode and data are ignored, so any return from the
                        // guide ends the intro with RESULT_OK.
                        IntroActivity.this.setResult(RESULT_OK);
                        IntroActivity.this.finish();
                    }
                }, null);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the intro cannot be left that way
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both ids lead to closeIntro, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                closeIntro();
                break;
            case R.id.btn_intro_agree:
                closeIntro();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // LinkMovementMethod is what delivers taps to the ClickableSpans. The text is rebuilt
            // on every start, and failures are reported, for example when agreementText was never
            // found.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            agreementText.setText(buildAgreementText());
        } catch (Exception e) {
            ExceptionHandler.report(e);
        }
    }

    /**
     * Draws its span in the link color without an underline, and opens the user agreement with
     * this activity's log bundle.
     */
    private ClickableSpan serviceAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            RightDeclareActivity.showUserAgreement(IntroActivity.this, getLogBundle());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_5d9de3));
            ds.setUnderlineText(false);
        }
    };

    private ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            RightDeclareActivity.showPrivacyRights(IntroActivity.this, getLogBundle());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_5d9de3));
            ds.setUnderlineText(false);
        }
    };

    /**
     * 7, 13 and 14 are character offsets into the agree_agreements string, so changing that
     * string's text can misplace the links. setSpan throws if an offset runs past the string's
     * end. The privacy span is applied only when isXfyd or isTssq is true.
     */
    private SpannableString buildAgreementText() {
        String content = getString(R.string.agree_agreements);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(serviceAgreementSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (VersionInfo.isXfyd() || VersionInfo.isTssq()) {
            spannableString.setSpan(privacySpan, 14, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Reads the marker that closeIntro writes; -1 means nothing has been stored yet.
     */
    private void updateAgreementVisibility() {
        int savedVersionCode = PreferenceUtils.getInstance().getInt("key_agreement", -1);
        if (savedVersionCode != -1) {
            agreementsLayout.setVisibility(View.INVISIBLE);
        } else {
            agreementsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The checkbox gates the agree button by toggling its clickability and swapping its
     * background, rather than calling setEnabled.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            agreeButton.setClickable(true);
            agreeButton.setBackgroundResource(R.drawable.btn_experiment_now_able);
        } else {
            agreeButton.setClickable(false);
            agreeButton.setBackgroundResource(R.drawable.btn_experiment_now_disable);
        }
    }
}

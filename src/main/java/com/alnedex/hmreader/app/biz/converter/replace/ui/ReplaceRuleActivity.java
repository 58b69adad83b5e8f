/*
 * Hosts the replace-rule management screen for one rule type, with a two-page pager whose page 0
 * lists rules for the current book and page 1 the global rules. onCreate reads the rule type and
 * book id from the intent, builds an activity-scoped ReplaceRuleViewModel that both page fragments
 * later fetch through getActivity(), then creates the two fragments. The radio group and the pager
 * are kept in step: onCheckedChanged moves the pager and onPageSelected checks the matching radio.
 * Fragments report back through switchPage and setReplaceRuleChangeResult, and the latter marks
 * the result as changed for the calling screen.
 */
package com.alnedex.hmreader.app.biz.converter.replace.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.iflytek.lab.statusbar.ImmersiveStatusBar;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.BaseFragment2;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.config.AppConfig;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleViewModel;
import com.alnedex.hmreader.common.adapter.ReplaceRulePagerAdapter;
import com.alnedex.hmreader.databinding.ReplaceRuleActivityBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 替换规则管理页面，分单部书和全局两页
 */
public class ReplaceRuleActivity extends HMBaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Page indexes; they must match the order in which setupPages adds the fragments (single-book
     * first, global second).
     */
    public static final int INDEX_SINGLE_REPLACE_PAGE = 0;            //单部书

    public static final int INDEX_GLOBAL_REPLACE_PAGE = 1;            //全局

    public static final String EXTRA_REPLACE_RULE_TYPE = "replace_rule_type";

    public static final String EXTRA_REPLACE_RULE_BOOK_ID = "replace_rule_book_id";

    public static final String EXTRA_REPLACE_RULE_EFFECT_TYPE = "replace_rule_effect_type";

    public static final String EXTRA_REPLACE_RULE_CHANGED = "replace_rule_changed";

    /**
     * Rule type from the intent: 1 selects the text-replacement title and tip, 2 the TTS title;
     * the tip key treats any value other than 1 like 2.
     */
    private int ruleType;

    /**
     * Book id passed unchanged to both fragments and the presenter; stays null if the intent
     * carries none.
     */
    private String bookId;

    private ReplaceRuleActivityBinding binding;

    private View statusView;

    private ReplaceRulePresenter2 presenter;

    public ReplaceRuleActivity() {
    }

    /**
     * Starts this screen with the rule type and book id as extras; the result, including
     * EXTRA_REPLACE_RULE_CHANGED when set, comes back through jumpForTask with the given
     * requestCode and callback.
     */
    public static void goReplaceRuleActivity(HMBaseActivity activity, int ruleType, String bookId, int requestCode,
                                             ActivityResultCallback callback) {
        Intent intent = new Intent(activity, ReplaceRuleActivity.class);
        intent.putExtra(EXTRA_REPLACE_RULE_TYPE, ruleType);
        intent.putExtra(EXTRA_REPLACE_RULE_BOOK_ID, bookId);
        activity.jumpForTask(requestCode, intent, callback);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 1, so the screen falls back to text rules.
            ruleType = intent.getIntExtra(EXTRA_REPLACE_RULE_TYPE, 1);
            bookId = intent.getStringExtra(EXTRA_REPLACE_RULE_BOOK_ID);
        }

        // The layout is bound before the presenter is created so that binding.setPresenter has a
        // binding to act on.
        binding = DataBindingUtil.setContentView(this, R.layout.replace_rule_activity);
        // Obtained with this activity as the scope, so it is the same instance the fragments get
        // via ViewModelProviders.of(getActivity()).
        ReplaceRuleViewModel viewModel = ViewModelProviders.of(this).get(ReplaceRuleViewModel.class);
        presenter = new ReplaceRulePresenter2(ruleType, bookId, viewModel);
        presenter.attachView(this);
        binding.setPresenter(presenter);

        binding.radioGroup.setOnCheckedChangeListener(this);
        showTipIfNeeded();
        setupPages();
    }

    private void setupPages() {
        if (ruleType == 1) {
            binding.titleText.setText(R.string.more_menu_replace_text);
        } else if (ruleType == 2) {
            binding.titleText.setText(R.string.more_menu_replace_tts);
        }

        // The effect-type argument is 1 for the single-book page and 2 for the global page;
        // ReplaceRuleFragment uses it to choose which rule list to observe.
        ReplaceRuleFragment singleFragment = ReplaceRuleFragment.newInstance(ruleType, 1,
                bookId);
        ReplaceRuleFragment globalFragment = ReplaceRuleFragment.newInstance(ruleType, 2,
                bookId);
        List<BaseFragment2> fragments = new ArrayList<>();
        fragments.add(singleFragment);
        fragments.add(globalFragment);
        ReplaceRulePagerAdapter adapter = new ReplaceRulePagerAdapter(getSupportFragmentManager(), fragments);
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.addOnPageChangeListener(this);
    }

    /**
     * Radio to pager; when onPageSelected checks a radio, this runs again but targets the page
     * already shown, so the two listeners settle.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.radio_single_book) {
            binding.viewPager.setCurrentItem(INDEX_SINGLE_REPLACE_PAGE);
        } else if (id == R.id.radio_global_book) {
            binding.viewPager.setCurrentItem(INDEX_GLOBAL_REPLACE_PAGE);
        }
    }

    /**
     * 如果没显示过，显示帮助提示窗
     */

    private void showTipIfNeeded() {
        // Each rule type has its own preference key, so the tip appears once for text rules and
        // once for TTS rules.
        String needShow;
        if (ruleType == 1) {
            needShow = "show_replace_text_rule_tip";
        } else {
            needShow = "show_replace_tts_rule_tip";
        }

        if (!PreferenceUtils.getInstance().getBoolean(needShow, false)) {
            showHelpTipDialog();
            // The flag is written right after the dialog is shown, so a later open skips it even
            // if the user closed the tip at once.
            PreferenceUtils.getInstance().putBoolean(needShow, true);
        }
    }

    public void showHelpTipDialog() {
        ReplaceRuleTipDialog tipDialog = new ReplaceRuleTipDialog(this, ruleType);
        tipDialog.show();
    }

    @Override
    protected void setImmersiveStatusBar() {
        // With translucent status bars on, setupStatusBar sizes the placeholder view to the status
        // bar height, and the call below restyles it transparent.
        if (AppConfig.isTranslucentStatusBarEnabled()) {
            setupStatusBar();
            // Sizing runs only while statusView is still unset, so the layout params are changed
            // at most once.
            if (statusView == null) {
                statusView = findViewById(R.id.status_view);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
                params.height = CommonUtils.getStatusBarHeight(this);
                statusView.setLayoutParams(params);
            }
            ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, Color.TRANSPARENT, false, false, true, false, false);
        } else {
            super.setImmersiveStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter after the base teardown so it no longer holds this activity.
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Pager to radio; swiping updates the checked radio, which keeps the tab state in step with
     * the page.
     */
    @Override
    public void onPageSelected(int index) {
        if (index == INDEX_SINGLE_REPLACE_PAGE) {
            binding.radioSingleBook.setChecked(true);
        } else if (index == INDEX_GLOBAL_REPLACE_PAGE) {
            binding.radioGlobalBook.setChecked(true);
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private void setupStatusBar() {
        if (statusView == null) {
            statusView = findViewById(R.id.status_view);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusView.getLayoutParams();
            params.height = CommonUtils.getStatusBarHeight(this);
            statusView.setLayoutParams(params);
        }
        // The title colour is applied here; setImmersiveStatusBar then overrides it with a
        // transparent colour.
        int statusBarColor = getResources().getColor(R.color.matrix_title_color);
        ImmersiveStatusBar.setStatusBarStyle(getWindow(), statusView, statusBarColor, false, false, true, false, false);
    }

    /**
     * Called by a fragment after any rule change; returns RESULT_OK with the changed flag set to
     * true.
     */
    public void setReplaceRuleChangeResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REPLACE_RULE_CHANGED, true);
        setActivityResult(RESULT_OK, intent);
    }

    /**
     * Page numbers other than the two indexes are ignored.
     */
    public void switchPage(int page) {
        if (page == INDEX_SINGLE_REPLACE_PAGE || page == INDEX_GLOBAL_REPLACE_PAGE) {
            binding.viewPager.setCurrentItem(page);
        }
    }
}

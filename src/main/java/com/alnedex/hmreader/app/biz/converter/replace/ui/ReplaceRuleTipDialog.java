/*
 * A dialog whose title and body strings are chosen once, in the constructor, from the rule type.
 * Its layout is inflated through data binding, and the dialog sets itself as the layout's
 * presenter.
 */
package com.alnedex.hmreader.app.biz.converter.replace.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.Window;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.databinding.ReplaceRuleTipDialogBinding;

/**
 * Explains text rules (ruleType 1) or speech rules (any other type).
 */
public class ReplaceRuleTipDialog extends BaseDialog2 {

    public ReplaceRuleTipDialog(Context context, int ruleType) {
        super(context, R.style.lib_view_theme_basedialog);
        // This call has to come before setContentView, because window features can't be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is inflated without a parent and without attaching, and its root then becomes
        // the content view.
        ReplaceRuleTipDialogBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.replace_rule_tip_dialog, null, false);
        setContentView(binding.getRoot());
        binding.setPresenter(this);
        if (ruleType == 1) {
            binding.titleText.setText(R.string.more_menu_replace_text);
            binding.contentText.setText(R.string.replace_rule_tip_text);
        } else {
            binding.titleText.setText(R.string.more_menu_replace_tts);
            binding.contentText.setText(R.string.replace_rule_tip_tts);
        }
    }
}

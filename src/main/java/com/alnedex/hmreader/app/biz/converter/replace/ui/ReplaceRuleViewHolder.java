package com.alnedex.hmreader.app.biz.converter.replace.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.databinding.ReplaceRuleItemBinding;

/**
 * One row of rules: its switch turns the rule on or off, its icons edit or delete it.
 */
public class ReplaceRuleViewHolder extends RecyclerView.ViewHolder {

    private final ReplaceRuleItemBinding binding;

    private final ReplaceRulePresenter listener;

    public ReplaceRuleViewHolder(ReplaceRuleItemBinding binding, ReplaceRulePresenter listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
    }

    /**
     * @param showLine whether the divider under the row shows (not under the last row)
     */
    public void bind(final ReplaceRule rule, boolean showLine) {
        binding.setPresenter(new ReplaceRuleItemPresenter(rule, listener));
        binding.ruleNameText.setText(rule.ruleName);
        binding.enableCheckbox.setOnCheckedChangeListener(null);
        binding.enableCheckbox.setChecked(rule.enable);
        binding.enableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.enableRule(rule, isChecked);
            }
        });
        binding.lineView.setVisibility(showLine ? View.VISIBLE : View.GONE);
        binding.executePendingBindings();
    }
}

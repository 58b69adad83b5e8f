package com.alnedex.hmreader.app.biz.converter.replace.ui;

import com.alnedex.hmreader.app.bean.ReplaceRule;

/**
 * The clicks of one row of rules, passed to the page's presenter with the row's rule.
 */
public class ReplaceRuleItemPresenter {

    private final ReplaceRule rule;

    private final ReplaceRulePresenter listener;

    public ReplaceRuleItemPresenter(ReplaceRule rule, ReplaceRulePresenter listener) {
        this.rule = rule;
        this.listener = listener;
    }

    public void onEditClick() {
        listener.editRule(rule);
    }

    public void onDeleteClick() {
        listener.deleteRule(rule);
    }
}

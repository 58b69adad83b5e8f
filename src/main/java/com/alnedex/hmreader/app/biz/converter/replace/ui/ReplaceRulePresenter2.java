/*
 * Handles the title bar of ReplaceRuleActivity and the rules added through ReplaceRuleDialog.
 * showAddDialog builds the dialog with the page's ruleType and bookId and registers this
 * presenter, so the dialog's result comes back to onRuleAdded. The new rule is then put first in
 * the view model's content or title list, that page is shown, and the activity records that the
 * rules changed. Every view call is skipped while no view is attached.
 */
package com.alnedex.hmreader.app.biz.converter.replace.ui;

import com.iflytek.lab.framework.mvp.BasePresenter;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the title bar of ReplaceRuleActivity: back, help, and adding a rule. A new rule goes first
 * into the list of its scope (content list for one book, title list for all books), and that page
 * is shown.
 */
public class ReplaceRulePresenter2 extends BasePresenter<ReplaceRuleActivity> implements ReplaceRuleDialog.OnRuleAddListener {

    private final int ruleType;

    private final String bookId;

    private final ReplaceRuleViewModel viewModel;

    public ReplaceRulePresenter2(int ruleType, String bookId, ReplaceRuleViewModel viewModel) {
        this.ruleType = ruleType;
        this.bookId = bookId;
        this.viewModel = viewModel;
    }

    public void goBack() {
        if (getView() != null) {
            getView().finish();
        }
    }

    public void showHelp() {
        if (getView() != null) {
            getView().showHelpTipDialog();
        }
    }

    public void showAddDialog() {
        if (getView() == null) {
            return;
        }
        ReplaceRuleDialog dialog = new ReplaceRuleDialog(getView(), ruleType, bookId);
        dialog.setAddListener(this);
        dialog.show();
    }

    @Override
    public void onRuleAdded(ReplaceRule rule) {
        // effectType 1 selects the content list and the single-book page, and any other value
        // selects the title list and the global page.
        if (rule.effectType == 1) {
            // prepend inserts into the current list itself and hands the same list to the setter;
            // a null current value starts a new list.
            viewModel.setContentRules(prepend(viewModel.getContentRules().getValue(), rule));
        } else {
            viewModel.setTitleRules(prepend(viewModel.getTitleRules().getValue(), rule));
        }
        if (getView() != null) {
            getView().switchPage(rule.effectType == 1 ? ReplaceRuleActivity.INDEX_SINGLE_REPLACE_PAGE
                    : ReplaceRuleActivity.INDEX_GLOBAL_REPLACE_PAGE);
            // The view model is updated even when no view is attached, but the page switch and the
            // change result happen only with a view.
            getView().setReplaceRuleChangeResult();
        }
    }

    private static List<ReplaceRule> prepend(List<ReplaceRule> rules, ReplaceRule rule) {
        // With rules [a, b], adding c gives [c, a, b].
        List<ReplaceRule> list = rules == null ? new ArrayList<ReplaceRule>() : rules;
        list.add(0, rule);
        return list;
    }
}

/*
 * Presenter for one rule-list page, built from its rule type and effect type. loadRules fetches
 * the page's rules from ReplaceRuleRepository and pushes them to the view and the shared
 * ViewModel. Effect type 1 results go to contentRules and effect type 2 to titleRules, whatever
 * the rule type. Enable, edit and delete actions change the repository and then update the shared
 * lists, so both pages stay current. After each change the fragment's notifyRuleChanged is called
 * so the activity reports the change.
 */
package com.alnedex.hmreader.app.biz.converter.replace.ui;

import android.content.Context;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.framework.mvp.BasePresenter;
import com.iflytek.lab.util.rx.RxVoid;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.converter.replace.ReplaceRuleViewModel;
import com.alnedex.hmreader.app.biz.converter.replace.db.ReplaceRuleRepository;

import java.util.List;

import io.reactivex.functions.Consumer;

public class ReplaceRulePresenter extends BasePresenter<ReplaceRuleFragment> implements ReplaceRuleDialog
        .OnRuleUpdateListener {

    private Context context;

    private int ruleType;

    private int effectType;

    private ReplaceRuleViewModel viewModel;

    /**
     * Set by editRule before the dialog opens. The dialog then changes the same rule object, so
     * this holds the only record of its effect type before the edit.
     */
    private int pendingEffectType;      //编辑规则，保存前的生效范围

    private String bookId;

    public ReplaceRulePresenter(Context context, int ruleType, int replaceEffectType, String bookId, ReplaceRuleViewModel viewModel) {
        this.context = context;
        this.ruleType = ruleType;
        this.effectType = replaceEffectType;
        this.bookId = bookId;
        this.viewModel = viewModel;
    }

    /**
     * Only the four pairs with rule type 1 or 2 and effect type 1 or 2 load anything; on failure
     * nothing is shown and the loading view stays.
     */
    public void loadRules() {
        if (ruleType == 1) {
            if (effectType == 1) {
                ReplaceRuleRepository.getInstance().loadBookRules(bookId, false).subscribe(new Consumer<DTO<List<ReplaceRule>>>() {
                    @Override
                    public void accept(DTO<List<ReplaceRule>> listDTO) throws Exception {
                        handleResult(listDTO);
                    }

                    public void handleResult(DTO<List<ReplaceRule>> dto) throws Exception {
                        if (dto.success()) {
                            List<ReplaceRule> rules = dto.data;
                            // The view is drawn directly, and the list is also stored in the
                            // ViewModel, where the observer draws it again and the other page's
                            // edits can find it.
                            getView().showRules(rules);
                            viewModel.setContentRules(rules);
                        }
                    }
                });
            } else if (effectType == 2) {
                // Text rules for all books go to titleRules, the list the global page observes.
                ReplaceRuleRepository.getInstance().loadGlobalRules(false).subscribe(new Consumer<DTO<List<ReplaceRule>>>() {
                    @Override
                    public void accept(DTO<List<ReplaceRule>> listDTO) throws Exception {
                        handleResult(listDTO);
                    }

                    public void handleResult(DTO<List<ReplaceRule>> dto) throws Exception {
                        if (dto != null && dto.success()) {
                            List<ReplaceRule> rules = dto.data;
                            getView().showRules(rules);
                            viewModel.setTitleRules(rules);
                        }
                    }
                });
            }
        } else if (ruleType == 2) {

            if (effectType == 1) {
                // TTS rules for the current book, stored in contentRules like single-book text
                // rules.
                ReplaceRuleRepository.getInstance().loadBookTitleRules(bookId).subscribe(new Consumer<DTO<List<ReplaceRule>>>() {
                    @Override
                    public void accept(DTO<List<ReplaceRule>> listDTO) throws Exception {
                        handleResult(listDTO);
                    }

                    public void handleResult(DTO<List<ReplaceRule>> dto) throws Exception {
                        if (dto.success()) {
                            List<ReplaceRule> rules = dto.data;
                            getView().showRules(rules);
                            viewModel.setContentRules(rules);
                        }
                    }
                });
            } else if (effectType == 2) {
                ReplaceRuleRepository.getInstance().loadAllTitleRules().subscribe(new Consumer<DTO<List<ReplaceRule>>>() {
                    @Override
                    public void accept(DTO<List<ReplaceRule>> listDTO) throws Exception {
                        handleResult(listDTO);
                    }

                    public void handleResult(DTO<List<ReplaceRule>> dto) throws Exception {
                        if (dto != null && dto.success()) {
                            List<ReplaceRule> rules = dto.data;
                            getView().showRules(rules);
                            viewModel.setTitleRules(rules);
                        }
                    }
                });
            }


        }
    }

    /**
     * Sets the flag on the rule in place, so the list already shows the new state.
     */
    public void enableRule(ReplaceRule rule, boolean enable) {
        rule.enable = enable;
        // The update is subscribed without handlers and not awaited; the change is reported to the
        // activity right away.
        ReplaceRuleRepository.getInstance().updateRule(rule).subscribe();
        getView().notifyRuleChanged();
    }

    public void editRule(ReplaceRule rule) {
        this.pendingEffectType = rule.effectType;
        // The dialog gets this presenter's rule type and book id, and only the update listener is
        // set, so saving reports back through onRuleUpdated.
        ReplaceRuleDialog textRuleDialog = new ReplaceRuleDialog(context, ruleType, bookId);
        textRuleDialog.setUpdateListener(this);
        textRuleDialog.setRule(rule);
        textRuleDialog.show();
    }

    @Override
    public void onRuleUpdated(ReplaceRule rule) {
        List<ReplaceRule> contentRules = viewModel.getContentRules().getValue();
        List<ReplaceRule> titleRules = viewModel.getTitleRules().getValue();
        // If the scope is unchanged, the same list is set again only to notify observers, so the
        // edited row redraws.
        if (pendingEffectType == rule.effectType) {     //生效范围未变

            if (pendingEffectType == 1) {
                viewModel.setContentRules(contentRules);
            } else {
                viewModel.setTitleRules(titleRules);
            }

        } else {                                               //生效范围已变，即单部书变全局，或者全局变单部书

            // Example: a rule edited from single-book (1) to global (2) is removed from
            // contentRules and inserted at position 0 of titleRules, and the pager moves to page
            // 1. The reverse case mirrors this.
            if (pendingEffectType == 1) {     //单部书变全局
                // A list that has not been loaded yet is null and is skipped; it will include the
                // rule when it loads from the repository.
                if (contentRules != null) {
                    contentRules.remove(rule);
                    viewModel.setContentRules(contentRules);
                }

                if (titleRules != null) {
                    titleRules.add(0, rule);
                    viewModel.setTitleRules(titleRules);
                }
                getView().requestPage(ReplaceRuleActivity.INDEX_GLOBAL_REPLACE_PAGE);

            } else {                                            //全局变单部书

                if (contentRules != null) {
                    contentRules.add(0, rule);
                    viewModel.setContentRules(contentRules);
                }

                if (titleRules != null) {
                    titleRules.remove(rule);
                    viewModel.setTitleRules(titleRules);
                }

                getView().requestPage(ReplaceRuleActivity.INDEX_SINGLE_REPLACE_PAGE);

            }
        }

        getView().notifyRuleChanged();

    }

    /**
     * Deletes only after the user confirms, and touches the lists only after the repository
     * reports success.
     */
    public void deleteRule(final ReplaceRule rule) {
        new AlertDialog(context).setMessage(R.string.replace_rule_delete_confirm)
                .setLeftButton("取消")
                .setRightButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReplaceRuleRepository.getInstance().deleteRule(rule).subscribe(new Consumer<DTO<RxVoid>>() {
                            @Override
                            public void accept(DTO<RxVoid> rxVoidDTO) throws Exception {
                                handleResult(rxVoidDTO);
                            }

                            public void handleResult(DTO<RxVoid> dto) throws Exception {
                                if (!dto.success()) {
                                    return;
                                }
                                // The rule is removed from the list matching its effect type; any
                                // other value leaves both lists as they are, but the change is
                                // still reported.
                                if (rule.effectType == 1) {
                                    List<ReplaceRule> contentRules = viewModel.getContentRules().getValue();
                                    if (contentRules != null) {
                                        contentRules.remove(rule);
                                        viewModel.setContentRules(contentRules);
                                    }
                                } else if (rule.effectType == 2) {
                                    List<ReplaceRule> titleRules = viewModel.getTitleRules().getValue();
                                    if (titleRules != null) {
                                        titleRules.remove(rule);
                                        viewModel.setTitleRules(titleRules);
                                    }
                                }
                                getView().notifyRuleChanged();
                            }
                        });
                    }
                })
                .show();
    }
}

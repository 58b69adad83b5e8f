/*
 * Form dialog that creates a new replace rule or edits an existing one, for either text rules
 * (ruleType 1) or TTS rules (ruleType 2). The constructor sets labels and hints by rule type,
 * setRule fills in the fields when editing, and the radio group sets the effect type, 1 for the
 * current book and 2 for all books. save checks the input, then either changes the given rule in
 * place and calls ReplaceRuleRepository.updateRule, or builds a new rule and calls insertRule. On
 * success it closes itself and reports to the update or add listener. On a failed save it stays
 * open with no message.
 */
package com.alnedex.hmreader.app.biz.converter.replace.ui;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.RadioGroup;

import com.iflytek.lab.util.rx.RxVoid;
import com.iflytek.lab.widget.HMToast;
import com.iflytek.streamplayer.utility.StringUtil;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.bean.ReplaceRule;
import com.alnedex.hmreader.app.biz.converter.replace.db.ReplaceRuleRepository;
import com.alnedex.hmreader.databinding.CreateReplaceRuleDialogBinding;

import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

/**
 * Description: 创建或编辑替换规则的Dialog
 */

public class ReplaceRuleDialog extends BaseDialog2 implements RadioGroup.OnCheckedChangeListener {

    /**
     * Stays 1 unless the global radio is checked, either by the user or by setRule for a global
     * rule.
     */
    private int selectedEffectType = 1;          //单书生效还是全局生效;1:单书生效;2:全局生效
    private int ruleType;

    private String bookId;

    private ReplaceRule rule;

    private CreateReplaceRuleDialogBinding binding;

    private OnRuleAddListener addListener;

    private OnRuleUpdateListener updateListener;


    public interface OnRuleAddListener {

        void onRuleAdded(ReplaceRule replaceRule);
    }

    public interface OnRuleUpdateListener {

        void onRuleUpdated(ReplaceRule replaceRule);
    }

    /**
     * ruleType and bookId are stored before bindViews, because bindViews reads ruleType to choose
     * the labels.
     */
    public ReplaceRuleDialog(Context context, int ruleType, String currentBookId) {
        super(context, R.style.lib_view_theme_basedialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.create_replace_rule_dialog,
                null, false);
        setContentView(binding.getRoot());
        binding.setDialog(this);
        this.ruleType = ruleType;
        this.bookId = currentBookId;
        bindViews();
    }

    public void setAddListener(OnRuleAddListener addListener) {
        this.addListener = addListener;
    }

    public void setUpdateListener(OnRuleUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Keeps a reference to the caller's rule, not a copy, so a later save changes that same
     * object, which the presenter relies on. The rule must not be null.
     */
    public void setRule(ReplaceRule rule) {
        this.rule = rule;
        if (StringUtil.isNotEmpty(rule.ruleName)) {
            binding.ruleNameEt.setText(rule.ruleName);
            binding.ruleNameEt.setSelection(binding.ruleNameEt.length());
        }

        if (StringUtil.isNotEmpty(rule.oldContent)) {
            binding.oldContentEt.setText(rule.oldContent);
        }

        if (StringUtil.isNotEmpty(rule.newContent)) {
            binding.newContentEt.setText(rule.newContent);
        }

        // Checking the global radio fires onCheckedChanged, which sets selectedEffectType to 2; a
        // single-book rule leaves the default of 1.
        if (rule.effectType == 2) {
            binding.globalBookRadio.setChecked(true);
        }
    }

    private void bindViews() {
        binding.ruleNameEt.setHint(R.string.more_menu_rule_name_hint);
        if (ruleType == 1) {
            binding.titleTv.setText(R.string.more_menu_replace_text);
            binding.oldContentTv.setText(R.string.replace_rule_text_old_content);
            binding.newContentTv.setText(R.string.replace_rule_text_new_content);
            binding.oldContentEt.setHint(R.string.more_menu_rule_text_old_hint);
            binding.newContentEt.setHint(R.string.more_menu_rule_text_new_hint);

        } else {
            binding.titleTv.setText(R.string.more_menu_replace_tts);
            binding.oldContentTv.setText(R.string.replace_rule_tts_old_content);
            binding.newContentTv.setText(R.string.replace_rule_tts_new_content);
            binding.oldContentEt.setHint(R.string.more_menu_rule_tts_old_hint);
            binding.newContentEt.setHint(R.string.more_menu_rule_tts_new_hint);
        }
        binding.radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.radio_single_book) {
            selectedEffectType = 1;
        } else if (id == R.id.radio_global_book) {
            selectedEffectType = 2;
        }
    }


    /**
     * A ruleType other than 1 or 2 makes save do nothing.
     */
    public void save() {
        if (ruleType == 1) {
            saveTextRule();
        } else if (ruleType == 2) {
            saveTtsRule();
        }
    }

    private void saveTextRule() {
        String ruleName = binding.ruleNameEt.getText().toString();
        if (StringUtil.isEmptyOrWhiteBlack(ruleName)) {
            HMToast.show(getContext(), R.string.replace_rule_name_empty);
            return;
        }

        String oldContent = binding.oldContentEt.getText().toString();
        // Text rules only reject empty old content; whitespace-only text passes, unlike the blank
        // check used for TTS rules.
        if (TextUtils.isEmpty(oldContent)) {
            HMToast.show(getContext(), R.string.replace_rule_text_old_content_empty);
            return;
        }


        // New content is not checked for text rules, so an empty replacement is saved as entered.
        String newContent = binding.newContentEt.getText().toString();
        // Edit path: changes the existing object, so the presenter's lists, which hold the same
        // object, see the new values.
        if (rule != null) {        //更新
            rule.updateRule(ruleName, oldContent, newContent, selectedEffectType);
            if (selectedEffectType == 1) {
                // A single-book rule is stamped with the book open now; switching to global leaves
                // bookId as it was.
                rule.bookId = bookId;
            }
            ReplaceRuleRepository.getInstance().updateRule(rule).subscribe(new Consumer<DTO<RxVoid>>() {
                @Override
                public void accept(DTO<RxVoid> dto) throws Exception {
                    // On a failed update the dialog stays open and no listener is called.
                    if (!dto.success()) {
                        return;
                    }
                    dismiss();
                    if (updateListener != null) {
                        updateListener.onRuleUpdated(rule);
                    }
                }
            });

        } else {            //新增

            final ReplaceRule replaceRule;
            // Effect type 2 uses the constructor without a book id. The fourth argument is 1 here,
            // the same value as ruleType on this path, while the TTS path passes 2.
            if (selectedEffectType == 2) {
                replaceRule = new ReplaceRule(ruleName, oldContent, newContent, 1);

            } else {
                replaceRule = new ReplaceRule(ruleName, oldContent, newContent, 1, bookId);
            }
            ReplaceRuleRepository.getInstance().insertRule(replaceRule).subscribe(new Consumer<DTO<RxVoid>>() {
                @Override
                public void accept(DTO<RxVoid> dto) throws Exception {
                    if (!dto.success()) {
                        return;
                    }
                    dismiss();
                    if (addListener != null) {
                        addListener.onRuleAdded(replaceRule);
                    }
                }
            });
        }

    }

    /**
     * Same flow as saveTextRule, but all three fields must be non-blank and the new content must
     * pass isValidTtsFormat.
     */
    private void saveTtsRule() {
        String ruleName = binding.ruleNameEt.getText().toString();
        if (StringUtil.isEmptyOrWhiteBlack(ruleName)) {
            HMToast.show(getContext(), R.string.replace_rule_name_empty);
            return;
        }

        String oldContent = binding.oldContentEt.getText().toString();
        if (StringUtil.isEmptyOrWhiteBlack(oldContent)) {
            HMToast.show(getContext(), R.string.replace_rule_tts_old_content_empty);
            return;
        }


        String newContent = binding.newContentEt.getText().toString();
        // Blank new content is rejected before the format check, so the user sees the empty-field
        // message first.
        if (StringUtil.isEmptyOrWhiteBlack(newContent)) {
            HMToast.show(getContext(), R.string.replace_rule_tts_new_content_empty);
            return;
        } else {
            if (!isValidTtsFormat(newContent)) {
                HMToast.show(getContext(), R.string.replace_rule_tts_new_content_error);
                return;
            }
        }


        // Update and insert work as in saveTextRule, with 2 passed to the ReplaceRule constructor.
        if (rule != null) {        //更新
            rule.updateRule(ruleName, oldContent, newContent, selectedEffectType);
            if (selectedEffectType == 1) {
                rule.bookId = bookId;
            }
            ReplaceRuleRepository.getInstance().updateRule(rule).subscribe(new Consumer<DTO<RxVoid>>() {
                @Override
                public void accept(DTO<RxVoid> dto) throws Exception {
                    if (!dto.success()) {
                        return;
                    }
                    dismiss();
                    if (updateListener != null) {
                        updateListener.onRuleUpdated(rule);
                    }
                }
            });

        } else {            //新增

            final ReplaceRule replaceRule;
            if (selectedEffectType == 2) {
                replaceRule = new ReplaceRule(ruleName, oldContent, newContent, 2);

            } else {
                replaceRule = new ReplaceRule(ruleName, oldContent, newContent, 2, bookId);
            }

            ReplaceRuleRepository.getInstance().insertRule(replaceRule).subscribe(new Consumer<DTO<RxVoid>>() {
                @Override
                public void accept(DTO<RxVoid> dto) throws Exception {
                    if (!dto.success()) {
                        return;
                    }
                    dismiss();
                    if (addListener != null) {
                        addListener.onRuleAdded(replaceRule);
                    }
                }
            });
        }


    }

    /**
     * The whole input must match. It needs at least one character, then "[=", one or more
     * lowercase letters, a digit from 1 to 4 and "]", with any text after. "ab[=xy2]c" passes.
     * "[=xy2]" fails (nothing before the bracket), as do "ab[=xy5]" and "ab[=Xy2]". Line breaks
     * also fail, since "." does not match them.
     */
    private boolean isValidTtsFormat(String input) {
        String regex2 = ".+\\[=[a-z]+[1-4]\\].*";
        return Pattern.compile(regex2).matcher(input).matches();
    }

}

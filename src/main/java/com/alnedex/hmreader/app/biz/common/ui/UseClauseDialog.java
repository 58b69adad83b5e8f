/*
 * Dialog fragment that shows a terms clause with the app name filled in, links to the user
 * agreement and privacy pages, and agree and refuse actions. binding.setListener(this) lets the
 * layout call the public methods here. Agree reports true to the listener at once. Refuse first
 * asks for a second confirmation and reports false only if the user presses OK. The fragment never
 * dismisses itself, and without a listener the choices have no effect.
 */
package com.alnedex.hmreader.app.biz.common.ui;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.book.reading.ui.RightDeclareActivity;
import com.alnedex.hmreader.databinding.UseClauseDialogBinding;

public class UseClauseDialog extends BaseDialogFragment {

    private HMBaseActivity activity;
    private UseClauseDialogBinding binding;
    private ClauseCheckListener listener;

    public static UseClauseDialog newInstance(HMBaseActivity activity) {
        UseClauseDialog clauseDialog = new UseClauseDialog();
        // The activity is set here, not through arguments, and taken from the host in onCreate
        // after recreation. The agreement and privacy links rely on it being non-null.
        clauseDialog.activity = activity;
        return clauseDialog;
    }

    public void setClauseListener(ClauseCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null && getActivity() instanceof HMBaseActivity) {
            activity = (HMBaseActivity) getActivity();
        }
        setCancelable(false);//点击外部不能Dismiss掉
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        binding = DataBindingUtil.inflate(inflater, R.layout.use_clause_dialog, null, false);
        // The format string takes the app name for both of its placeholders.
        binding.contentTv.setText(String.format(getString(R.string.core_biz_clause_content), getString(R.string.app_name), getString(R.string.app_name)));
        binding.setListener(this);
        return binding.getRoot();
    }


    public void openUserAgreement() {
        // The activity supplies both the starting context and the log bundle for the agreement
        // page; the privacy link below uses it the same way.
        RightDeclareActivity.showUserAgreement(activity, activity.getLogBundle());
    }

    public void openPrivacyPolicy() {
        RightDeclareActivity.showPrivacyRights(activity, activity.getLogBundle());
    }

    /**
     * The fragment is not dismissed here; the listener decides what happens next.
     */
    public void onAgreeClicked() {
        if (listener != null) {
            listener.onClauseChecked(true);
        }
    }

    public void onRefuseClicked() {
        // Pressing cancel in this prompt leaves the clause dialog open, because the listener is
        // not called.
        String tip = String.format(getString(R.string.core_biz_clause_refuse_tip), getString(R.string.app_name));
        new AlertDialog(getContext())
                .setMessage(tip)
                .setLeftButton("取消")
                .setRightButton("确定", v -> {
                    if (listener != null) {
                        listener.onClauseChecked(false);
                    }
                }).show();
    }

    public interface ClauseCheckListener {
        void onClauseChecked(boolean isAgree);
    }

}

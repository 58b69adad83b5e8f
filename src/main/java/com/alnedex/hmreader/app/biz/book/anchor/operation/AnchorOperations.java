/*
 * Deletes one of the user's voices in three steps: the listener's onPreDelete may veto, a voice
 * owned by someone else is refused with a toast, and otherwise a confirmation dialog asks first.
 * Only the dialog's delete button sends the server request, whose outcome comes back on the main
 * thread as onDeleted or onDeleteFailed. onDismissed marks the end of the question, both on
 * refusal and when the dialog closes.
 */
package com.alnedex.hmreader.app.biz.book.anchor.operation;

import android.content.DialogInterface;
import android.view.View;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.iflytek.lab.dialog.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 对用户声音的操作：删除前先请用户确认，再请服务器删除
 */
public class AnchorOperations {

    /** owner of a voice that belongs to someone else: it is not deleted here. */
    private static final int OWNER_OTHER = 2;

    public interface AnchorOperationListener {
        /** False stops the deletion before the question is asked. */
        boolean onPreDelete(HMUserVoice voice);

        void onDeleted(HMUserVoice voice);

        void onDeleteFailed(HMUserVoice voice);

        /** The question closed, whatever the answer. */
        void onDismissed();
    }

    /**
     * The listener is called before any check, so it must be non-null, and voice is read right
     * after it.
     */
    public static void delete(final HMBaseActivity activity, final HMUserVoice voice, final AnchorOperationListener listener) {
        if (!listener.onPreDelete(voice)) {
            return;
        }
        // Refusing here still calls onDismissed, so a caller waiting for the question to end is
        // released without a dialog being shown.
        if (voice.owner == OWNER_OTHER) {
            activity.showToast("该声音不支持删除");
            listener.onDismissed();
            return;
        }
        AlertDialog dialog = new AlertDialog(activity)
                .setMessage("删除后无法恢复，确定删除“" + voice.voiceName + "”吗？")
                .setLeftButton("取消")
                .setRightButton("删除", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestDelete(voice, listener);
                    }
                });
        // onDismissed comes from the dialog's dismiss, not from either button, so it covers
        // cancel, delete and closing by other means alike.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onDismissed();
            }
        });
        dialog.show();
    }

    /**
     * Deletes by the voice's batch id for the current user id. A reply without success and a
     * thrown error both end in onDeleteFailed, so the listener hears exactly one of the two
     * results per request.
     */
    private static void requestDelete(final HMUserVoice voice, final AnchorOperationListener listener) {
        UserManager.getKeepVoiceModule().getUserVoiceModel()
                .deleteTrainedVoice(UserManager.getUserModule().getUserId(), voice.batchId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<HMUserVoice>>() {
                    @Override
                    public void accept(DTO<HMUserVoice> dto) {
                        if (dto.success()) {
                            listener.onDeleted(voice);
                        } else {
                            listener.onDeleteFailed(voice);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        listener.onDeleteFailed(voice);
                    }
                });
    }
}

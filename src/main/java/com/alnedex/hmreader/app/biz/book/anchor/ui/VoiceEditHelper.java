/*
 * Lets the user rename a voice in a dialog whose text field starts with the current name. On
 * confirmation, it sends the trimmed new name to the server along with the voice's existing sex,
 * icon URL and receive status. Each button press leads to exactly one callback. onVoiceEdited
 * receives the server's copy on success. onEditCancelled is called on the cancel button, on a
 * blank name, on a reply that reports failure, and on an error. Server replies are observed on the
 * main thread, so toasts and callbacks can touch the UI.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 给自己的声音改名：名字最长 20 个字，由服务器保存
 */
public class VoiceEditHelper {

    /**
     * Counted in characters, so 20 Chinese characters and 20 Latin letters are equally allowed.
     */
    private static final int MAX_NAME_LENGTH = 20;

    /**
     * Callers can rely on one of the two methods after a button press, so they can end any waiting
     * state in either one.
     */
    public interface VoiceEditCallback {
        void onVoiceEdited(HMUserVoice voice);

        void onEditCancelled();
    }

    public static void edit(final HMBaseActivity activity, final HMUserVoice voice, final VoiceEditCallback callback) {
        final EditText nameEdit = new EditText(activity);
        // The length filter stops typing past MAX_NAME_LENGTH characters while the user is
        // editing.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        nameEdit.setText(voice.voiceName);
        new AlertDialog.Builder(activity)
                .setTitle("修改声音名称")
                .setView(nameEdit)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onEditCancelled();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so that a name made only of spaces counts as empty. For example,
                        // " 小明 " is saved as "小明".
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            activity.showToast("名称不能为空");
                            // A blank name is reported as a cancellation, so the caller still gets
                            // its one callback.
                            callback.onEditCancelled();
                            return;
                        }
                        save(activity, voice, name, callback);
                    }
                })
                .show();
    }

    private static void save(final HMBaseActivity activity, HMUserVoice voice, String name, final VoiceEditCallback callback) {
        // Every field except the name is taken unchanged from the voice, so this request only
        // renames it.
        UserManager.getKeepVoiceModule().getUserVoiceModel()
                .updateVoiceInfo(voice.batchId, name, voice.sex, voice.iconUrl, voice.receiveStatus)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DTO<HMUserVoice>>() {
                    @Override
                    public void accept(DTO<HMUserVoice> dto) {
                        if (dto.success()) {
                            callback.onVoiceEdited(dto.data);
                        } else {
                            activity.showToast("修改失败");
                            // A reply that reports failure and a thrown error end the same way: a
                            // toast, then onEditCancelled.
                            callback.onEditCancelled();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        activity.showToast("修改失败");
                        callback.onEditCancelled();
                    }
                });
    }
}

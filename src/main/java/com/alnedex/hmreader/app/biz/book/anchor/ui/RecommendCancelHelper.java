/*
 * Asks the user to confirm cancelling the recommendation of one of their voices, then sends a
 * cancel request for that voice's batch id under the current user's id. The reply is observed on
 * the main thread, so the callback and the toasts can touch views. A successful reply hands the
 * server's copy of the voice to the callback. A reply that reports failure, or an error, shows the
 * same toast and never calls the callback.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui;

import android.view.View;

import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.iflytek.lab.dialog.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 取消推荐自己的声音：确认后请服务器取消，取消要经审核
 */
public class RecommendCancelHelper {

    /**
     * Called only on success. Callers that need to know about failure get no signal here.
     */
    public interface RecommendCancelCallback {
        /** The voice in its new state, as the server gives it. */
        void onRecommendCancelled(HMUserVoice userVoice);
    }

    public static void cancel(final HMBaseActivity activity, final HMUserVoice voice, final RecommendCancelCallback callback) {
        // Only the right button has a listener. Nothing is sent to the server until the user
        // presses it.
        new AlertDialog(activity)
                .setMessage("取消推荐需经审核，确定取消推荐吗？")
                .setLeftButton("再想想")
                .setRightButton("确定", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserManager.getKeepVoiceModule().getUserVoiceModel()
                                .cancelRecommend(UserManager.getUserModule().getUserId(), voice.batchId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<DTO<HMUserVoice>>() {
                                    @Override
                                    public void accept(DTO<HMUserVoice> dto) {
                                        // A reply that arrives but reports failure is handled the
                                        // same way as a network error below.
                                        if (dto.success()) {
                                            callback.onRecommendCancelled(dto.data);
                                        } else {
                                            activity.showToast("申请失败，请稍后再试");
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        activity.showToast("申请失败，请稍后再试");
                                    }
                                });
                    }
                })
                .show();
    }
}

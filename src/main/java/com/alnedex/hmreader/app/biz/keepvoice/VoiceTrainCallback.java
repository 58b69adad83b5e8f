/*
 * Stages of one training run. KeepVoiceModuleImpl reports onStart, onSuccess and onCancel through
 * it; onError carries a task id and an error code.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import com.alnedex.hmreader.app.biz.keepvoice.domain.VoiceTrainTask;

/**
 * 声音训练的过程与结果
 */
public interface VoiceTrainCallback {

    void onStart();

    void onSuccess(VoiceTrainTask task);

    void onError(String taskId, String errorCode);

    void onCancel();
}

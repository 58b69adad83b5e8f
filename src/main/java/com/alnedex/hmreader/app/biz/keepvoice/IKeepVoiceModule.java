package com.alnedex.hmreader.app.biz.keepvoice;

import com.alnedex.hmreader.app.base.HMThemeBaseActivity;
import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * 声音复刻（留声）：训练用户自己的声音，查询训练出的声音
 */
public interface IKeepVoiceModule {

    /** Starts voice training; params go to the training page. */
    void startTrain(HMThemeBaseActivity activity, VoiceTrainCallback callback, HashMap<String, String> params);

    /** The voice trained by the given task, answered on the main thread. */
    Observable<DTO<HMUserVoice>> queryUserVoiceByTaskId(String userId, String taskId);

    UserVoiceModel getUserVoiceModel();

    /** The signed-in user's voices, own (src 1) and received (src 2). */
    Single<DTO<List<HMUserVoice>>> queryVoices();
}

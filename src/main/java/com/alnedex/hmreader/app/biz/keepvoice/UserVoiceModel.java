/*
 * Sends voice requests through HttpManager, each wrapped in an RxJava Observable that does nothing
 * until subscribed and then runs on the io scheduler. Each request turns its outcome into a DTO
 * instead of an error signal: a parsed object becomes a success, a null answer becomes errorType 2
 * with business code "2", and an exception becomes errorType 1 carrying it. The delete, update and
 * cancel calls build their parameter maps at once and share postVoice for the request. No
 * observeOn is applied, so results arrive on an io thread and callers must switch threads before
 * touching views.
 */
package com.alnedex.hmreader.app.biz.keepvoice;

import com.alnedex.hmreader.app.bean.DTO;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMReceiveListResp;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.keepvoice.domain.ShareReportItem;
import com.alnedex.hmreader.common.http.HttpManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户声音在服务器上的操作
 */
public class UserVoiceModel {

    private static final String PATH_REPORT_SHARE = "voice/share/report";
    private static final String PATH_RECEIVED = "voice/received";
    private static final String PATH_DELETE = "voice/delete";
    private static final String PATH_UPDATE = "voice/update";
    private static final String PATH_CANCEL_RECOMMEND = "voice/recommend/cancel";

    /**
     * Tells the server the voice was shared, which speeds up its training; the answer holds the
     * report to show. errorType 1 when the server can't be reached.
     */
    public Observable<DTO<ShareReportItem>> reportVoiceShare(final String userId, final String batchId) {
        // fromCallable runs the request again for each subscription, so subscribing twice reports
        // the share twice.
        return Observable.fromCallable(new Callable<DTO<ShareReportItem>>() {
            @Override
            public DTO<ShareReportItem> call() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("batchId", batchId);
                try {
                    ShareReportItem item = HttpManager.getInstance().post(PATH_REPORT_SHARE, params, ShareReportItem.class);
                    if (item == null) {
                        return new DTO<ShareReportItem>(2).setBusiError("2", "无应答");
                    }
                    return DTO.success(item);
                } catch (Exception e) {
                    // Catching the exception here keeps the stream from calling onError; callers
                    // read the DTO's errorType instead.
                    return new DTO<ShareReportItem>(1).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * One page (from 1) of the records of voices received, of the given voice type. errorType 1
     * when the server can't be reached, 2 when it gives no answer.
     */
    public Observable<DTO<HMReceiveListResp>> getReceivedVoices(final String userId, final int page, final int pageSize, final String voiceType) {
        return Observable.fromCallable(new Callable<DTO<HMReceiveListResp>>() {
            @Override
            public DTO<HMReceiveListResp> call() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                // Numbers are sent as decimal strings: page 3 and pageSize 20 become "3" and "20".
                params.put("page", String.valueOf(page));
                params.put("pageSize", String.valueOf(pageSize));
                // A null voiceType leaves the key out of the request instead of sending a null
                // value.
                if (voiceType != null) {
                    params.put("voiceType", voiceType);
                }
                try {
                    HMReceiveListResp resp = HttpManager.getInstance().get(PATH_RECEIVED, params, HMReceiveListResp.class);
                    if (resp == null) {
                        return new DTO<HMReceiveListResp>(2).setBusiError("2", "无应答");
                    }
                    return DTO.success(resp);
                } catch (Exception e) {
                    return new DTO<HMReceiveListResp>(1).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Deletes the user's trained voice on the server; the answer is the deleted voice. */
    public Observable<DTO<HMUserVoice>> deleteTrainedVoice(String userId, String batchId) {
        // The map is built on the caller's thread now, but the post happens only when the returned
        // Observable is subscribed.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("batchId", batchId);
        return postVoice(PATH_DELETE, params);
    }

    /** Changes the voice's name, sex, icon and whether friends may receive it; answers the voice. */
    public Observable<DTO<HMUserVoice>> updateVoiceInfo(String batchId, String name, int sex, String iconUrl, int receiveStatus) {
        Map<String, String> params = new HashMap<>();
        params.put("batchId", batchId);
        params.put("voiceName", name);
        // sex and receiveStatus are sent as strings such as "2"; name and iconUrl are put into the
        // map even when null.
        params.put("sex", String.valueOf(sex));
        params.put("iconUrl", iconUrl);
        params.put("receiveStatus", String.valueOf(receiveStatus));
        return postVoice(PATH_UPDATE, params);
    }

    /** Asks to take the voice out of the recommendations; answers the voice in its new state. */
    public Observable<DTO<HMUserVoice>> cancelRecommend(String userId, String batchId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("batchId", batchId);
        return postVoice(PATH_CANCEL_RECOMMEND, params);
    }

    /**
     * The callable captures the map, so it must not be changed after this returns.
     */
    private Observable<DTO<HMUserVoice>> postVoice(final String path, final Map<String, String> params) {
        return Observable.fromCallable(new Callable<DTO<HMUserVoice>>() {
            @Override
            public DTO<HMUserVoice> call() {
                try {
                    HMUserVoice voice = HttpManager.getInstance().post(path, params, HMUserVoice.class);
                    // A null body is never reported as success, so a success DTO always holds a
                    // voice.
                    if (voice == null) {
                        return new DTO<HMUserVoice>(2).setBusiError("2", "无应答");
                    }
                    return DTO.success(voice);
                } catch (Exception e) {
                    return new DTO<HMUserVoice>(1).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}

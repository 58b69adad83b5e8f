package com.alnedex.hmreader.app.biz.keepvoice;

import com.alnedex.hmreader.app.bean.DTO;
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

    /**
     * Tells the server the voice was shared, which speeds up its training; the answer holds the
     * report to show. errorType 1 when the server can't be reached.
     */
    public Observable<DTO<ShareReportItem>> reportVoiceShare(final String userId, final String batchId) {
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
                    return new DTO<ShareReportItem>(1).setExp(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}

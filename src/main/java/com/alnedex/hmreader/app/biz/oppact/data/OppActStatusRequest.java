/*
 * Asks the server for the device's status in one activity and hands the answer to an
 * OppActStatusListener. request builds the query from actId and deviceId and runs the GET on the
 * io scheduler. It then calls the listener on the main thread with either the status or an error.
 * Each call starts its own request; nothing is cancelled or shared between calls.
 */
package com.alnedex.hmreader.app.biz.oppact.data;

import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.alnedex.hmreader.app.biz.oppact.listener.OppActStatusListener;
import com.alnedex.hmreader.common.http.HttpManager;
import com.iflytek.lab.exception.IflyException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 查询本机参加某个活动的状态，结果在主线程交给监听者。
 */
public class OppActStatusRequest {

    private static final String PATH_STATUS = "oppact/status";

    private final OppActStatusListener listener;

    public OppActStatusRequest(OppActStatusListener listener) {
        this.listener = listener;
    }

    /**
     * actId is sent as its decimal text, e.g. 12 becomes "12".
     */
    public void request(int actId, String deviceId) {
        final Map<String, String> params = new HashMap<>();
        params.put("actId", String.valueOf(actId));
        params.put("deviceId", deviceId);
        Observable.fromCallable(new Callable<OppActStatus>() {
            @Override
            public OppActStatus call() throws Exception {
                OppActStatus status = HttpManager.getInstance().get(PATH_STATUS, params, OppActStatus.class);
                // A missing answer becomes an error, so the listener gets onError rather than
                // onResult with null.
                if (status == null) {
                    throw new IflyException("2", "活动状态为空");
                }
                return status;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OppActStatus>() {
                    @Override
                    public void accept(OppActStatus status) {
                        // The listener may be null; the request still runs and its result is
                        // dropped.
                        if (listener != null) {
                            listener.onResult(status);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (listener != null) {
                            listener.onError(IflyException.getException(e));
                        }
                    }
                });
    }
}

/*
 * Joins an operations activity for the current device and user and reports progress through one
 * OppActParticipateListener. participate checks the content, calls onStart and posts actId,
 * deviceId and userId on the io scheduler. It then calls onSuccess or onFailure on the main
 * thread. The listener field is read when each callback runs, so a listener set after participate
 * still gets the later callbacks.
 */
package com.alnedex.hmreader.app.biz.oppact.impl;

import android.content.Context;

import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.alnedex.hmreader.app.biz.oppact.listener.OppActParticipateListener;
import com.alnedex.hmreader.common.http.HttpManager;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.IflyHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 参加运营活动（如签到），结果在主线程交给监听者。
 */
public class OppActParticipator {

    private static final String PATH_PARTICIPATE = "oppact/participate";

    /**
     * May be null; every callback checks it, so a call without a listener still posts the request.
     */
    private OppActParticipateListener listener;

    public void setListener(OppActParticipateListener listener) {
        this.listener = listener;
    }

    public void participate(Context context, OppContent content) {
        // Without a content or activity there is nothing to join: onFailure fires at once and
        // onStart never does.
        if (content == null || content.activity == null) {
            if (listener != null) {
                listener.onFailure(new IflyException("-1", "没有可参加的活动"));
            }
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
        // Built on the calling thread, so the device id and user id are read before the request
        // moves to the io scheduler.
        final Map<String, String> params = new HashMap<>();
        params.put("actId", String.valueOf(content.activity.id));
        params.put("deviceId", IflyHelper.getDeviceId(context));
        params.put("userId", UserManager.getUser().getUserId());
        Observable.fromCallable(new Callable<OppActParticipateResult>() {
            @Override
            public OppActParticipateResult call() throws Exception {
                OppActParticipateResult result = HttpManager.getInstance().post(PATH_PARTICIPATE, params, OppActParticipateResult.class);
                // A missing answer becomes an error, so onSuccess never gets null.
                if (result == null) {
                    throw new IflyException("2", "参加活动的结果为空");
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OppActParticipateResult>() {
                    @Override
                    public void accept(OppActParticipateResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        if (listener != null) {
                            listener.onFailure(IflyException.getException(e));
                        }
                    }
                });
    }
}

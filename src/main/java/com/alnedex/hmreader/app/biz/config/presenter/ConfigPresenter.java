/*
 * Loads the server config on an io thread and reports back on the main thread through the
 * ConfigView attached at that moment. Every callback looks up the view again with getView() and
 * does nothing when none is attached, so a view that detaches during the request misses its
 * callbacks. The order a view sees is onStartLoading, then either onConfigLoaded or
 * onConfigLoadFailed, then onFinishLoading.
 */
package com.alnedex.hmreader.app.biz.config.presenter;

import com.alnedex.hmreader.app.biz.config.ConfigManager;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.view.ConfigView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.framework.mvp.BasePresenter;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests the server config in the background and reports to the attached view on the main
 * thread. When the server does not answer, the config in use stays as it was.
 */
public class ConfigPresenter extends BasePresenter<ConfigView> {

    /**
     * onStartLoading is called synchronously on the caller's thread, before the request is even
     * subscribed.
     */
    public void loadConfig() {
        ConfigView view = getView();
        if (view != null) {
            view.onStartLoading();
        }
        // ConfigManager.requestConfig runs on Schedulers.io and its result is delivered on the
        // main thread.
        Observable.fromCallable(new Callable<ConfigInfo>() {
            @Override
            public ConfigInfo call() throws Exception {
                return ConfigManager.requestConfig();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    // doFinally sits upstream of subscribe, so onFinishLoading runs after the
                    // success or error consumer has finished, on success and on failure alike.
                    @Override
                    public void run() throws Exception {
                        ConfigView view = getView();
                        if (view != null) {
                            view.onFinishLoading();
                        }
                    }
                })
                .subscribe(new Consumer<ConfigInfo>() {
                    @Override
                    public void accept(ConfigInfo configInfo) throws Exception {
                        ConfigView view = getView();
                        if (view != null) {
                            view.onConfigLoaded(configInfo, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error that is not already an IflyException is wrapped with code "2",
                        // which maps to resultCode 2 below.
                        IflyException e = throwable instanceof IflyException ? (IflyException) throwable
                                : new IflyException("2", "配置请求失败", throwable);
                        ConfigView view = getView();
                        if (view != null) {
                            // Code "1" becomes resultCode 1 and every other code becomes 2, as
                            // ConfigView describes; a wrapped non-IflyException therefore always
                            // reports 2.
                            view.onConfigLoadFailed(e, "1".equals(e.getCode()) ? 1 : 2);
                        }
                    }
                });
    }
}

/*
 * Fetches the ad configuration through AdConfigsModel and turns a non-null result into JSON with
 * Gson. It then hands the cache write to CommonExecutor. A failure is only logged, and onStart and
 * onFinish do nothing.
 */
package com.alnedex.hmreader.app.ad.preload;

import com.alnedex.hmreader.app.ad.domain.AppAdConfigs;
import com.alnedex.hmreader.app.ad.request.AdConfigsModel;
import com.google.gson.Gson;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.Logging;

/**
 * 启动时预加载广告配置：从服务器取来后写入缓存，供 H5 页面读取。取失败时保留原缓存。
 */
public class AdPreloader {

    private static final String TAG = "AdPreloader";

    public void preload() {
        AdConfigsModel.fetchConfigs(new ActionCallback<AppAdConfigs>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(AppAdConfigs configs) {
                // A null result writes nothing, so the cached configuration stays as it was.
                if (configs == null) {
                    return;
                }
                // The JSON is built here, so the queued task holds only the finished string and
                // not the configs object.
                final String json = new Gson().toJson(configs);
                CommonExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AdConfigsModel.writeCachedConfigs(json);
                    }
                });
            }

            @Override
            public void onFailure(IflyException e) {
                // The failure is not retried or reported further; the next preload call is the
                // next attempt.
                Logging.d(TAG, "广告配置加载失败：" + e);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}

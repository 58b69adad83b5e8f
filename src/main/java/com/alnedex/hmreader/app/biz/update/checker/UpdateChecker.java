/*
 * Runs one update check off the calling thread through CommonExecutor. The task builds the request
 * from this install's package name, version code, version name and channel, and asks the
 * update/check path for an UpdateMsg. The completion listener then takes one of two paths. On
 * success it stores the answer in UpdateCache.updateMsg and hands that same object to
 * onUpdateSuccess. On failure it turns the throwable into an IflyException for onUpdateFailure.
 * The callback may be null, in which case only the cache is written.
 */
package com.alnedex.hmreader.app.biz.update.checker;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.callback.UpdateCallback;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;
import com.alnedex.hmreader.common.http.HttpManager;
import com.alnedex.hmreader.common.util.UpdateCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the app's own server whether a newer version exists. The answer is kept in UpdateCache
 * before the callback hears of it, on the main thread.
 */
public class UpdateChecker {

    private static final String PATH_UPDATE_CHECK = "update/check";

    private final UpdateCallback callback;

    public UpdateChecker(UpdateCallback callback) {
        this.callback = callback;
    }

    public void check() {
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("package", IflyHelper.getPackageName());
                params.put("versionCode", String.valueOf(IflyHelper.getVersionCode()));
                params.put("versionName", IflyHelper.getVersionName());
                params.put("channel", IflyHelper.getChannelId(HMApp.getApp()));
                UpdateMsg updateMsg = HttpManager.getInstance().get(PATH_UPDATE_CHECK, params, UpdateMsg.class);
                // A null answer throws an IflyException with code "2" instead of returning, so
                // null is never the task's result.
                if (updateMsg == null) {
                    throw new IflyException("2", "更新检查无应答");
                }
                return updateMsg;
            }

            @Override
            public String getTaskName() {
                return "update.check";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean success, Object result, Throwable throwable) {
                if (success) {
                    // The answer is cached before the callback runs, so code reading
                    // UpdateCache.updateMsg inside onUpdateSuccess already sees it; each later
                    // successful check overwrites it.
                    UpdateCache.updateMsg = (UpdateMsg) result;
                    if (callback != null) {
                        callback.onUpdateSuccess(UpdateCache.updateMsg);
                    }
                } else if (callback != null) {
                    // The callback gets the IflyException that IflyException.getException makes
                    // from the throwable, not the throwable itself.
                    callback.onUpdateFailure(IflyException.getException(throwable));
                }
            }
        });
    }
}

/*
 * Collects the provider's form values, the app version name and the channel into a string map,
 * calls onFeedbackStart, then queues the post through CommonExecutor. The completion listener
 * picks success or failure from its flag and always calls onFeedbackEnd afterwards, so the
 * provider sees start, one outcome, then end.
 */
package com.alnedex.hmreader.app.biz.common.presenter;

import com.google.gson.JsonElement;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.view.FeedbackProvider;
import com.alnedex.hmreader.common.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the feedback of the screen to the app's own server. The provider hears the start on the
 * calling thread, the outcome and the end on the main thread.
 */
public class FeedbackPresenter {

    private static final String PATH_FEEDBACK = "feedback";

    private final FeedbackProvider provider;

    public FeedbackPresenter(FeedbackProvider provider) {
        this.provider = provider;
    }

    public void send() {
        // Final because the anonymous task below reads it; it is fully filled before the task is
        // queued.
        final Map<String, String> params = new HashMap<>();
        params.put("typeId", provider.getTypeId());
        params.put("content", provider.getContent());
        params.put("contact", provider.getContact());
        params.put("imei", provider.getImei());
        params.put("imsi", provider.getImsi());
        params.put("osVersion", provider.getOsVersion());
        params.put("versionName", IflyHelper.getVersionName());
        params.put("channel", IflyHelper.getChannelId(HMApp.getApp()));
        // Called before execute, so the provider can show progress before any outcome can arrive.
        provider.onFeedbackStart();
        CommonExecutor.execute(new CommonExecutor.ReturnTask() {
            @Override
            public Object run() throws Exception {
                // The reply is parsed as JsonElement and handed to the listener as result, which
                // does not read it.
                return HttpManager.getInstance().post(PATH_FEEDBACK, params, JsonElement.class);
            }

            @Override
            public String getTaskName() {
                return "feedback.send";
            }
        }, new CommonExecutor.OnExecuteCompleteListener2() {
            @Override
            public void onExecuteComplete(boolean success, Object result, Throwable throwable) {
                // Only the success flag decides; the result and the throwable are not looked at.
                if (success) {
                    provider.onFeedbackSuccess();
                } else {
                    provider.onFeedbackFailed();
                }
                // Runs after either branch, so the provider can close its progress state in one
                // place.
                provider.onFeedbackEnd();
            }
        });
    }
}

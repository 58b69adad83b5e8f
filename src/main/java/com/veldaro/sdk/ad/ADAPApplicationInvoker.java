/*
 * Runs when the application attaches its base context: it prepares core utilities, then reads the
 * stored ad config from AdManager. It hands the context to RqSdk only when that SDK is detected
 * and the config holds a non-empty zk ID.
 */
package com.veldaro.sdk.ad;

import android.app.Application;
import android.content.Context;

import com.veldaro.sdk.ad.d.AdManager;
import com.veldaro.sdk.ad.d.SdkAvailability;
import com.veldaro.sdk.core.ApplicationInvoker;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.asdk.RqSdk;

/**
 * Attaches the zk sdk when the application attaches its base context.
 */
public class ADAPApplicationInvoker implements ApplicationInvoker {
    @Override
    public void onApplicationAttachBaseContext(Context context, Application application) {
        LogUtils.i("ADAPApplicationInvoker", "onApplicationAttachBaseContext");
        // Failures in core setup are swallowed, so the zk check below still runs.
        try {
            CoreUtils.initOnAttachBaseContext(context);
        } catch (Exception ignore) {
        }

        AdManager adManager = AdManager.getInstance(context);

        boolean isSdkKeyExist = false;
        // With no stored config, isSdkKeyExist stays false and RqSdk is never attached.
        if (adManager.isNotEmpty()) {
            String SDKKey = AdManager.getZkID();
            LogUtils.i("ADAPApplicationInvoker", "zkID is :" +SDKKey);
            // Both null and "" count as missing, so an empty ID blocks the attach.
            isSdkKeyExist = (SDKKey != null && !SDKKey.equals(""));
        }
        if (SdkAvailability.isZkSdkExist() && isSdkKeyExist) { // auto integrate zk sdk.
            RqSdk.attachBaseContext(context);
        }
    }
}

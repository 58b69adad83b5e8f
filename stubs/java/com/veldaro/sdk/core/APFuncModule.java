package com.veldaro.sdk.core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the veldaro ad SDK's module base (not in the project, served by no registry). The
 * constructor records the app id and key and runs stuffInConstructor; the module config is never
 * fetched from the SDK's server, so stuffAfterConfigFetched never runs.
 */
public abstract class APFuncModule {

    public APFuncModule(Context context, String appId, String appKey, boolean autoFetch) {
        APCore.setContext(context.getApplicationContext());
        APCore.setAppIdAndKey(appId, appKey);
        stuffInConstructor();
    }

    public void destroy() {
    }

    protected abstract void activityOnResume(Activity activity);

    protected abstract void activityOnPause(Activity activity);

    public abstract void stuffInConstructor();

    public abstract void stuffAfterConfigFetched();

    public abstract String getModuleConfigType();
}

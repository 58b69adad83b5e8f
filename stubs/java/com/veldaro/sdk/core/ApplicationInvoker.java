package com.veldaro.sdk.core;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the veldaro ad SDK's hook run when the application attaches its base context (not in
 * the project, served by no registry).
 */
public interface ApplicationInvoker {

    void onApplicationAttachBaseContext(Context context, Application application);
}

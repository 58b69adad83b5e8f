package com.veldaro.sdk.core;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the veldaro ad SDK core's attach-base-context entry (shrunk name, not in the
 * project, served by no registry). The stand-in registers and runs no invokers.
 */
public class a_2 {

    public static void a(Context context, Application application) {
    }
}

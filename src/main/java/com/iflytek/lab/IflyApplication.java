package com.iflytek.lab;

import android.app.Application;

/**
 * Base application of the lab library: keeps the running instance for code that has no context.
 */
public class IflyApplication extends Application {

    private static IflyApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static IflyApplication getApp() {
        return app;
    }
}

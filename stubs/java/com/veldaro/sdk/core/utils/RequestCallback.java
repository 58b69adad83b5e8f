package com.veldaro.sdk.core.utils;

/**
 * Stand-in for the veldaro ad SDK's API request callback (not in the project, served by no
 * registry).
 */
public interface RequestCallback {

    void onStart();

    void onCancel();

    void onFinish();

    void onFailed(String msg);

    void onSuccess(Object result);
}

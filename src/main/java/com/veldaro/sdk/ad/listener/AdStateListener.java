/*
 * Argument-free lifecycle callbacks for load, show, exposure and close.
 */
package com.veldaro.sdk.ad.listener;

public interface AdStateListener {
    void onLoadError(String error);
    void onShow();
    void onShowError(String error);
    void onExpose();
    void onClose();
    void onLoaded();
}

/*
 * Fans one ad event out to up to five listener kinds and skips any that is null. The constructor
 * fills three slots and leaves loadListener and stateListener null. All five are public fields, so
 * callers can assign or replace them at any time. Each notify method calls the listeners in a
 * fixed order, callback first and state last. It turns the event into each interface's own method,
 * and the state listener receives only the message or nothing.
 */
package com.veldaro.sdk.ad.listener;

import com.veldaro.sdk.ad.APBaseAD;

public final class AdListenerGroup {
    public AdCallbackListener callbackListener;
    public AdShowListener showListener;
    public AdClickListener clickListener;
    public AdLoadListener loadListener;
    public AdStateListener stateListener;

    public AdListenerGroup(AdCallbackListener callbackListener, AdShowListener showListener, AdClickListener clickListener) {
        this.callbackListener = callbackListener;
        this.showListener = showListener;
        this.clickListener = clickListener;
        loadListener = null;
        stateListener = null;
    }

    /**
     * An error reaches the click and load listeners as onFailed and the show listener as
     * onShowFailed, while the state listener gets the message alone.
     */
    public final void notifyError(APBaseAD ad, String slotId, String message) {
        if (callbackListener != null) {
            callbackListener.onError(ad, slotId, message);
        }
        if (clickListener != null) {
            clickListener.onFailed(ad, slotId, message);
        }
        if (showListener != null) {
            showListener.onShowFailed(ad, slotId, message);
        }
        if (loadListener != null) {
            loadListener.onFailed(ad, slotId, message);
        }
        if(stateListener != null){
            stateListener.onLoadError(message);
        }
    }

    public final void notifySuccess(APBaseAD ad, String slotId) {
        if (callbackListener != null) {
            callbackListener.onClicked(ad, slotId);
        }
        if (showListener != null) {
            showListener.onClicked(ad, slotId);
        }
        if (clickListener != null) {
            clickListener.onLoaded(ad, slotId);
        }
        if (loadListener != null) {
            loadListener.onLoaded(ad, slotId);
        }
        if(stateListener != null){
            stateListener.onLoaded();
        }
    }

    public final void notifyClosed(APBaseAD ad, String slotId) {
        if (callbackListener != null) {
            callbackListener.onClosed(ad, slotId);
        }
        if (clickListener != null) {
            clickListener.onClosed(ad, slotId);
        }
        if (showListener != null) {
            showListener.onClosed(ad, slotId);
        }
        if (loadListener != null) {
            loadListener.onClosed(ad, slotId);
        }
        if(stateListener != null){
            stateListener.onClose();
        }
    }
}

/*
 * Callbacks that report an ad slot's load, failure and close.
 */
package com.veldaro.sdk.ad.listener;

import com.veldaro.sdk.ad.APBaseAD;

public interface AdLoadListener {
    void onLoaded(APBaseAD ad, String slotId);
    void onFailed(APBaseAD ad, String slotId,String message);
    void onClosed(APBaseAD ad, String slotId);
}

/*
 * Callbacks for the load, failure, click and close events of an ad slot.
 */
package com.veldaro.sdk.ad.listener;

import com.veldaro.sdk.ad.APBaseAD;

public interface AdClickListener {
    void onLoaded(APBaseAD ad, String slotId);
    void onFailed(APBaseAD ad, String slotId,String message);
    void onClicked(APBaseAD ad, String slotId);
    void onClosed(APBaseAD ad, String slotId);
}

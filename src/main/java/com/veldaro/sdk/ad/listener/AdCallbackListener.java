/*
 * Callbacks an app receives over one ad's lifecycle: readiness, load failure, errors, exposure,
 * clicks and closing.
 */
package com.veldaro.sdk.ad.listener;

import com.veldaro.sdk.ad.APBaseAD;

public interface AdCallbackListener {
    void onReady(APBaseAD ad);
    void onLoadFailed(APBaseAD ad, String message);
    void onError(APBaseAD ad, String slotId, String errorMessage);
    void onExposed(APBaseAD ad);
    void onClicked(APBaseAD ad, String slotId);
    void onClosed(APBaseAD ad, String slotId);
}

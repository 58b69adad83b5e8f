/*
 * Callbacks for showing an ad, its show and click failures, clicks and closing.
 */
package com.veldaro.sdk.ad.listener;

import com.veldaro.sdk.ad.APBaseAD;

public interface AdShowListener {
    void onShown(APBaseAD ad, String slotId);
    void onShowFailed(APBaseAD ad, String slotId,String message);
    void onClicked(APBaseAD ad, String slotId);
    void onClickFailed(APBaseAD ad, String slotId,String message);
    void onClosed(APBaseAD ad, String slotId);
}

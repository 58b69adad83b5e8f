/*
 * Failure callback shared by the splash and native ad listeners.
 */
package com.alnedex.hmreader.app.ad.listener;

public interface AdLoadListener {

    void onAdLoadFailed(int adType, int code, String message);

}

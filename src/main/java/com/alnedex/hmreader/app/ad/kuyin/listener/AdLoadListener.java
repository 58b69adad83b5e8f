/*
 * Failure callback shared by all ad listeners; adType names the reporting platform, such as 8.
 */
package com.alnedex.hmreader.app.ad.kuyin.listener;

public interface AdLoadListener {

    void onAdLoadFailed(int adType, int code, String msg);

}

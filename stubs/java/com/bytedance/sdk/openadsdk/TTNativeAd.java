package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (bytedance) ad SDK, which no registry serves: one loaded native ad. The
 * app holds no such SDK, so none ever loads.
 */
public interface TTNativeAd {

    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);
}

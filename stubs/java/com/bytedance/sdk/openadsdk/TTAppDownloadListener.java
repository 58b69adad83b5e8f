package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (bytedance) ad SDK, which no registry serves: progress of an app download
 * started from an ad.
 */
public interface TTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long currentBytes, long totalBytes, String fileName, String appName);

    void onDownloadPaused(long currentBytes, long totalBytes, String fileName, String appName);

    void onDownloadFailed(long currentBytes, long totalBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}

package com.veldaro.sdk.ad.service;

import android.content.Context;

/**
 * Stand-in for the veldaro ad SDK's notice for installing an app an ad downloaded (not in the
 * project, served by no registry): no ad downloads anything, so it shows nothing.
 */
public class DownloadService {

    public static void startInstallNotification(Context context, String fileName) {
    }
}

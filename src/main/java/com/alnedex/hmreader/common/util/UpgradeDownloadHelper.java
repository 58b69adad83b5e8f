/*
 * Downloads an upgrade APK and reports its progress, completion and failure through one system
 * notification. downloadUpgradePackage builds a DownloadTask from the URL and name and installs
 * immediately if the controller reports the task finished. Otherwise it starts the task with a
 * callback that installs, notifies, or both, according to its two flags. All three notifications
 * use channel "1" and notification id 0, so each one replaces the one before. The remaining
 * helpers query or update a separate observer-based download manager and the download content
 * provider, keyed by URL.
 */
package com.alnedex.hmreader.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.iflytek.drip.filetransfersdk.download.DownloadObserverInfo;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.download.DownloadContract;
import com.alnedex.hmreader.common.download2.DownloadCallback;
import com.alnedex.hmreader.common.download2.DownloadManagerProvider;
import com.alnedex.hmreader.common.download2.task.DownloadTask;
import com.alnedex.hmreader.common.download2.task.DownloadTaskController;

import java.io.File;

public class UpgradeDownloadHelper {
    /**
     * 判断当前下载是否完成
     */
    public static boolean isDownloadComplete(Context appContext, String downUrl,  String fileName) {
        File newApkFile = DownloadPathUtils.getDownloadFile(appContext, fileName);

        // Returns true only when observer info exists for the URL, its URL matches, its status
        // equals 4, and the local file length equals the reported total. For example, a 1,000-byte
        // file against a total of 1,200 returns false.
        DownloadObserverInfo info = DownloadManagerProvider.getDownloadManager().getObserverInfoByUrl(downUrl);
        boolean isComplete = false;
        if (info != null && info.getUrl().equals(downUrl)
                && info.getStatus() == 4) {
            isComplete = newApkFile.length() == info.getTotleBytes();
        }
        return isComplete;
    }

    /**
     * 下载升级包
     */
    public static void downloadUpgradePackage(final Context appContext, String downloadUrl, String apkName, boolean install, boolean notify) {
        // The early return happens only when both the URL and the name are empty.
        if(TextUtils.isEmpty(downloadUrl) && TextUtils.isEmpty(apkName)) {
            return;
        }

        final DownloadTask downloadTask = new DownloadTask(downloadUrl, apkName);

        DownloadTaskController controller = new DownloadTaskController(downloadTask);
        // This path is the one later handed to the installer and the completion notification.
        final File file = new File(controller.getSaveDir(), controller.getFileName());

        // A finished task is installed if requested, with no toast and no notification.
        if (controller.isFinished()) {
            if(install) {
                DownloadPathUtils.installApk(appContext, file);
            }
            return;
        }

        // The toast comes before the running check, so a repeated request still informs the user
        // without starting a second download or attaching another callback.
        if(notify) {
            HMToast.show(appContext, "正在后台下载新版本，请稍等");
        }

        if(controller.isRunning()){
            return;
        }

        controller.setCallback(new DownloadCallback<DownloadTask>() {
            @Override
            public void onComplete(DownloadTask task) {
                if(install) {
                    DownloadPathUtils.installApk(appContext, file);
                }

                if(notify) {
                    showDownloadCompleteNotification(appContext, file.getAbsolutePath());
                }
            }

            @Override
            public void onError(DownloadTask model, String errorCode, String errorMsg) {
                if(notify) {
                    showDownloadFailedNotification(appContext);
                }
            }

            @Override
            public void onProgress(DownloadTask task, int progress, float percent) {
                // The progress notification is posted only when the progress argument equals 1.
                // Casting percent to int truncates, so 42.7 shows as 42.
                if(progress == 1) {
                    if(notify) {
                        showDownloadProgressNotification(appContext, (int) percent);
                    }
                }
            }
        });
        controller.start();
    }

    /**
     * show download upgrade apk progress
     */
    private static void showDownloadProgressNotification(Context context, int percent) {
        // On API 26 and later, a notification is only shown once channel "1" exists, so the
        // channel is created before each post.
        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_push_notification_default_large_icon))
                .setContentTitle(context.getString(R.string.app_name));
        // Any percent outside 1 to 100 falls to setProgress(0, 0, false), which hides the bar. For
        // example, 0 shows no bar, while 57 shows 57 of 100.
        if (percent > 0 && percent <= 100) {
            builder.setProgress(100, percent, false);
        } else {
            builder.setProgress(0, 0, false);
        }
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("升级包正在下载");
        // This replaces the app-name title set above, because the builder keeps the last value.
        builder.setContentTitle("升级包正在下载");
        builder.setVibrate(new long[]{0});

        Notification notification = builder.build();
        // These per-notification fields govern sound and vibration below API 26; from 26 the
        // channel settings decide.
        notification.sound = null;
        notification.vibrate = null;

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(0, notification);
    }

    private static void showDownloadCompleteNotification(Context context, String filePath) {
        Logging.d("DownloadManager", "下载完成，更新通知栏");
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // The progress notification under id 0 is cancelled before the completion one is posted.
        manager.cancel(0);

        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_push_notification_default_large_icon))
                .setContentTitle(context.getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("升级包下载完成，点击安装");
        builder.setContentTitle("升级包下载完成，点击安装");
        builder.setVibrate(new long[]{0});
        // Tapping the notification opens the package installer on the APK.
        builder.setContentIntent(createInstallIntent(context, filePath));

        Notification notification = builder.build();
        notification.sound = null;
        notification.vibrate = null;

        manager.notify(0, notification);

    }

    private static void showDownloadFailedNotification(Context context) {
        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
        builder.setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.umeng_push_notification_default_large_icon))
                .setContentTitle(context.getString(R.string.app_name));
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("升级包下载失败");
        builder.setContentTitle("升级包下载失败");
        builder.setVibrate(new long[]{0});

        Notification notification = builder.build();
        notification.sound = null;
        notification.vibrate = null;

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify(0, notification);
    }

    private static void createNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 channels do not exist, so this returns early. Creating a channel whose id
        // already exists does not add a duplicate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager == null) {
            return;
        }

        String packageName = context.getPackageName();
        NotificationChannel channel = new NotificationChannel("1", packageName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("This is my channel");
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        //will not sound
        channel.setSound(null, null);
        manager.createNotificationChannel(channel);
    }

    private static PendingIntent createInstallIntent(Context context, String apkPath) {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 0 and updates it
        // rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * 检查apk文件是否正在下载
     */
    private static boolean isApkDownloading(Context appContext, String downUrl) {
        try {
            // Returns true only when observer info for the URL matches and its status equals 3.
            // Any exception is reported through ExceptionHandler and counts as false.
            DownloadObserverInfo info = DownloadManagerProvider.getDownloadManager().getObserverInfoByUrl(downUrl);
            if (info != null && info.getUrl().equals(downUrl)) {
                return info.getStatus() == 3;
            }
            return false;
        } catch (Exception e) {
            String error = HMApp.getApp().getString(R.string.download_help_apkdownloading);
            ExceptionHandler.handle("error.download.helper", new Exception(error, e));
        }
        return false;
    }

    /**
     * 更新下载数据库中对简单状态
     */
    public static void updateDownloadStatus(Context context, String url, int doDownload) {
        try {
            ContentValues values = new ContentValues();
            values.put("status", doDownload);
            // Sets the status column on every row whose uri column equals url. No match updates
            // nothing, and failures are logged and reported rather than thrown.
            context.getContentResolver().update(DownloadContract.CONTENT_URI, values, "uri=?", new String[]{url});
        } catch (Exception e) {
            Logging.i("DownloadHelper", "LogUtils message e:"+e.getMessage());
            String error = HMApp.getApp().getString(R.string.download_help_apkdownloading);
            ExceptionHandler.handle("error.download.helper", new Exception(error, e));
        }

    }

    /**
     * 删除下载文件
     */
    public static void deleteDownloadedFile(Context context, String downUrl,  String fileName) {
        // The file is deleted only while isApkDownloading returns true for downUrl; otherwise it
        // is left in place.
        if (isApkDownloading(context, downUrl)) {
            File newApkFile = DownloadPathUtils.getDownloadFile(context, fileName);
            if (newApkFile.exists()) {
                newApkFile.delete();
            }
        }
    }

}

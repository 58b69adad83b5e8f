/*
 * Setup contract for crash collection: each setter returns the helper, so the calls chain before
 * init.
 */
package com.alnedex.hmreader.app.biz.crash;

import android.content.Context;

/**
 * 崩溃日志收集：先设置渠道、用户和上传监听，再 init
 */
public interface CrashHelper {

    void init(Context context);

    CrashHelper setChannelId(String channelId);

    CrashHelper setUid(String uid);

    CrashHelper setListener(CrashUploadListener listener);
}

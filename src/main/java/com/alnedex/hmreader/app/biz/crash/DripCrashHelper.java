/*
 * Adapts CrashCollector to the app's CrashHelper interface. The setters store a channel id and
 * uid, and init pushes them together with the app key into the collector. That is why setChannelId
 * and setUid should run before init, although setUid also forwards the uid at once. init turns on
 * Java, ANR, native and caught-exception monitoring and registers a callback. For native crashes
 * whose stack mentions libmsc, the callback attaches the text being played and the player call
 * trace. Collected crash and Mimosa records are not sent anywhere here: each is turned into JSON
 * and passed to the listener, which is read at upload time, so it can be set after init.
 */
package com.alnedex.hmreader.app.biz.crash;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.util.security.Base64Utils;
import com.iflytek.crashcollect.CrashCollector;
import com.iflytek.crashcollect.base.CrashCallback;
import com.iflytek.crashcollect.base.CrashInfoFiller;
import com.iflytek.crashcollect.collectcontrol.CrashInfo;
import com.iflytek.crashcollect.crashupload.CrashUpLoadRequest;
import com.iflytek.crashcollect.entity.CrashSnapshot;
import com.iflytek.crashcollect.mimosa.MimosaEntity;
import com.iflytek.lab.util.ArrayUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.player.PlayerCallTracker;
import com.alnedex.hmreader.app.player.PlayingItem;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 日志系统崩溃日志收集实现
 */
class DripCrashHelper implements CrashHelper {

    /**
     * Null means upload records are only logged and then dropped.
     */
    private CrashUploadListener listener;
    private String appKey;
    private String channelId;

    private String uid;

    public DripCrashHelper(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void init(Context context) {
        initCrashCollector(context);
    }

    @Override
    public CrashHelper setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    @Override
    public CrashHelper setUid(String uid) {
        this.uid = uid;
        // Forwarded immediately so that a uid change after init still reaches the collector.
        CrashCollector.setUid(uid);
        return this;
    }

    @Override
    public CrashHelper setListener(CrashUploadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each non-null record, whether a crash or a list entry, becomes one onUpload call with its
     * JSON form; null records, null entries and empty lists produce no call.
     */
    private CrashUpLoadRequest crashUploadRequest = new CrashUpLoadRequest() {
        @Override
        public void uploadCrash(CrashInfo crashInfo) {
            Logging.d("DripCrashHelper", "uploadCrash() crashInfo = " + crashInfo);
            if (crashInfo != null) {
                JSONObject json = crashInfo.toJSONObject();
                if (listener != null) {
                    listener.onUpload(json);
                }
            }
        }

        @Override
        public void uploadMimosa(List<MimosaEntity> mimosaEntityList) {
            Logging.d("DripCrashHelper", "uploadMimosa() mimosaEntityList = " + mimosaEntityList);
            if (!ArrayUtils.isEmpty(mimosaEntityList)) {
                for (MimosaEntity mimosaEntity : mimosaEntityList) {
                    if (mimosaEntity != null) {
                        JSONObject json = mimosaEntity.toJSONObject();
                        if (listener != null) {
                            listener.onUpload(json);
                        }
                    }
                }
            }
        }
    };

    private void initCrashCollector(Context context) {
        Logging.d("DripCrashHelper", "init()");
        // 是否采集 JavaCrash
        CrashCollector.setEnableJavaCrashMonitor(true);
        // 是否采集 AnrCrash
        CrashCollector.setEnableAnrCrashMonitor(true);
        // 是否采集 NativeCrash
        CrashCollector.setEnableNativeCrashMonitor(true);
        // 是否采集 try-catch 中相关异常
        CrashCollector.setEnableExceptionMonitor(true);

        CrashCollector.init(context, appKey, new CrashCallback() {
            @Override
            public void fillExtraInfo(CrashSnapshot crashSnapshot, CrashInfoFiller crashInfoFiller) {
                Logging.d("DripCrashHelper", "fillExtraInfo() crashSnapshot = " + crashSnapshot + ", crashInfoFiller = " + crashInfoFiller);
                // Per the comment below, crash type 1 means native; every other type gets no extra
                // data.
                final int crashType = crashSnapshot.crashType;
                String crashStack = crashSnapshot.crashStack;
                // 1: native crash
                if (crashType == 1) {
                    Logging.d("DripCrashHelper", "fillExtraInfo() is native crash");
                    if (crashStack == null) {
                        // A null stack becomes empty so that the contains check cannot throw and
                        // simply treats the crash as not libmsc.
                        crashStack = "";
                    }
                    if (crashStack.contains("libmsc")) {
                        Logging.d("DripCrashHelper", "fillExtraInfo() is msc crash");
                        PlayerService player = HMApp.getPlayer();
                        // Holds either the Base64 of the playing text's bytes in the platform
                        // charset, or a marker naming the step that yielded nothing. If getPlayer
                        // returns a service but getPlayingItem returns null, the marker is
                        // "playerIsNull"; if the item's text is null or empty, it is
                        // "currentSynthesizeTextIsEmpty".
                        String extraText = "";
                        if (player != null) {
                            PlayingItem playingItem = player.getPlayingItem();
                            if (playingItem != null) {
                                String synthesizeText = playingItem.getText();
                                if (!TextUtils.isEmpty(synthesizeText)) {
                                    extraText = Base64Utils.encode(synthesizeText.getBytes());
                                } else {
                                    extraText = "currentSynthesizeTextIsEmpty";
                                }
                            } else {
                                extraText = "playerIsNull";
                            }
                        } else {
                            extraText = "playerServiceIsNull";
                        }
                        // LinkedHashMap keeps EXTRA_TEXT ahead of METHOD_CALL_STACK in the custom
                        // data.
                        LinkedHashMap<String, String> extraMap = new LinkedHashMap<>();
                        extraMap.put("EXTRA_TEXT", extraText);
                        extraMap.put("METHOD_CALL_STACK", PlayerCallTracker.getInstance().getCallStack());
                        crashInfoFiller.addCustomData(extraMap);
                        Logging.d("DripCrashHelper", "fillExtraInfo() extraMap = " + extraMap);
                    } else {
                        Logging.d("DripCrashHelper", "fillExtraInfo() not msc crash");
                    }
                } else {
                    Logging.d("DripCrashHelper", "fillExtraInfo() not native crash");
                }
            }

            @Override
            public void doFastWork(CrashSnapshot crashSnapshot, long l) {

            }
        });
        // Uploads are routed to crashUploadRequest, which hands them to the listener instead of
        // the network.
        CrashCollector.setEnableUpload(true, crashUploadRequest);
        // Both channelId and uid are whatever the setters stored before init, and are null if the
        // setters were not called.
        CrashCollector.setChannelId(channelId);
        CrashCollector.setAppVersion(IflyHelper.getVersionName());
        CrashCollector.setUid(uid);
    }
}

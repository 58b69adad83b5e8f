/*
 * Bottom dialog that lets the user share a virtual anchor's content to one of four social channels
 * and logs each step as an analytics event. The constructor sets up the layout, the buttons and a
 * ShareManager loaded with the given content. A click starts the matching share, logs a click
 * event and dismisses the dialog, and the ShareManager callback later logs the outcome. Each event
 * passes through reportShareClick, which adds anchor fields and the host position, then
 * reportEvent adds user and A/B fields and posts to two logs off the main thread. fillAnchorParams
 * and reportEvent are static and public, so they need no dialog instance.
 */
package com.alnedex.hmreader.app.biz.book.anchor.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.JsonUtil;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.statssdk.Logger;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialog2;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.abtest.domain.AbTestInfo;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.share.domain.ShareContent;
import com.alnedex.hmreader.app.biz.share.manager.ShareManager;
import com.alnedex.hmreader.app.player.VoiceConfig;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class AnchorShareDialog extends BaseDialog2 implements View.OnClickListener {

    private VirtualAnchor anchor;
    /**
     * Supplied by the caller and sent unchanged as i_host_position with every event from this
     * dialog.
     */
    private int hostPosition;
    private View cancelButton;
    private View qqButton;
    private View qqZoneButton;
    private View wechatButton;
    private View wechatCircleButton;
    private ShareManager shareManager;
    private ShareContent shareContent;
    /**
     * May be null; only the success callback uses it, and it checks for null first.
     */
    private ShareSuccessListener shareListener;

    public AnchorShareDialog(final @NonNull Context context, ShareContent content, VirtualAnchor anchor,
                             int hostPosition, ShareSuccessListener listener) {
        // The window is pinned to the bottom and stretched to the full screen width; this is
        // skipped if the dialog has no window.
        super(context, R.style.ShareDialogStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_anchor_share_unlock);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = CommonUtils.getScreenWidth(context);
            window.setAttributes(lp);
        }
        this.anchor = anchor;
        this.hostPosition = hostPosition;
        cancelButton = findViewById(R.id.btn_cancel);
        qqButton = findViewById(R.id.btn_share_qq);
        qqZoneButton = findViewById(R.id.btn_share_qqzone);
        wechatButton = findViewById(R.id.btn_share_wechat);
        wechatCircleButton = findViewById(R.id.btn_share_wechat_circle);
        cancelButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        wechatCircleButton.setOnClickListener(this);
        shareContent = content;
        shareListener = listener;
        // The manager holds both the content and the callback, so results arrive through the
        // callback even though onClick dismisses the dialog right after starting a share.
        shareManager = new ShareManager(context);
        shareManager.setShareContent(content);
        shareManager.setShareCallback(new ShareCallback() {
            @Override
            public void onComplete(String shareType, int shareScene, HashMap<String, Object> result) {
                // Only success notifies the listener, after logging FT07050. Error, cancel and
                // channel cancel each log their own id and show a toast instead.
                reportShareClick("FT07050");
                if (shareListener != null) {
                    shareListener.onShareSuccess();
                }
            }

            @Override
            public void onError(String shareType, int shareScene, Throwable error) {
                reportShareClick("FT07051");
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(String shareType, int shareScene) {
                reportShareClick("FT07052");
                Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChannelCancel(int clickedShareChannelPosition) {
                reportShareClick("FT07053");
                Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each channel logs the same click id, FT07049. The moments branch starts the share before
        // logging, and the other three log first. The cancel button matches no branch, so it only
        // reaches dismiss().
        if (v == wechatCircleButton) {
            shareManager.shareToWechatMoments();
            reportShareClick("FT07049");
        } else if (v == wechatButton) {
            reportShareClick("FT07049");
            shareManager.shareToWechat();
        } else if (v == qqButton) {
            reportShareClick("FT07049");
            shareManager.shareToQQ();
        } else if (v == qqZoneButton) {
            reportShareClick("FT07049");
            shareManager.shareToQZone();
        }
        dismiss();
    }

    /**
     * A fresh map is built for each event, so the worker task in reportEvent never shares a map
     * with a later call. Any exception here goes to ExceptionHandler and does not interrupt the
     * share.
     */
    private void reportShareClick(String logItemId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            fillAnchorParams(params, anchor);
            params.put("i_host_position", String.valueOf(hostPosition));
            reportEvent(logItemId, params);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    // Sends the event to both the operation log and the A/B test log on a background thread.
    public static void reportEvent(final String logItemId, HashMap<String, String> params) {
        // A null map is replaced by an empty one. A caller's map is used by reference, and the
        // worker thread later adds the user and A/B keys to it.
        final HashMap<String, String> finalParams = params == null ? new HashMap<String, String>() : params;
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // User id and tags are read on the worker thread when the task runs, not when
                    // the event was raised.
                    finalParams.put("i_user_id", UserManager.getUser().getUserId());
                    finalParams.put("i_user_status", JsonUtil.objectToJson(UserManager.getUserModule().getTags()));
                    AbTestInfo abTestInfo = UserManager.getAbTest().queryAbTestInfo();
                    // Every event that is sent carries expinfo and expvars. They are empty strings
                    // when there is no A/B info, when expInfo is blank or when expVars is null or
                    // empty; otherwise expVars is serialized to JSON.
                    if (abTestInfo != null) {
                        if (StringUtils.isNotBlank(abTestInfo.expInfo)) {
                            finalParams.put("expinfo", abTestInfo.expInfo);
                        } else {
                            finalParams.put("expinfo", "");
                        }
                        Map<String, String> expvars = abTestInfo.expVars;
                        if (expvars != null && expvars.size() > 0) {
                            finalParams.put("expvars", MapUtils.mapToJson(expvars));
                        } else {
                            finalParams.put("expvars", "");
                        }
                    } else {
                        finalParams.put("expinfo", "");
                        finalParams.put("expvars", "");
                    }
                    // The same id and map go to both the oplog and operationabtestlog channels.
                    Logger.onEvent("oplog", logItemId, finalParams);
                    Logger.onEvent("operationabtestlog", logItemId, finalParams);
                } catch (Exception e) {
                    Logging.e("asmith", e.getMessage());
                }
            }
        });
    }

    // Host type: "1" without an anchor, otherwise "2" or "3" for those anchor types and "0" for the rest.
    public static void fillAnchorParams(HashMap<String, String> params, VirtualAnchor anchor) {
        String hostType;
        String hostId;
        String hostName;
        if (anchor != null) {
            hostId = anchor.id;
            hostName = anchor.name;
            hostType = "0";
            if (anchor.type == VirtualAnchor.TYPE_USER_VOICE_MINE) {
                hostType = "2";
            } else if (anchor.type == VirtualAnchor.TYPE_USER_VOICE_TA) {
                hostType = "3";
            }
        } else {
            hostType = "1";
            // Without an anchor, id and name are empty strings, so all four keys are still
            // written.
            hostId = "";
            hostName = "";
        }
        // One decimal place with at least one integer digit. A scale of 2 gives "2.0", and 1.25
        // gives "1.2" under DecimalFormat's default half-even rounding.
        String hostSpeed = new DecimalFormat("##0.0").format(VoiceConfig.loadSpeedScale());
        params.put("i_host_type", hostType);
        params.put("i_host_id", hostId);
        params.put("i_host_speed", hostSpeed);
        params.put("i_host_name", hostName);
    }

    /**
     * Fires only on a completed share; errors and cancels never reach it.
     */
    public interface ShareSuccessListener {
        void onShareSuccess();
    }
}

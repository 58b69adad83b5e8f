/*
 * Connects a WebView's JavaScript to native app features: each @JavascriptInterface method can be
 * called from page script and usually hands its string argument, often JSON, to a helper for
 * login, ads, book actions, config or stats. The methods share the activity, webView and userAgent
 * fields, plus the two listeners and the book recommendation. All of these come from the
 * constructor or setters and must be in place before the page calls methods that read them.
 * Android runs bridge calls on a background thread, so the share and feedback methods post their
 * UI work through Dispatch. The anchor methods parse JSON and pick a playback path by its "type"
 * field.
 */
package com.alnedex.hmreader.app.biz.common.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.iflytek.drip.DripPay;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.eventbus.EventBusManager;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.widget.HMToast;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.event.CommandEvent;
import com.alnedex.hmreader.app.event.VoiceChangedEvent;
import com.alnedex.hmreader.app.ad.request.AdConfigsModel;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.UserManager;
import com.alnedex.hmreader.app.biz.book.anchor.check.AnchorChecker;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.anchor.voice.AnchorListenLauncher;
import com.alnedex.hmreader.app.biz.book.anchor.ui.AnchorDetailActivity;
import com.alnedex.hmreader.app.biz.book.anchor.ui.MyVoiceListActivity;
import com.alnedex.hmreader.app.biz.book.stats.BookEventStats;
import com.alnedex.hmreader.app.biz.book.domain.BookRecommendation;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.search.ui.SearchActivity;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.ui.FeedBackActivity;
import com.alnedex.hmreader.app.biz.config.AnchorConfig;
import com.alnedex.hmreader.app.biz.converter.bridge.AdReporter;
import com.alnedex.hmreader.app.biz.converter.bridge.BaseParams;
import com.alnedex.hmreader.app.biz.converter.bridge.JsBookActions;
import com.alnedex.hmreader.app.biz.converter.bridge.JsConfigInfo;
import com.alnedex.hmreader.app.biz.converter.bridge.LoginBridge;
import com.alnedex.hmreader.app.biz.converter.bean.JsLoginParams;
import com.alnedex.hmreader.app.biz.keepvoice.stats.KeepVoiceStats;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.alnedex.hmreader.app.biz.share.IShareModule;
import com.alnedex.hmreader.app.biz.share.ShareCallback;
import com.alnedex.hmreader.app.biz.shelf.repository.delete.BookRepository;
import com.alnedex.hmreader.app.biz.user.invitefriends.stats.InviteFriendsStats;
import com.alnedex.hmreader.app.biz.user.vip.ui.MineVipActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {

    public final static String ACTION_JS_INTERFACE_METHOD = "action.js.interface.method.";
    public final static int USER_CHARGE = 1;
    public final static int USER_VIP = 1;
    public final static String USER_CHARGE_STATUS_LABEL = "04";
    public final static String USER_VIP_STATUS_LABEL = "05";
    public final static String AD_TYPE_DOWNLOAD = "2";
    public final static String AD_TYPE_REDIRECT = "1";
    public final static String REPORT_FLAG_TRUE = "1";
    public final static String REPORT_FLAG_FALSE = "0";
    /**
     * Values of the "type" field read in listenBookWithAnchor: 1 takes the VirtualAnchor path and
     * 2 takes the HMUserVoice path; any other value plays nothing.
     */
    private final static int TYPE_LIUSHENG = 2;
    private final static int TYPE_TTS = 1;
    /**
     * Taken from the WebView settings whenever a WebView is set, and passed to every ad request
     * and report so they carry the page's user agent.
     */
    private String userAgent;
    /**
     * Used for toasts, launching screens and share sheets; null after the no-argument constructor
     * until setActivity is called.
     */
    private HMBaseActivity activity;
    private WebView webView;
    /**
     * Gets the banner rectangle from notifyBannerPosition; while null, positions sent by the page
     * are dropped.
     */
    private AppendHorizontalScrollListener appendHorizontalScrollListener;
    private OpenDetailActivityListener openDetailActivityListener;
    /**
     * Read only by recommendBaseParams; while null, no recommendation fields are added.
     */
    private BookRecommendation bookRecommendation;
    private static final String TAG = "JSInterface";

    /**
     * Leaves every field null, so setActivity and setWebView must run before the page calls
     * methods that use them.
     */
    public JSInterface() {
    }

    /**
     * Reads the user agent right away, so webView must not be null here.
     */
    public JSInterface(HMBaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.userAgent = webView.getSettings().getUserAgentString();
        AdConfigsModel.escapeUnicode(userAgent);
    }

    public void setAppendHorizontalScrollListener(AppendHorizontalScrollListener listener) {
        this.appendHorizontalScrollListener = listener;
    }

    public void setActivity(HMBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the user agent from the new WebView again, so later ad calls match it; a null argument
     * throws NullPointerException.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
        this.userAgent = webView.getSettings().getUserAgentString();
        AdConfigsModel.escapeUnicode(userAgent);
    }

    public void setBookRecommendation(BookRecommendation bookRecommendation) {
        this.bookRecommendation = bookRecommendation;
    }

    /**
     * 打开书籍详情页
     */
    @JavascriptInterface
    public void openBookDetail(String param) {
        // Goes through the listener from setOpenDetailActivityListener rather than the activity,
        // so the host decides how the detail screen opens.
        JsBookActions.openDetailActivity(openDetailActivityListener, param);
    }

    /**
     * 阅读书籍
     */
    @JavascriptInterface
    public void readBook(String param) {
        JsBookActions.sendReadBookBroadcast(activity, param);
    }

    /**
     * 用户点击登录
     */
    @JavascriptInterface
    public void loginBtnClick() {
        // The last argument is false here and true in openVipLoginBtnClick, which separates a
        // plain login from one started by the VIP button.
        LoginBridge.startLogin(activity, webView, false);
    }

    /**
     * JS端获取用户信息
     */
    @JavascriptInterface
    public String queryUserInfo() {
        return LoginBridge.queryUserInfo(activity);
    }

    /**
     * 用户是否已经登录
     */
    @JavascriptInterface
    public boolean isLogin() {
        return UserManager.getUserModule().isLogin();
    }

    /**
     * The argument is ignored; the result depends only on LoginBridge.
     */
    @JavascriptInterface
    public String getEntireUserInfo(String param) {
        return LoginBridge.getEntireUserInfo();
    }

    /**
     * JS端拉起登录
     */
    @JavascriptInterface
    public void loginInApp(String param) {
        // Each guard returns silently with nothing sent back to the page: blank input, any
        // Throwable from Gson parsing, a null parse result, an activity that fails checkActivity,
        // or no WebView.
        if (StringUtils.isBlank(param)) {
            return;
        }
        JsLoginParams params;
        try {
            params = new Gson().fromJson(param, JsLoginParams.class);
        } catch (Throwable t) {
            return;
        }
        if (params == null || !HMBaseActivity.checkActivity(activity)) {
            return;
        }
        if (webView == null) {
            return;
        }
        LoginBridge.loginInApp(activity, webView, params);
    }

    /**
     * 用户点击开通VIP
     */
    @JavascriptInterface
    public void openVipLoginBtnClick() {
        // The toast appears only inside MineVipActivity; the login starts from any host.
        if (activity instanceof MineVipActivity) {
            HMToast.show(activity, activity.getString(R.string.login_to_buy_vip));
        }
        LoginBridge.startLogin(activity, webView, true);
    }

    /**
     * js端获取基本请求参数值
     */
    @JavascriptInterface
    public String baseParams(String param) {
        return BaseParams.buildBaseParams(param);
    }

    /**
     * Overload for pages that call without an argument; passes null as the business parameter.
     */
    @JavascriptInterface
    public String baseParams() {
        return BaseParams.buildBaseParams(null);
    }

    @JavascriptInterface
    public void newPage(String param) {
        AdReporter.newPage(activity, param);
    }

    @JavascriptInterface
    public String getAdConfig() {
        return JsConfigInfo.getAdData();
    }

    @JavascriptInterface
    public void getAdContent(String param) {
        // The WebView is passed as a WeakReference, so holding it does not stop the WebView from
        // being garbage collected.
        AdReporter.getAdContent(new WeakReference<WebView>(webView), userAgent, param);
    }

    /**
     * Not exposed to JavaScript; native callers use it to request an ad with the stored user agent
     * added to their arguments.
     */
    public void requestAd(String slotId, String adId, String imprUniq, String clickUniq, String appKey, int screenWidth, int screenHeight, ActionCallback<String> callback) {
        AdConfigsModel.requestAd(slotId, adId, imprUniq, clickUniq, appKey, userAgent, screenWidth, screenHeight, callback);
    }

    /**
     * js上报广告曝光数据
     */
    @JavascriptInterface
    public void imprReport(String param) {
        AdReporter.reportImpression(userAgent, param);
    }

    /**
     * js上报广告点击数据
     */
    @JavascriptInterface
    public void clickReport(String param) {
        AdReporter.reportClick(activity, webView, userAgent, param);
    }

    /**
     * js通知banner区域位置
     */
    @JavascriptInterface
    public void notifyBannerPosition(int x, int y, int width, int height) {
        // Turns the position and size into edge coordinates, e.g. (10, 200, 300, 100) gives left
        // 10, top 200, right 310, bottom 300; the values pass through with no scaling.
        if (appendHorizontalScrollListener != null) {
            Rect rect = new Rect();
            rect.left = x;
            rect.top = y;
            rect.right = x + width;
            rect.bottom = y + height;
            appendHorizontalScrollListener.appendHorizontalScrollRect(rect);
        }
    }

    @JavascriptInterface
    public String recommendBaseParams() {
        // Keys are added only when a recommendation is set; otherwise an empty map goes through
        // baseParams(String), so the page still gets the base parameters.
        Map<String, Object> params = new HashMap<>();
        if (bookRecommendation != null) {
            params.put("readBookId", bookRecommendation.bookId);
            params.put("recommendType", bookRecommendation.recommendType);
            params.put("recommendIds", bookRecommendation.recommendIds);
        }
        return baseParams(MapUtils.mapToJson(params));
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return BaseParams.getDeviceInfo(activity);
    }

    /**
     * 获取开关标志信息
     */
    @JavascriptInterface
    public String getChargeFlag() {
        return JsConfigInfo.getChargeSwitchText();
    }

    /**
     * 到阅读页阅读对应的章节内容
     */
    @JavascriptInterface
    public void readBookChapter(String param) {
        JsBookActions.readBookChapter(activity, param);
    }

    /**
     * jsHttpGET请求
     *
     * @param param　业务侧逻辑信息
     */
    @JavascriptInterface
    public void httpGet(String param) {
        BaseParams.httpGet(param, webView);
    }

    /**
     * jsHttpPOST请求
     *
     * @param param　业务侧逻辑信息
     */
    @JavascriptInterface
    public void httpPost(String param) {
        BaseParams.httpPost(param, webView);
    }

    public void setOpenDetailActivityListener(OpenDetailActivityListener openDetailActivityListener) {
        this.openDetailActivityListener = openDetailActivityListener;
    }

    /**
     * 是否安装了 payType 支持的支付类型
     * "wxpay_wap" - 微信
     */
    @JavascriptInterface
    public boolean isInstallApp(String payType) {
        // Only "wxpay_wap", in any letter case, is checked; every other value, including null,
        // returns false.
        if ("wxpay_wap".equalsIgnoreCase(payType)) {
            return DripPay.isSupportWXPay(activity);
        }

        return false;
    }

    /**
     * H5页面获取配置数据
     */
    @JavascriptInterface
    public String querySysConfig() {
        return JsConfigInfo.buildConfigJson();
    }

    @JavascriptInterface
    public void onEvent(String eventId, String json) {
        BookEventStats.onEvent(eventId, json);
    }

    /**
     * Not exposed to JavaScript; adds host in front of a non-blank URL that does not start with
     * "http", with no separator. For example, cover "/c/1.jpg" and host "H" give "H/c/1.jpg".
     * Blank or null input and URLs starting with "https" come back unchanged.
     */
    public String absoluteCoverUrl(String coverUrl, String host) {
        if (!StringUtils.isBlank(coverUrl) && !coverUrl.startsWith("http")) {
            coverUrl = host + coverUrl;
        }
        return coverUrl;
    }

    @JavascriptInterface
    public boolean isLSShareBook(String mustShareBookMsg) {
        // The share state is read first; the toast is shown whenever the message is non-blank,
        // whatever the returned flag.
        boolean hasShared = UserManager.getBookShareModule().hasShared();
        if (StringUtils.isNotBlank(mustShareBookMsg)) {
            HMToast.show(activity, mustShareBookMsg);
        }
        return hasShared;
    }

    @JavascriptInterface
    public void inviteFriendsCloneLsVoice() {
        // The share sheet is UI work, so it is posted to the UI thread instead of running on the
        // bridge thread.
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                Logging.i("jsdebug", "inviteFriendsCloneLsVoice");
                // Recorded before the sheet opens, so it counts every attempt; finished shares are
                // recorded separately in onComplete.
                KeepVoiceStats.reportCloneInvite();
                UserManager.getShareModule().shareImage(activity, new ShareCallback() {
                    @Override
                    public void onError(String platform, int stCode, Throwable t) {
                    }

                    @Override
                    public void onCancel(String platform, int stCode) {
                    }

                    @Override
                    public void onComplete(String platform, int stCode, HashMap<String, Object> data) {
                        KeepVoiceStats.onShareSuccess("1", String.valueOf(platform));
                    }

                    @Override
                    public void onChannelSelected(int stCode) {
                        Logging.i("jsdebug", "jsdebug type = " + stCode);
                        KeepVoiceStats.onShareChannelSelected("1", String.valueOf(stCode));
                    }
                });
            }
        });
    }

    /**
     * 点击分享按钮
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void openInviteShareBtnClick(String shareInfoStr) {
        // The click is counted before parsing, so it is recorded even for bad JSON; a
        // JSONException from the constructor is caught below and ignored.
        try {
            InviteFriendsStats.reportShareClick();
            JSONObject jsonObject = new JSONObject(shareInfoStr);
            int type = jsonObject.optInt("shareType", -1);
            String url = jsonObject.optString("shareUrl", "");
            // A missing or blank shareUrl ends the call; the page is told only in debug builds.
            if (StringUtils.isBlank(url)) {
                if (IflyHelper.isDebug()) {
                    HMToast.show(activity, "DEBUG:数据为空,不能分享");
                }
                return;
            }
            IShareModule shareModule = UserManager.getShareModule();
            ShareCallback shareCallback;
            shareCallback = new ShareCallback() {
                @Override
                public void onError(String shareChannel, int code, Throwable e) {

                }

                @Override
                public void onCancel(String shareChannel, int shareType) {
                }

                @Override
                public void onComplete(String shareChannel, int code, HashMap<String, Object> data) {
                    Logging.d("jsdebug", "jsdebug shareChannel = " + shareChannel);
                    InviteFriendsStats.reportShareSuccess(String.valueOf(shareChannel));
                }

                @Override
                public void onChannelSelected(int shareType) {
                    Logging.d("jsdebug", "jsdebug shareChannel = " + shareType);
                }
            };
            // Only shareType 2 shares; any other type, including -1 when the key is missing,
            // builds the callback and does nothing.
            if (type == 2) {
                shareModule.shareActivationReminder(activity, url, shareCallback);
            }
        } catch (Exception e) {
        }
    }

    /**
     * js接口方式覆盖听书
     */
    @JavascriptInterface
    public void listenBook(String param) {
        JsBookActions.listenBook(activity, param);
    }

    /**
     * js接口方式覆盖打开目录页
     */
    @JavascriptInterface
    public void openTextCatalog(String param) {
        JsBookActions.openBookDetail(activity, param);
    }

    /**
     * js接口方式打开搜索页
     */
    @JavascriptInterface
    public void openSearch(String keyword) {
        SearchActivity.start(activity, keyword, activity.getLogBundle());
    }

    /**
     * js接口方式判断是否在书架
     */
    @JavascriptInterface
    public boolean isBookOnShelf(String bookId) {
        return BookRepository.getInstance().contains(bookId);
    }

    /**
     * js接口方式收藏
     */
    @JavascriptInterface
    public void addBookToShelf(String param) {
        JsBookActions.markBookRead(activity, param);
    }

    /**
     * js接口方式分享书籍
     */
    @JavascriptInterface
    public void shareBook(String param) {
        JsBookActions.shareBook(activity, param);
    }

    /**
     * 领取成功
     */
    @JavascriptInterface
    public void receiveAnchorSuccess() {
        VoiceChangedEvent event = new VoiceChangedEvent();
        event.active = false;
        // Sends a VoiceChangedEvent with active set to false on channel 7 of EventBusManager; the
        // call itself takes no input.
        EventBusManager.post(7, event);
    }

    /**
     * 点击主播样本试听
     */
    @JavascriptInterface
    public void listenBookWithAnchor(String param) {
        // Any exception, from JSON parsing, Gson or toString on a null result, is logged and skips
        // the listen stat below.
        try {
            Logging.d("jsdebug", "jsdebug json = " + param);
            JSONObject jsonObject = new JSONObject(param);
            // optInt returns 0 for a missing "type", which matches neither branch, so only the
            // stat is reported.
            int anchorType = jsonObject.optInt("type");
            int fromType = jsonObject.optInt("fromType", 0);
            if (anchorType == TYPE_TTS) {
                VirtualAnchor anchor = new Gson().fromJson(param, VirtualAnchor.class);
                Logging.d("jsdebug", "jsdebug anchor = " + anchor.toString());
                AnchorListenLauncher voiceAction = new AnchorListenLauncher(activity);
                VirtualResult anchorResult = toVirtualResult(anchor);
                // Null only when AnchorChecker neither finds nor creates a result.
                if (anchorResult != null) {
                    voiceAction.playVirtualResult(anchorResult);
                } else {
                    Logging.e(TAG, "DEBUG:数据未准备好");
                }
            } else if (anchorType == TYPE_LIUSHENG) {
                // With fromType 1 the fields are copied by hand through voiceParser; with any
                // other fromType Gson maps the whole JSON onto HMUserVoice.
                if (fromType == 1) {
                    HMUserVoice userVoice = voiceParser(param);
                    if (userVoice != null) {
                        onClickPlay(userVoice);
                    } else {
                        Logging.e(TAG, "DEBUG:数据未准备好");
                    }
                } else {
                    HMUserVoice userVoice = new Gson().fromJson(param, HMUserVoice.class);
                    Logging.d("jsdebug", "jsdebug userVoice = " + userVoice.toString());
                    onClickPlay(userVoice);
                }
            }
            // Reached for every type that does not throw, including types that played nothing.
            KeepVoiceStats.reportListenAnchor();
        } catch (Exception e) {
            Logging.e("jsdebug", "jsdebug e = " + e.getMessage());
        }
    }

    /**
     * Returns null only when the JSON does not parse; missing keys become 0 or "" through the opt
     * defaults. For example, {"type":2,"id":"b1"} gives type 2, batchId "b1", voiceName "" and
     * receiveNum 0. The JSON key "id" fills batchId.
     */
    private HMUserVoice voiceParser(String param) {
        HMUserVoice userVoice = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            int type = jsonObject.optInt("type");
            String batchId = jsonObject.optString("id");
            String voiceName = jsonObject.optString("name");
            int receiveNum = jsonObject.optInt("receiveNum");
            int receiveStatus = jsonObject.optInt("receiveStatus");
            String vcn = jsonObject.optString("vcn");
            int src = jsonObject.optInt("src");
            String iconUrl = jsonObject.optString("iconUrl");
            String authId = jsonObject.optString("authId");

            userVoice = new HMUserVoice();
            userVoice.batchId = batchId;
            userVoice.type = type;
            userVoice.voiceName = voiceName;
            userVoice.receiveNum = receiveNum;
            userVoice.receiveStatus = receiveStatus;
            userVoice.vcn = vcn;
            userVoice.src = src;
            userVoice.iconUrl = iconUrl;
            userVoice.authId = authId;
        } catch (JSONException e) {
        }
        return userVoice;
    }

    /**
     * The voice is saved as the selected one before playback starts, so the stored choice changes
     * even if playback does not go ahead.
     */
    private void onClickPlay(HMUserVoice voice) {
        AnchorConfig.saveSelectedVoice(voice);
        AnchorListenLauncher voiceAction = new AnchorListenLauncher(activity);
        voiceAction.playUserVoice(voice);
    }

    /**
     * An existing result for the anchor wins; a new one is created only when the lookup returns
     * null.
     */
    private VirtualResult toVirtualResult(VirtualAnchor anchor) {
        VirtualResult virtualResult = AnchorChecker.findVirtualResult(anchor);
        if (virtualResult == null) {
            virtualResult = AnchorChecker.createVirtualResult(anchor);
        }
        return virtualResult;
    }

    @JavascriptInterface
    public void openAnchorDetail(String param) {
        Logging.d(TAG, "openAnchorDetail() param = " + param);
        try {
            // Uses other keys than listenBookWithAnchor ("anchorType", "batchId", "certStatus");
            // missing numbers become 0 and missing strings "".
            JSONObject jsonObject = new JSONObject(param);

            int from = jsonObject.optInt("fromType");
            int type = jsonObject.optInt("anchorType");
            String batchId = jsonObject.optString("batchId");
            String voiceName = jsonObject.optString("name");
            int status = jsonObject.optInt("certStatus");

            HMUserVoice userVoice = new HMUserVoice();
            userVoice.batchId = batchId;
            userVoice.type = type;
            userVoice.voiceName = voiceName;
            userVoice.certStatus = status;

            // With no activity the JSON is still parsed but no screen opens; parse errors are
            // logged at debug level.
            if (null != activity) {
                Logging.d(TAG, "openAnchorDetail() anchor detail launched");
                AnchorDetailActivity.showAnchorDetailFromTab(activity, userVoice, from, activity.getLogBundle());
            }
        } catch (Exception e) {
            Logging.d(TAG, "openAnchorDetail()", e);
        }
    }

    @JavascriptInterface
    public void postPageEvent(int eventCode, String param) {
        // Wraps the code and the raw parameter string in a CommandEvent and posts it on the bus
        // returned for 1025, so subscribers there receive page commands.
        EventBusManager.getEventBus(1025).post(new CommandEvent(eventCode, param));
    }

    /**
     * 进入我的声音列表
     */
    @JavascriptInterface
    public void gotoMyVoiceListPage(String param) {
        // The parameter is only logged; the list opens the same way every time, and not at all
        // when there is no activity.
        Logging.d(TAG, "gotoMyVoiceListPage() param = " + param);
        if (null != activity) {
            MyVoiceListActivity.showMyVoice(activity, activity.getLogBundle());
        }
    }

    /**
     * 打开保存声音的分享弹框
     */
    @JavascriptInterface
    public void inviteFriendCreateVoice(String param) {
        // Works like inviteFriendsCloneLsVoice without the invite stat; success is tagged "3",
        // while channel selection keeps "1".
        Logging.d(TAG, "inviteFriendCreateVoice() param = " + param);

        if (null != activity) {
            Dispatch.getInstance().postByUIThread(new Runnable() {
                @Override
                public void run() {
                    UserManager.getShareModule().shareImage(activity, new ShareCallback() {
                        @Override
                        public void onError(String platform, int stCode, Throwable t) {
                        }

                        @Override
                        public void onCancel(String platform, int stCode) {
                        }

                        @Override
                        public void onComplete(String platform, int stCode, HashMap<String, Object> data) {
                            KeepVoiceStats.onShareSuccess("3", String.valueOf(platform));
                        }

                        @Override
                        public void onChannelSelected(int stCode) {
                            KeepVoiceStats.onShareChannelSelected("1", String.valueOf(stCode));
                        }
                    });
                }
            });
        }
    }

    @JavascriptInterface
    public void gotoFeedback(String param) {
        // The strings are resolved on the calling thread before posting, which needs a non-null
        // activity; a null one throws here.
        final String title = activity.getString(R.string.set_feed_back);
        final String successToast = activity.getString(R.string.feed_success);
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                FeedBackActivity.startActivityForTask(activity, activity, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            // The toast uses the application context instead of the activity.
                            HMToast.show(HMApp.getApp(), successToast);
                        }
                    }
                }, title, "", false, activity.getLogBundle());
            }
        });
    }

    /**
     * Implemented by the host to learn where the page's banner lies; gets one rectangle per
     * notifyBannerPosition call.
     */
    public interface AppendHorizontalScrollListener {
        void appendHorizontalScrollRect(Rect rect);
    }

    /**
     * Handed to JsBookActions.openDetailActivity by openBookDetail, which lets the host open the
     * detail screen for a book id.
     */
    public interface OpenDetailActivityListener {
        void onOpenDetailActivity(String bookId);
    }

}

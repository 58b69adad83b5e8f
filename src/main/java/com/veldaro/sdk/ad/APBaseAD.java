/*
 * Mediates one ad slot across several ad platforms. load() reads the cached config and checks that
 * the slot's configured type matches. It then asks each eligible platform for an ad through the
 * subclass's loadPlatformAd, while a countdown timer bounds the whole request. Subclasses answer
 * through onPlatformLoaded and onPlatformFailed: the first current success notifies the listener,
 * and a round where every platform fails either posts a delayed reload to the handler or, once
 * retries run out, reports the error. requestTime acts as the request id, so answers from an
 * earlier round can be told apart, and show() lets a weighted pick choose among the loaded
 * platforms while events are posted to the reporting API.
 */
package com.veldaro.sdk.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;

import com.veldaro.sdk.ad.listener.AdListenerGroup;
import com.veldaro.sdk.ad.util.AdConfigHelper;
import com.veldaro.sdk.ad.util.PlatformAvailability;
import com.veldaro.sdk.ad.util.PlatformInfo;
import com.veldaro.sdk.ad.util.PlatformSelector;
import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.core.utils.MapUtils;
import com.veldaro.sdk.core.utils.RequestCallback;
import com.veldaro.sdk.core.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the default platform list, the per-platform load and the lifecycle hooks. An
 * instance should be built on a thread with a Looper, since the ReloadHandler field uses Handler's
 * no-argument constructor, which binds to the current thread's Looper.
 */
public abstract class APBaseAD implements Serializable {

    // ad type -> platforms to load; falls back to getDefaultPlatforms() when empty
    public static final Map<String, List<String>> platformCache = new HashMap<>();

    /**
     * Bounds one load round; it is created only when null and cleared by cancelRequestTimer, which
     * also runs from onLoadFailed.
     */
    private CountDownTimer requestCountTimer;
    /**
     * In seconds; it is multiplied by 1000 for the timer, so 5 gives a 5000 ms window.
     */
    protected int requestTimeout;
    private boolean enabled;
    /**
     * Rounds left before a failure is reported: retryOrFail decrements it, onLoadFailed zeroes it
     * and resetState rereads it from config.
     */
    private int retryCount;
    /**
     * Seconds to wait before a retry round; 3 posts the reload message 3000 ms later.
     */
    private int reloadDelay;
    //标记当前请求是否已经失败/成功了
    private boolean failed = false;
    /**
     * Together with failed, makes onLoadFailed and the success branch of onPlatformLoaded act at
     * most once until resetState clears both.
     */
    private boolean succeeded = false;
    /**
     * When true, platform callbacks whose requestId differs from requestTime are treated as stale.
     */
    protected boolean requestMatchRequired = true;

    /**
     * Set at the start of each round and copied into each AdPlatform as requestId, so it doubles
     * as the id of the current request.
     */
    public long requestTime;
    /**
     * True from the start of load() until a success, a failure or an all-platforms-failed round;
     * while it is true, load() only logs.
     */
    public boolean loading = false;
    /**
     * Set on success and cleared only by resetState, so later load() calls return early until a
     * reload is requested.
     */
    private boolean loaded = false;

    /**
     * Keeps show() from sending the slot impression event more than once; resetState leaves it
     * unchanged.
     */
    protected boolean impressionReported = false;
    /**
     * Set to the current time when a request fails or succeeds.
     */
    protected long lastEventTime;

    /**
     * Names of the platforms still owed an answer in the current round; once onPlatformFailed
     * empties it, the round fails as a whole.
     */
    private List<String> pendingPlatforms = new ArrayList<>();
    /**
     * Every platform that answered with an ad, including late answers to an earlier request;
     * getSelectedPlatform picks from here.
     */
    public List<AdPlatform> loadedPlatforms = new ArrayList<>();
    /**
     * Cache for getSelectedPlatform; removePlatform clears it so the next call picks again.
     */
    private AdPlatform selectedPlatform;
    @Keep
    private String chosedAdName;
    private Context context;
    /**
     * Set only when the constructor receives an Activity; the lifecycle callbacks and the
     * permission checks in load() use it.
     */
    public Activity activity;
    /**
     * Registered on the activity's Application in the constructor and unregistered in destroy().
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    public String slotId;
    /**
     * Set when the request timer ends with nothing loaded; nothing in this class clears it.
     */
    public boolean timedOut = false;
    public AdListenerGroup listener;
    /**
     * Posts and handles message 0, which calls load(); destroy() sets this to null, after which
     * every reload path skips it.
     */
    private ReloadHandler reloadHandler = new ReloadHandler();

    // some config keys
    private String retryConfigKey;
    /**
     * Config keys passed in by the subclass; loadConfig reads retryCount, reloadDelay and enabled
     * with them.
     */
    private String reloadConfigKey;
    private String enabledConfigKey;
    /**
     * Label of this slot's ad type; load() compares it with the type configured for slotId, and
     * reportEvent compares it with the AdType labels.
     */
    private String adType;

    // whether a successful load cancels the request timer
    protected boolean cancelTimerOnLoad = true;
    /**
     * Set by destroy(); show() then skips onShowAd.
     */
    protected boolean destroyed = false;
    // when true, a platform that loads after the request already failed is not reported as success
    public boolean retryOnFail = true;

    /**
     * Throws at once on a null context. Otherwise it stores the application context in APCore and
     * reads the config, and when the context is an Activity it ties this ad to that activity's
     * resume, pause and destroy.
     */
    public APBaseAD(Context context, String slotId, String adType,
                    String retryConfigKey,
                    String reloadConfigKey,
                    String enabledConfigKey,
                    AdListenerGroup listener) {
        if (context != null) {
            try {
                // The reporting calls later fetch this context from APCore, so it is set before
                // any request; a failure here is only printed.
                APCore.setContext(context.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.context = context;
            this.slotId = slotId;
            this.listener = listener;
            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }

            this.retryConfigKey = retryConfigKey;
            this.reloadConfigKey = reloadConfigKey;
            this.enabledConfigKey = enabledConfigKey;
            this.adType = adType;

            // Needs the config keys and the context assigned above.
            loadConfig();

            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Callbacks fire for every activity of the application, so each one filters on
                    // the activity this ad belongs to.
                    if (activity == APBaseAD.this.activity) {
                        onResume();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == APBaseAD.this.activity) {
                        onPause();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == APBaseAD.this.activity) {
                        LogUtils.i("APBaseAD", "the activity that the ad is relied on is destroyed, remove activity lifecycle callback and remove reload_msg from handler's message queue.");
                        // Drops any pending retry before release, so no load() runs after the
                        // owning activity is gone.
                        reloadHandler.removeMessages(0);
                        onRelease();
                        destroy();
                    }
                }
            };
            // Without an Activity no callbacks are registered, so onResume, onPause and onRelease
            // are never driven from here.
            if (activity != null)
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else {
            throw new RuntimeException("context MUST NOT be null");
        }
    }

    /**
     * After this call, onPlatformFailed and onPlatformLoaded treat answers from any round as
     * belonging to the current one.
     */
    public final void disableStaleCheck() {
        requestMatchRequired = false;
    }

    /**
     * Reads the four settings from the shared AdConfigHelper. resetState runs it again, which
     * restores retryCount after it has been used up.
     */
    private void loadConfig() {
        AdConfigHelper.getInstance(this.context);
        retryCount = AdConfigHelper.getRetryCount(this.retryConfigKey);
        AdConfigHelper.getInstance(this.context);
        reloadDelay = AdConfigHelper.getReloadDelay(this.reloadConfigKey);
        AdConfigHelper.getInstance(this.context);
        enabled = AdConfigHelper.isTypeEnabled(this.enabledConfigKey);
        AdConfigHelper.getInstance(this.context);
        requestTimeout = AdConfigHelper.getRequestTimeout();
    }

    /**
     * platformCache is static and shared by every instance; a missing or empty entry for this type
     * falls back to the subclass list. load() calls this twice, so both calls must yield the same
     * list.
     */
    private List<String> getPlatformsToLoad() {
        return platformCache.get(adType) == null || platformCache.get(adType).size() <= 0 ? this.getDefaultPlatforms() : platformCache.get(adType);
    }

    /**
     * Starts one round. It cancels any pending reload and returns early while loading or loaded,
     * then walks the config checks, each of which can end the round through onLoadFailed. Past the
     * checks it asks every listed platform for an ad or fails it on the spot, then starts the
     * timeout timer if none is held.
     */
    public final void load() {
        if (reloadHandler != null) {
            reloadHandler.removeMessages(0);
        }

        if (this.loading) {
            LogUtils.v("APBaseAD", "already in loading,wait...");
        } else if (this.loaded) {
            LogUtils.v("APBaseAD", "already loaded...");
        } else {
            this.loading = true;
            // loading is set before the checks; each failing branch clears it again through
            // onLoadFailed.
            if (AdConfigHelper.getInstance(this.context).isNotEmpty()) {
                if (AdConfigHelper.isAdEnabled() && this.enabled) {
                    String adType = AdConfigHelper.getSlotType(this.slotId);
                    if (adType != null) {
                        // The type configured for the slot must equal this ad's type; for example,
                        // a slot configured as banner but used from an interstitial ad fails here.
                        if (!this.adType.equals(adType)) {
                            this.onLoadFailed("ad's type mismatch the slotID");
                        } else {
                            Map<String, Object> adMediationConfig = AdConfigHelper.getMediationConfig(this.slotId);
                            if (adMediationConfig == null) {
                                this.onLoadFailed("no ad mediation config for this slotID.");
                            } else {
                                LogUtils.v("APBaseAD", "load ad, adMediation config is：" + adMediationConfig);
                                // pendingPlatforms and requestTime are set before any platform is
                                // asked. A platform that fails synchronously inside the loop is
                                // then already counted and carries the matching request id.
                                this.pendingPlatforms.clear();
                                this.pendingPlatforms.addAll(this.getPlatformsToLoad());
                                this.requestTime = System.currentTimeMillis();
                                Iterator<String> platformIterator = this.getPlatformsToLoad().iterator();

                                while (platformIterator.hasNext()) {
                                    String platform = platformIterator.next();
                                    boolean platformAvaliable;
                                    // Decides whether a platform can be asked at all: some need
                                    // only their library, others also need the listed permissions
                                    // granted, and unknown names are unavailable.
                                    switch (platform) {
                                        case "gdt":
                                        case "gdt_native":
                                            // An empty array from getDeniedPermissions means none
                                            // of the three permissions is denied.
                                            platformAvaliable = PlatformAvailability.isGdtAvailable() && CoreUtils.getDeniedPermissions(this.activity, "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION").length == 0;
                                            break;
                                        case "inmobi":
                                        case "inmobi_native":
                                            platformAvaliable = PlatformAvailability.isInmobiAvailable();
                                            break;
                                        case "tt":
                                        case "tt_native":
                                        case "tt_video_interstitial":
                                            platformAvaliable = PlatformAvailability.isToutiaoAvailable();
                                            break;
                                        case "zk":
                                        case "zk_native":
                                            // Also requires the named dependency class and two
                                            // granted permissions.
                                            platformAvaliable = PlatformAvailability.isZkAvailable() && PlatformAvailability.hasDependency(StringUtils.base64Decode("Y29tLnJxc2RrLmRleC5EZXhNYWlu")) && CoreUtils.getDeniedPermissions(this.activity, "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE").length == 0;
                                            break;
                                        case "veldaro":
                                            // Always available; reportEvent skips this platform's
                                            // events.
                                            platformAvaliable = true;
                                            break;
                                        case "vungle":
                                            platformAvaliable = PlatformAvailability.isVungleAvailable();
                                            break;
                                        case "unity":
                                            platformAvaliable = PlatformAvailability.isUnityAvailable();
                                            break;
                                        case "tcash":
                                            platformAvaliable = PlatformAvailability.isTcashAvailable();
                                            break;
                                        case "vivo":
                                        case "vivo_native":
                                            platformAvaliable = PlatformAvailability.isVivoAvailable() && PlatformAvailability.hasPermissions(this.activity, "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
                                            break;
                                        case "oppo":
                                            platformAvaliable = PlatformAvailability.isOppoAvailable() && PlatformAvailability.hasPermissions(this.activity, "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
                                            break;
                                        case "meizu":
                                            platformAvaliable = PlatformAvailability.isMeizuAvailable() && PlatformAvailability.hasPermissions(this.activity, "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
                                            break;
                                        case "xiaomi":
                                            platformAvaliable = PlatformAvailability.isXiaomiAvailable(this.activity);
                                            break;
                                        case "admob":
                                            platformAvaliable = PlatformAvailability.isAdmobAvailable();
                                            break;
                                        case "4399":
                                            platformAvaliable = PlatformAvailability.is4399Available();
                                            break;
                                        case "baidu":
                                            platformAvaliable = PlatformAvailability.isBaiduAvailable();
                                            break;
                                        default:
                                            platformAvaliable = false;
                                    }

                                    // Params come from the current app and slot config; a name
                                    // without a key set gets null here.
                                    APBaseAD.AdParams adParams = buildAdParams(platform, AdConfigHelper.getAppConfig(), adMediationConfig);
                                    LogUtils.v("APBaseAD", "load ad, platform : " + platform + ", adParams：" + adParams + "，platformAvaliable：" + platformAvaliable);
                                    // A platform is asked only if it is available, has params, has
                                    // a non-empty appID or slotID, and has a weight above zero;
                                    // slotID "p1" with weight 0 is still failed.
                                    if (platformAvaliable && adParams != null && (adParams.appID != null && !adParams.appID.equals("") || adParams.slotID != null && !adParams.slotID.equals("")) && adParams.weight > 0) {
                                        this.loadPlatformAd(platform, adParams);
                                        // A request event is reported only for platforms that were
                                        // actually asked.
                                        this.reportEvent(platform, adParams.slotID, APBaseAD.AdEvent.AD_EVENT_REQUEST);
                                    } else {
                                        // The failure goes through the normal path with weight 0
                                        // and no ad, so it counts against pendingPlatforms like an
                                        // asynchronous failure.
                                        this.onPlatformFailed(new APBaseAD.AdPlatform(0, platform, null, this.requestTime, adParams), "no avaliable ad platform.");
                                    }
                                }

                                // A timer is created and started only when none is held;
                                // cancelRequestTimer is what clears the reference.
                                if (this.requestCountTimer == null) {
                                    LogUtils.v("APBaseAD", "showWall ad request count timer...");
                                    // requestTimeout is in seconds; the 1000 ms ticks do nothing.
                                    this.requestCountTimer = new CountDownTimer(this.requestTimeout * 1000, 1000L) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            LogUtils.i("APBaseAD", "doStuffAfterTimeoutTriggered...");
                                            APBaseAD.this.onRequestTimeout();
                                            // The subclass hook runs first. The round fails only
                                            // if nothing has loaded, so after a success the timer
                                            // leaves it successful.
                                            if (APBaseAD.this.loadedPlatforms == null || APBaseAD.this.loadedPlatforms.size() == 0) {
                                                APBaseAD.this.onLoadFailed("load timeout.");
                                                APBaseAD.this.timedOut = true;
                                            }

                                        }
                                    };
                                    this.requestCountTimer.start();
                                }
                            }
                        }
                    } else {
                        this.onLoadFailed("no config for this slotID.");
                    }
                } else {
                    this.onLoadFailed("ad is disable.");
                }

            } else {
                this.onLoadFailed("no config found.");
            }
        }
    }

    /**
     * Used when platformCache has no entry for this ad type.
     */
    protected abstract List<String> getDefaultPlatforms();

    /**
     * Must answer through onPlatformLoaded or onPlatformFailed, with an AdPlatform whose requestId
     * is the current requestTime.
     */
    protected abstract void loadPlatformAd(String platform, APBaseAD.AdParams adParams);

    /**
     * Sends a per-platform event. Native ads report nothing, banner and video skip only request
     * events, and the "veldaro" platform reports nothing.
     */
    public final void reportEvent(final String platform, String slotId, APBaseAD.AdEvent event) {
        // The checks run in this order, so a native slot reports nothing for any platform.
        if (this.adType.equals(AdType.AD_TYPE_NATIVE.label)) {
            LogUtils.i("APBaseAD", "ignore all native's ad events.");
        } else if ((this.adType.equals(AdType.AD_TYPE_BANNER.label) || this.adType.equals(AdType.AD_TYPE_VIDEO.label)) && event == APBaseAD.AdEvent.AD_EVENT_REQUEST) {
            LogUtils.i("APBaseAD", "ignore banner&video ad's request ad event.");
        } else if (platform.equals("veldaro")) {
            LogUtils.i("APBaseAD", "ignore all api ad's events");
        } else {
            LogUtils.i("APBaseAD", "[reportEvent] adType: " + this.adType + ", platform: " + platform + ", event: " + event + ", placementID: " + slotId);
            // Fire-and-forget: the callback only logs. slotId here is the platform's placement,
            // sent next to this ad's own slot.
            CoreUtils.requestAPI(APCore.getContext(), "api_1003", true, CoreUtils.buildMap(new String[]{"slot", "placement_id", "event", "platform", "ct"}, new Object[]{this.getSlotId(), slotId, event.label, platform, "" + System.currentTimeMillis()}), new RequestCallback() {
                @Override
                public final void onStart() {
                }

                @Override
                public final void onCancel() {
                }

                @Override
                public final void onFinish() {
                }

                @Override
                public final void onFailed(String msg) {
                    LogUtils.i("APBaseAD", "[reportEvent] ad event report failed, " + msg);
                }

                @Override
                public final void onSuccess(Object result) {
                    LogUtils.i("APBaseAD", "[reportEvent] ad event report success.");
                }
            });
        }
    }

    /**
     * Unlike reportEvent, every slot event is sent regardless of ad type or platform.
     */
    public final void reportSlotEvent(APBaseAD.SlotEvent event) {
        LogUtils.i("APBaseAD", "[reportSlotEvent] adType: " + this.adType + ", event: " + event + ", slot: " + this.getSlotId());
        CoreUtils.requestAPI(APCore.getContext(), "api_1003", true, CoreUtils.buildMap(new String[]{"slot", "event", "ct"}, new Object[]{this.getSlotId(), event.label, "" + System.currentTimeMillis()}), new RequestCallback() {
            @Override
            public final void onStart() {
            }

            @Override
            public final void onCancel() {
            }

            @Override
            public final void onFinish() {
            }

            @Override
            public final void onFailed(String msg) {
                LogUtils.i("APBaseAD", "[reportSlotEvent] ad event report failed, " + msg);
            }

            @Override
            public final void onSuccess(Object result) {
                LogUtils.i("APBaseAD", "[reportSlotEvent] ad event report success.");
            }
        });
    }

    /**
     * Rebuilds the params for one platform from the current config; any exception yields null.
     */
    public final AdParams getAdParams(String platform) {
        AdParams adParams = null;
        try {
            AdConfigHelper.getInstance(this.context);
            Map<String, Object> mediationConfig = AdConfigHelper.getMediationConfig(this.slotId);
            adParams = buildAdParams(platform, AdConfigHelper.getAppConfig(), mediationConfig);
        } catch (Exception e) {
        }
        return adParams;
    }

    /**
     * Maps a platform name to the three config keys for its app id, placement and weight. Names
     * without an entry, such as "zk", get null and so no params.
     */
    private static APBaseAD.PlatformKeys getPlatformKeys(String platform) {
        APBaseAD.PlatformKeys keys = null;
        switch (platform) {
            case "gdt":
                keys = PlatformKeys.of("gdt_id", "gdt_placementid", "gdt_weight");
                break;
            case "inmobi":
                keys = PlatformKeys.of("inmobi_id", "inmobi_placementid", "inmobi_weight");
                break;
            case "tt":
                keys = PlatformKeys.of("toutiao_id", "toutiao_placementid", "toutiao_weight");
                break;
            case "tt_native":
                keys = PlatformKeys.of("toutiao_id", "toutiao_native_placementid", "toutiao_native_weight");
                break;
            case "gdt_native":
                keys = PlatformKeys.of("gdt_id", "gdt_native_placementid", "gdt_native_weight");
                break;
            case "inmobi_native":
                keys = PlatformKeys.of("inmobi_id", "inmobi_native_placementid", "inmobi_native_weight");
                break;
            case "vungle":
                keys = PlatformKeys.of("vungle_id", "vungle_placementid", "vungle_weight");
                break;
            case "tcash":
                keys = PlatformKeys.of("tcash_id", "tcash_placementid", "tcash_weight");
                break;
            case "zk_native":
                keys = PlatformKeys.of("zk_id", "zk_native_placementid", "zk_native_weight");
                break;
            case "veldaro":
                // No app id key; only placement and weight come from config.
                keys = PlatformKeys.of(null, "native_placementid", "native_weight");
                break;
            case "unity":
                keys = PlatformKeys.of("unity_id", "unity_placementid", "unity_weight");
                break;
            case "vivo":
                keys = PlatformKeys.of("vivo_id", "vivo_placementid", "vivo_weight");
                break;
            case "vivo_native":
                keys = PlatformKeys.of("vivo_id", "vivo_native_placementid", "vivo_native_weight");
                break;
            case "oppo":
                keys = PlatformKeys.of("oppo_id", "oppo_placementid", "oppo_weight");
                break;
            case "meizu":
                keys = PlatformKeys.of("mz_id", "mz_placementid", "mz_weight");
                break;
            case "xiaomi":
                keys = PlatformKeys.of("xiaomi_id", "xiaomi_placementid", "xiaomi_weight");
                break;
            case "tt_video_interstitial":
                keys = PlatformKeys.of("toutiao_id", "toutiao_video_placementid", "toutiao_video_weight");
                break;
            case "admob":
                keys = PlatformKeys.of("admob_id", "admob_placementid", "admob_weight");
                break;
            case "4399":
                keys = PlatformKeys.of("4399_id", "4399_placementid", "4399_weight");
                break;
            case "baidu":
                keys = PlatformKeys.of("baidu_id", "baidu_placementid", "baidu_weight");
                break;
            default:
                break;
        }
        return keys;
    }

    /**
     * Placement and weight come from the slot's mediation config and the app id from the app
     * config. Returns null when the platform has no keys or all three keys are blank.
     */
    private static APBaseAD.AdParams buildAdParams(String platform, Map<String, Object> appConfig, Map<String, Object> mediationConfig) {
        APBaseAD.AdParams adParams = null;
        PlatformKeys keys = getPlatformKeys(platform);
        if (keys != null && (keys.idKey != null && !keys.idKey.trim().equals("") || keys.placementKey != null && !keys.placementKey.trim().equals("") || keys.weightKey != null && !keys.weightKey.trim().equals(""))) {
            String slotId = MapUtils.getString(mediationConfig, keys.placementKey);
            int weight = MapUtils.getInt(mediationConfig, keys.weightKey);
            String appId = MapUtils.getString(appConfig, keys.idKey);
            adParams = new APBaseAD.AdParams(appId, slotId, weight);
        }
        return adParams;
    }

    /**
     * Nulling the reference lets the next load() create a fresh timer.
     */
    private void cancelRequestTimer() {
        LogUtils.v("APBaseAD", "cancel ad request count timer..");
        if (this.requestCountTimer != null) {
            try {
                this.requestCountTimer.cancel();
                this.requestCountTimer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs a finished load and a platform from getSelectedPlatform, which makes the pick on its
     * first call; after destroy() it does nothing.
     */
    public void show() {
        if (this.loaded && this.getSelectedPlatform() != null) {
            if (!this.destroyed) {
                this.onShowAd();
                if (!this.impressionReported) {
                    this.reportSlotEvent(SlotEvent.AD_EVENT_IMPRESSION);
                }
                // Set after the first show, so the slot impression goes out once.
                this.impressionReported = true;
            }
        } else {
            LogUtils.v("APBaseAD", "ad is not ready, please wait...");
        }
    }

    /**
     * Ends the round with an error at most once; after a success or an earlier failure, later
     * calls do nothing until resetState. Zeroing retryCount makes a later all-failed round fail at
     * once instead of retrying.
     */
    public final void onLoadFailed(String msg) {
        if (!this.failed && !this.succeeded) {
            this.lastEventTime = System.currentTimeMillis();
            this.failed = true;
            this.cancelRequestTimer();
            this.loading = false;
            this.retryCount = 0;
            if (this.listener != null) {
                this.listener.notifyError(this, this.slotId, msg);
            }

            this.lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Stale failures are only logged. A current one removes the platform's name from
     * pendingPlatforms, and when the last name is gone the whole round goes to retryOrFail with
     * this reason.
     */
    public final void onPlatformFailed(AdPlatform platform, String reason) {
        if (platform.requestId != this.requestTime && this.requestMatchRequired) {
            LogUtils.v("APBaseAD", "ad platform: " + platform.platformName + " load failed, but not match requestID, might be an ongoing load after timeout triggered");
        } else {
            LogUtils.v("APBaseAD", "ad platform: " + platform.platformName + " load failed：" + reason);
            // remove drops one occurrence, so a name listed twice must fail twice.
            this.pendingPlatforms.remove(platform.platformName);
            if (this.pendingPlatforms.size() == 0) {
                this.retryOrFail(reason);
            }

        }
    }

    /**
     * A fill event is reported and the platform kept even when the answer is stale; only a current
     * answer can end the round as a success. platform.adParams must be non-null.
     */
    public final void onPlatformLoaded(AdPlatform platform) {
        this.reportEvent(platform.platformName, platform.adParams.slotID, AdEvent.AD_EVENT_FILL);
        if (platform.requestId != this.requestTime && this.requestMatchRequired) {
            LogUtils.v("APBaseAD", "ad platform: " + platform.platformName + " load success, but not match requestID, might be an ongoing load after timeout triggered");
            this.loadedPlatforms.add(platform);
        } else {
            LogUtils.v("APBaseAD", "ad platform: " + platform.platformName + " load success");
            this.loadedPlatforms.add(platform);
            // Succeeds once per round, and after a failure only when retryOnFail is false.
            if (!this.succeeded && (!this.failed || !this.retryOnFail)) {
                this.succeeded = true;
                // With cancelTimerOnLoad false the timer still fires and calls onRequestTimeout,
                // but since loadedPlatforms is not empty the round is not failed.
                if (this.cancelTimerOnLoad) {
                    this.cancelRequestTimer();
                }

                this.loading = false;
                this.loaded = true;
                LogUtils.v("APBaseAD", "ad load success, loaded platform now is：" + this.loadedPlatforms);
                if (this.listener != null) {
                    this.listener.notifySuccess(this, this.getSlotId());
                }

                this.lastEventTime = System.currentTimeMillis();
                // The slot fill goes out once per successful round, unlike the per-platform fill
                // sent for every answer.
                this.reportSlotEvent(SlotEvent.AD_EVENT_FILL);
            }
        }
    }

    /**
     * Requires listener to be set; only the show listener is told.
     */
    public void notifyShown() {
        if (this.listener.showListener != null) {
            this.listener.showListener.onShown(this, this.getSlotId());
        }
    }

    /**
     * Reports the click both per platform and per slot before calling the listener, which must not
     * be null.
     */
    public void onPlatformClicked(AdPlatform platform) {
        this.reportEvent(platform.platformName, platform.adParams.slotID, AdEvent.AD_EVENT_CLICK);
        this.reportSlotEvent(SlotEvent.AD_EVENT_CLICK);
        this.listener.notifyClosed(this, this.getSlotId());

    }

    /**
     * Tells the state listener and then the show listener, whichever are set; listener itself must
     * not be null.
     */
    public final void onShowFailed(String reason) {
        AdListenerGroup adListener = this.listener;
        String slotId = this.getSlotId();
        if (adListener.stateListener != null) {
            adListener.stateListener.onShowError(reason);
        }
        if (adListener.showListener != null) {
            adListener.showListener.onShowFailed(this, slotId, reason);
        }
    }

    /**
     * Returns the cached pick if there is one. Otherwise it feeds each loaded platform's name and
     * weight to PlatformSelector and caches the first loaded platform whose name matches the
     * result. It returns null when nothing is loaded or no name matches.
     */
    public final APBaseAD.AdPlatform getSelectedPlatform() {
        if (this.selectedPlatform != null) {
            return this.selectedPlatform;
        } else if (this.loadedPlatforms != null && this.loadedPlatforms.size() != 0) {
            PlatformInfo[] infos = new PlatformInfo[this.loadedPlatforms.size()];

            for (int i = 0; i < infos.length; ++i) {
                infos[i] = new PlatformInfo(this.loadedPlatforms.get(i).platformName, this.loadedPlatforms.get(i).weight);
            }

            // weighted pick among the loaded platforms
            String pickedName = PlatformSelector.select(infos);
            Iterator<APBaseAD.AdPlatform> iterator = this.loadedPlatforms.iterator();

            while (iterator.hasNext()) {
                APBaseAD.AdPlatform aDPlatform = iterator.next();
                // With two loaded entries of the same name, the earlier one is taken whatever its
                // own weight.
                if (aDPlatform.platformName.equals(pickedName)) {
                    this.selectedPlatform = aDPlatform;
                    LogUtils.v("APBaseAD", "picked ad platform from loaded list is: " + pickedName);
                    this.chosedAdName = aDPlatform.platformName;
                    return this.selectedPlatform;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Clearing the pick makes the next getSelectedPlatform choose among the remaining platforms.
     */
    public final void removePlatform(APBaseAD.AdPlatform platform) {
        this.loadedPlatforms.remove(platform);
        this.selectedPlatform = null;
    }

    /**
     * Called when every platform of a round has failed. With retryCount 3, the first and second
     * failed rounds leave 2 and 1 and post a reload after reloadDelay seconds; the third leaves 0
     * and reports the error, so three rounds run in all. With 1 or less, the first failed round is
     * final.
     */
    private void retryOrFail(String reason) {
        // Cleared so that the reload message's load() is not turned away as already loading.
        this.loading = false;
        --this.retryCount;
        if (this.retryCount <= 0) {
            this.onLoadFailed(reason);
        } else {
            LogUtils.i("APBaseAD", "load retry, left retry count:" + this.retryCount);
            if (this.reloadHandler != null) {
                this.reloadHandler.sendEmptyMessageDelayed(0, this.reloadDelay * 1000);
            }
        }

    }

    /**
     * True once the rounds are used up or onLoadFailed has zeroed the count.
     */
    protected final boolean noRetriesLeft() {
        return this.retryCount <= 0;
    }

    /**
     * Clears the outcome flags, rereads config and replaces any pending reload with one after
     * reloadDelay seconds. loading is left as is, so a reload that arrives mid-request only logs.
     */
    protected void scheduleReload() {
        this.resetState();
        if (this.reloadHandler != null) {
            this.reloadHandler.removeMessages(0);
            this.reloadHandler.sendEmptyMessageDelayed(0, this.reloadDelay * 1000);
        }

        LogUtils.i("APBaseAD", "reset state and send reload msg with delay: " + this.reloadDelay * 1000);
    }

    /**
     * Same as scheduleReload, but the caller gives the delay in seconds; 10 posts the message
     * after 10000 ms.
     */
    protected final void scheduleReloadAfter(int delay) {
        this.resetState();
        if (this.reloadHandler != null) {
            this.reloadHandler.removeMessages(0);
            this.reloadHandler.sendEmptyMessageDelayed(0, delay * 1000);
        }

        LogUtils.i("APBaseAD", "reset state and send reload msg with delay: " + delay * 1000);
    }

    /**
     * The message is still handled through the looper, so load() runs after the current call
     * returns, not inside it.
     */
    public final void reloadNow() {
        this.resetState();
        if (this.reloadHandler != null) {
            this.reloadHandler.removeMessages(0);
            this.reloadHandler.sendEmptyMessage(0);
        }

        LogUtils.i("APBaseAD", "reset state and send reload msg without delay.");
    }

    /**
     * Leaves loading, loadedPlatforms, selectedPlatform and impressionReported untouched.
     */
    private void resetState() {
        this.failed = false;
        this.succeeded = false;
        this.loaded = false;
        this.loadConfig();
    }

    public String getSlotId() {
        return this.slotId;
    }

    /**
     * Stops the timer, drops pending reloads and the handler, and unregisters the lifecycle
     * callbacks, ignoring any errors. With the handler null, retries and reloads are no longer
     * posted.
     */
    public void destroy() {
        destroyed = true;
        try {
            cancelRequestTimer();
            if (reloadHandler != null) {
                this.reloadHandler.removeMessages(0);
                reloadHandler = null;
            }
            if (activity != null)
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception e) {
        }
    }

    /**
     * Called from the lifecycle callbacks when the owning activity resumes.
     */
    protected abstract void onResume();

    /**
     * Called from the lifecycle callbacks when the owning activity pauses.
     */
    protected abstract void onPause();

    /**
     * Called when the owning activity is destroyed, before destroy().
     */
    protected abstract void onRelease();

    /**
     * Called by the request timer when it finishes, before the nothing-loaded check.
     */
    protected abstract void onRequestTimeout();

    /**
     * Called by show() once an ad is loaded and a platform has been picked.
     */
    protected abstract void onShowAd();

    /**
     * reportSlotEvent sends these labels as the event field.
     */
    public static enum SlotEvent {
        AD_EVENT_REQUEST("slot_request"),
        AD_EVENT_FILL("slot_fill"),
        AD_EVENT_IMPRESSION("slot_impression"),
        AD_EVENT_CLICK("slot_click"),
        AD_EVENT_VIDEO_START("slot_video_start"),
        AD_EVENT_VIDEO_SKIP("slot_video_skip"),
        AD_EVENT_VIDEO_COMPLETE("slot_video_complete");

        String label;

        SlotEvent(String label) {
            this.label = label;
        }
    }

    /**
     * reportEvent sends these labels as the event field, next to the platform name.
     */
    public static enum AdEvent {
        AD_EVENT_REQUEST("request"),
        AD_EVENT_FILL("fill"),
        AD_EVENT_IMPRESSION("impression"),
        AD_EVENT_CLICK("click"),
        AD_EVENT_VIDEO_START("video_start"),
        AD_EVENT_VIDEO_SKIP("video_skip"),
        AD_EVENT_VIDEO_COMPLETE("video_complete");

        String label;

        AdEvent(String label) {
            this.label = label;
        }
    }

    /**
     * reportEvent matches adType against these labels; the video type's label is "incentivized".
     */
    public static enum AdType {
        AD_TYPE_BANNER("banner"),
        AD_TYPE_INTERSTITIAL("interstitial"),
        AD_TYPE_SPLASH("splash"),
        AD_TYPE_NATIVE("native"),
        AD_TYPE_VIDEO("incentivized");

        public String label;

        AdType(String label) {
            this.label = label;
        }
    }

    /**
     * Per-platform values read from config by buildAdParams. load() asks a platform only if it has
     * a positive weight and a non-empty appID or slotID.
     */
    public static final class AdParams {
        public String appID;
        public String slotID;
        public int weight;

        public AdParams(String appID, String slotID, int weight) {
            this.appID = appID;
            this.slotID = slotID;
            this.weight = weight;
        }

        @Override
        public final String toString() {
            return "ADParams{appID='" + this.appID + '\'' + ", slotID='" + this.slotID + '\'' + ", weight=" + this.weight + '}';
        }
    }

    /**
     * One platform's answer for a round. requestId carries the requestTime at which it was asked,
     * and weight feeds the pick in getSelectedPlatform.
     */
    public static final class AdPlatform {
        public int weight;
        public String platformName;
        public Object ad;
        public long requestId;
        public APBaseAD.AdParams adParams;

        public AdPlatform(int weight, String platformName, Object ad, long requestId, APBaseAD.AdParams adParams) {
            this.weight = weight;
            this.platformName = platformName;
            this.ad = ad;
            this.requestId = requestId;
            this.adParams = adParams;
        }

        @Override
        public final String toString() {
            return "ADPlatform{weight=" + this.weight + ", name='" + this.platformName + '\'' + ", ad=" + this.ad + ", requestID=" + this.requestId + ", adParams=" + this.adParams + '}';
        }
    }

    /**
     * Holds the names of the config keys, not their values; buildAdParams looks the values up.
     */
    public static final class PlatformKeys {
        String idKey;
        String placementKey;
        String weightKey;

        private PlatformKeys(String idKey, String placementKey, String weightKey) {
            this.idKey = idKey;
            this.placementKey = placementKey;
            this.weightKey = weightKey;
        }

        public static APBaseAD.PlatformKeys of(String idKey, String placementKey, String weightKey) {
            return new APBaseAD.PlatformKeys(idKey, placementKey, weightKey);
        }
    }

    /**
     * Handles only message 0, which calls load(); the schedule and reload methods remove it first,
     * so a new request replaces a pending one.
     */
    public final class ReloadHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.i("APBaseAD", "handle reload msg.");
                    APBaseAD.this.load();
            }

        }
    }
}

/*
 * Manages a single APAD ad module and starts the vendor ad SDKs it finds in the app. init builds
 * the instance, destroying any earlier one first. The APFuncModule hooks then drive startup:
 * stuffAfterConfigFetched calls initThirdPartySdks. That method proceeds only when AdManager
 * reports stored ad config, and it starts each vendor only if its SDK is detected and its
 * AdManager ID is non-null. Most vendors are reached by reflection through ReflectUtils, with
 * dynamic proxies standing in for their listener interfaces.
 * useDefaultConfigForSplashIfNoConfigExist can seed a default "AdConfig" entry when none is
 * stored.
 */
package com.veldaro.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.veldaro.sdk.ad.d.AdManager;
import com.veldaro.sdk.ad.d.ReflectUtils;
import com.veldaro.sdk.ad.d.SdkAvailability;
import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.APFuncModule;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.mob4399.adunion.AdUnionSDK;
import com.mob4399.adunion.listener.OnAuInitListener;

import io.presage.Presage;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Ad module, initiates the third party ad sdks once the config is fetched.
 */

public class APAD extends APFuncModule {

    private static final String    TAG              = "APAD";
    /**
     * Holds the one live module; every init call replaces it.
     */
    private static APAD       instance         = null;
    /**
     * Starts as true and changes only through the static setter. Because it is static, it keeps
     * its value across init calls.
     */
    private static boolean    isMobileNetworkDirectlyDownload = true;

    /**
     * Private, so instances are created only inside init.
     */
    private APAD(Context context, String appId, String appKey) {
        super(context, appId, appKey, true);
    }

    @Override
    protected void activityOnResume(Activity activity) {
    }

    @Override
    protected void activityOnPause(Activity activity) {
    }

    /**
     * Fallback config JSON with a "<slotID>" placeholder in two places. It enables splash and
     * interstitial, disables banner and incentivized, and maps the slot to a splash mediation
     * entry with native weight 10 and orientation 0.
     */
    public static final String DEFAULT_AD_CONFIG = "{\"ad\":1,\"ad_config\":{\"ad_banner\":0,\"ad_banner_refresh_interval\":45,\"ad_splash\":1,\"ad_splash_wait_time\":3,\"ad_splash_show_time\":5,\"ad_interstitial\":1,\"ad_incentivized\":0,\"ad_request_timeout\":45,\"ad_retry_interval\":5,\"ad_retry_count\":3},\"ad_native_config\":{\"ad_native_reqapi\":\"api_1001\",\"ad_native_lpwv\":\"wv_1001\",\"ad_native_valid_landing_url_scheme\":[\"http\",\"https\",\"about\"]},\"ad_mediation_config\":{\"ad_slots\":{\"<slotID>\":{\"ad_type\":\"splash\",\"ad_mediation\":{\"native_placementid\":\"<slotID>\",\"native_weight\":10,\"splash_orientation\":0}}}}}";

    /**
     * Requires APCore to already hold an app ID and key, otherwise it throws. If AdManager already
     * has config, nothing is written, so this method leaves an existing config untouched.
     */
    public static void useDefaultConfigForSplashIfNoConfigExist(Context context, String slotKey) {
        AdManager adManager = AdManager.getInstance(context);
        if (APCore.getAppID() == null || APCore.getAppKey() == null) {
            throw new RuntimeException("must do init first before useing this method");
        }
        if (!adManager.isNotEmpty()) {
            JSONObject jsonData = null;

            // String.replace substitutes every occurrence. For example, slotKey "S1" makes both
            // the ad_slots key and native_placementid "S1".
            String defaultConfig = DEFAULT_AD_CONFIG.replace("<slotID>", slotKey);
            // If the substituted text fails to parse, for instance because slotKey contains a
            // quote character, the exception is ignored and jsonData stays null. That null is what
            // gets passed to saveModuleConfig.
            try {
                jsonData = new JSONObject(defaultConfig);
            } catch (JSONException ignore) {
            }

            // Saved under the same "AdConfig" type that getModuleConfigType returns, with the
            // extra label "default_ad_config_for_splash".
            CoreUtils.saveModuleConfig(context, "AdConfig",
                    jsonData, "default_ad_config_for_splash");
        }
    }

    /**
     * True once AdManager holds any ad config, whether fetched or the default saved above. It says
     * nothing about whether a vendor SDK actually started.
     */
    public static boolean hasSDKEverInitedSuccess(Context context) {
        AdManager adManager = AdManager.getInstance(context);

        return adManager.isNotEmpty();
    }

    public static boolean getIsMobileNetworkDirectlyDownload() {
        return isMobileNetworkDirectlyDownload;
    }

    public static void setIsMobileNetworkDirectlyDownload(boolean isMobileNetworkDirectlyDownload) {
        APAD.isMobileNetworkDirectlyDownload = isMobileNetworkDirectlyDownload;
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     * @param appId   应用ID
     * @param appKey  应用Key
     */
    public static synchronized void init(Context context, String appId, String appKey) {
        // The method is synchronized on the class, so two concurrent callers cannot interleave
        // here. The old module is destroyed before the new one is built, which leaves at most one
        // live APAD.
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        instance = new APAD(context, appId, appKey);

        Log.i(TAG, "init: ***************************");
        // Logs the app ID and channel ID; the app key is not written to the log.
        Log.i(TAG, "init: appID: " + appId + ", channelID: " + APCore.getChannelID(context));
        Log.i(TAG, "init: ***************************");
    }

    /**
     * Called from stuffAfterConfigFetched. The vendor blocks run in a fixed order, and each starts
     * its SDK only when the SDK is detected and its ID is non-null. An empty-string ID still
     * passes that null check. Only the final block has its own try/catch, so an exception thrown
     * by an earlier block ends the method before the later vendors are reached.
     */
    private void initThirdPartySdks() {
        LogUtils.v(TAG, "third party sdk init...");

        AdManager adManager = AdManager.getInstance(APCore.getContext());
        // Without stored config, every vendor is skipped and only the else branch logs.
        if (adManager.isNotEmpty()) {

            LogUtils.i(TAG, "init tcash if tcash sdk is added and ids are configed.");
            adManager = AdManager.getInstance(APCore.getContext());
            // IDs are read through static AdManager getters, so the re-fetched adManager
            // references do not affect them.
            String tCashID = AdManager.getTCashID();

            if (SdkAvailability.isTCashSdkExist() && tCashID != null) {
                LogUtils.i(TAG, "tcash sdk exist and tCashID in config file is not null, do init with appID: " + tCashID);
                // This SDK is started through a direct Presage call rather than through
                // reflection.
                Presage.getInstance().start(tCashID, APCore.getContext());
            } else {
                LogUtils.i(TAG, "tcash sdk do no exist or tCashID in config file is null, skip tCash SDK init.");
            }

            LogUtils.i(TAG, "init vivo sdk");
            adManager = AdManager.getInstance(APCore.getContext());
            String vivoAppID = AdManager.getVivoAppID();
            if (SdkAvailability.isVivoSdkExist() && vivoAppID != null) {
                LogUtils.i(TAG, "vivo sdk exist and appID is not null, ok, do init stuff, go ahead.");
                // The class name is passed in encoded form and resolved by ReflectUtils. The
                // manager instance comes from its static getInstance and is then initialised with
                // the context and app ID.
                Class<?> vivoAdClass = ReflectUtils.findClass("Y29tLnZpdm8ubW9iaWxlYWQubWFuYWdlci5WaXZvQWRNYW5hZ2Vy");
                Method vivoGetInstanceMethod = ReflectUtils.getMethod(vivoAdClass, "getInstance");
                Object vivoAdInstance = ReflectUtils.invokeMethod(vivoAdClass, vivoGetInstanceMethod);

                Method vivoInitMethod = ReflectUtils.getMethod(vivoAdClass, "init", Context.class, String.class);
                ReflectUtils.invokeMethod(vivoAdInstance, vivoInitMethod, APCore.getContext(), vivoAppID);
            } else {
                LogUtils.i(TAG, "vivo sdk do not exist or appID is null, skip init.");
            }

            LogUtils.i(TAG, "init xiaomi sdk");
            adManager = AdManager.getInstance(APCore.getContext());
            String xiaomiAppID = AdManager.getXiaomiAppID();
            if (SdkAvailability.isXiaomiSdkExist(APCore.getContext()) && xiaomiAppID != null) {
                LogUtils.i(TAG, "xiaomi sdk exist and appID is not null, do init.");
                Class<?> mimoSdkClass = ReflectUtils.findClass("Y29tLm1pdWkuemV1cy5taW1vLnNkay5NaW1vU2Rr");
                // The listener interface is looked up as well because it is part of the
                // five-argument init signature.
                Class<?> iMimoSdkListenerClass = ReflectUtils.findClass("Y29tLm1pdWkuemV1cy5taW1vLnNkay5hcGkuSU1pbW9TZGtMaXN0ZW5lcg==");

                Method xiaomiInitMethod = ReflectUtils.getMethod(mimoSdkClass, "init", Context.class, String.class, String.class, String.class, iMimoSdkListenerClass);
                // Proxy for the listener interface: the success and failure callbacks are logged
                // and any other method does nothing. Every call returns null, which a Java proxy
                // accepts only for void or object return types.
                Object xiaomiInvocation = ReflectUtils.createProxy(iMimoSdkListenerClass, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
                        switch (method.getName()) {
                            case "onSdkInitSuccess":
                                LogUtils.i(TAG, "xiaomi sdk init success");
                                break;
                            case "onSdkInitFailed":
                                LogUtils.i(TAG, "xiaomi sdk init failed.");
                                break;
                        }

                        return null;
                    }
                });

                // init is invoked on the class itself, with the context, the app ID, two literal
                // strings and the listener proxy.
                ReflectUtils.invokeMethod(mimoSdkClass, xiaomiInitMethod, APCore.getContext(), xiaomiAppID, "fake_app_key", "fake_app_token", xiaomiInvocation);
            } else {
                LogUtils.i(TAG, "xiaomi sdk do not exist or appID is null, skip init.");
            }


            LogUtils.i(TAG, "init oppo sdk");
            adManager = AdManager.getInstance(APCore.getContext());
            String oppoAppID = AdManager.getOppoAppID();
            // Both inputs to the decision are logged before the check, so a skipped init can be
            // traced from the log.
            LogUtils.i(TAG, "oppo sdk exist? " + SdkAvailability.isOppoSdkExist());
            LogUtils.i(TAG, "oppoAppID: " + oppoAppID);
            if (SdkAvailability.isOppoSdkExist() && oppoAppID != null) {

                LogUtils.i(TAG, "oppo sdk exist and oppo appid is not null, init with appID: " + oppoAppID);
                Class<?> mobAdManagerClass = ReflectUtils.findClass("Y29tLm9wcG8ubW9iYWQuYXBpLk1vYkFkTWFuYWdlcg==");
                Method getInstanceMethod = ReflectUtils.getMethod(mobAdManagerClass, "getInstance");
                Object ins = ReflectUtils.invokeMethod(mobAdManagerClass, getInstanceMethod);
                // init is looked up on the runtime class of the returned instance, not on the
                // class resolved above.
                Method initMethod = ReflectUtils.getMethod(ins.getClass(), "init", Context.class, String.class);

                ReflectUtils.invokeMethod(ins, initMethod, APCore.getContext(), oppoAppID);

            } else {
                LogUtils.i(TAG, "oppo sdk do not exist or oppo appID is null, skip init.,");
            }

            LogUtils.i(TAG, "init admob sdk");
            adManager = AdManager.getInstance(APCore.getContext());
            String admobAppId = AdManager.getAdmobAppID();
            boolean admobSdkExist = SdkAvailability.isAdmobSdkExist();
            if (admobSdkExist && (admobAppId != null)) {
                LogUtils.i(TAG, "admob sdk exist and appID is not null, do init stuff.");
                Class<?> mobileAdClass = ReflectUtils.findClass("Y29tLmdvb2dsZS5hbmRyb2lkLmdtcy5hZHMuTW9iaWxlQWRz");
                Method initializeMethod = ReflectUtils.getMethod(mobileAdClass, "initialize", Context.class, String.class);
                // initialize is invoked on the class with the context and the app ID.
                ReflectUtils.invokeMethod(mobileAdClass, initializeMethod, APCore.getContext(), admobAppId);
            }

            // 4399 ad sdk init.
            init4399Sdk();

            // 百度读酷广告sdk
            LogUtils.i(TAG, "init baidu duoku ad sdk...");
            // This block needs no configured ID, only the detected SDK. It is the one block
            // wrapped in try/catch: a reflective failure is printed and logged, and
            // initThirdPartySdks still returns normally.
            if (SdkAvailability.isDuokuSdkExist()) {
                LogUtils.i(TAG, "baidu duoku sdk exist, do init...");

                try {
                    Class<?> duoKuSDKClass = ReflectUtils.findClass("com.duoku.alone.ssp.DuoKuAdSDK");
                    Method getInstanceMethod = ReflectUtils.getMethod(duoKuSDKClass, "getInstance");
                    Object ins = ReflectUtils.invokeMethod(duoKuSDKClass, getInstanceMethod);

                    Class<?> iInitListenerCLass =  ReflectUtils.findClass("com.duoku.alone.ssp.listener.InitListener");

                    // init takes an Activity, and the call below passes whatever
                    // APCore.getActivity returns when the config arrives.
                    Method initMethod = ReflectUtils.getMethod(duoKuSDKClass, "init", Activity.class, iInitListenerCLass);

                    Object initListenerIns = ReflectUtils.createProxy(iInitListenerCLass, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
                            // Every callback on this proxy reads arguments[0] as a code and
                            // arguments[1] as a description. A callback with fewer than two
                            // arguments would throw inside the proxy.
                            LogUtils.i(TAG, "baidu duoku ad sdk init result: code: " + arguments[0] + ", desc: " + arguments[1]);

                            return null;
                        }
                    });

                    ReflectUtils.invokeMethod(ins, initMethod, APCore.getActivity(),  initListenerIns);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i(TAG, "initiating baidu ad sdk cansued an error: " + e.getMessage());
                }
            }

        } else {
            LogUtils.v(TAG, "ad config no exist, skip init third party sdk.");
        }

    }

    /**
     * Runs the same detection, lookup and proxy-based init as the final block of
     * initThirdPartySdks, as a standalone step with its own error handling.
     */
    private void initBaiduDuokuSdk() {
        LogUtils.i(TAG, "init baidu duoku ad sdk...");
        if (SdkAvailability.isDuokuSdkExist()) {
            LogUtils.i(TAG, "baidu duoku sdk exist, do init...");

            try {
                Class<?> duoKuSDKClass = ReflectUtils.findClass("com.duoku.alone.ssp.DuoKuAdSDK");
                Method getInstanceMethod = ReflectUtils.getMethod(duoKuSDKClass, "getInstance");
                Object ins = ReflectUtils.invokeMethod(duoKuSDKClass, getInstanceMethod);

                Class<?> iInitListenerCLass =  ReflectUtils.findClass("com.duoku.alone.ssp.listener.InitListener");

                Method initMethod = ReflectUtils.getMethod(duoKuSDKClass, "init", Activity.class, iInitListenerCLass);

                Object initListenerIns = ReflectUtils.createProxy(iInitListenerCLass, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
                        LogUtils.i(TAG, "baidu duoku ad sdk init result: code: " + arguments[0] + ", desc: " + arguments[1]);

                        return null;
                    }
                });

                ReflectUtils.invokeMethod(ins, initMethod, APCore.getActivity(),  initListenerIns);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "initiating baidu ad sdk cansued an error: " + e.getMessage());
            }
        }
    }

    /**
     * Reached from stuffInConstructor and again from initThirdPartySdks, so with stored config it
     * can run twice. The listener passed in is an empty anonymous OnAuInitListener.
     */
    private void init4399Sdk() {
        LogUtils.i(TAG, "init 4399 ad sdk...");
        AdManager adManager = AdManager.getInstance(APCore.getContext());
        String _4399AppId = AdManager.get4399AppID();

        // A null ID, meaning no 4399 ID is configured, skips init even when the SDK is detected.
        if (SdkAvailability.is4399SdkExist() && (_4399AppId != null)) {
            LogUtils.i(TAG, "4399 sdk exist and appID is not null, do init...");
            AdUnionSDK.init(APCore.getContext(), _4399AppId, new OnAuInitListener() {
            });
        }
    }

    /**
     * Standalone form of the initialize step in initThirdPartySdks. It is static because it uses
     * only APCore and AdManager state, not the instance.
     */
    private static void initAdmobSdk() {
        LogUtils.i(TAG, "init admob sdk");
        AdManager adManager = AdManager.getInstance(APCore.getContext());
        String admobAppId = AdManager.getAdmobAppID();
        boolean admobSdkExist = SdkAvailability.isAdmobSdkExist();
        if (admobSdkExist && (admobAppId != null)) {
            LogUtils.i(TAG, "admob sdk exist and appID is not null, do init stuff.");
            Class<?> mobileAdClass = ReflectUtils.findClass("Y29tLmdvb2dsZS5hbmRyb2lkLmdtcy5hZHMuTW9iaWxlQWRz");
            Method initializeMethod = ReflectUtils.getMethod(mobileAdClass, "initialize", Context.class, String.class);
            ReflectUtils.invokeMethod(mobileAdClass, initializeMethod, APCore.getContext(), admobAppId);
        }
    }

    /**
     * Standalone form of the proxy-based init in initThirdPartySdks; the same literal strings and
     * logging-only listener are used.
     */
    private void initXiaomiSdk() {
        LogUtils.i(TAG, "init xiaomi sdk");
        AdManager adManager = AdManager.getInstance(APCore.getContext());
        String xiaomiAppID = AdManager.getXiaomiAppID();
        if (SdkAvailability.isXiaomiSdkExist(APCore.getContext()) && xiaomiAppID != null) {
            LogUtils.i(TAG, "xiaomi sdk exist and appID is not null, do init.");
            Class<?> mimoSdkClass = ReflectUtils.findClass("Y29tLm1pdWkuemV1cy5taW1vLnNkay5NaW1vU2Rr");
            Class<?> iMimoSdkListenerClass = ReflectUtils.findClass("Y29tLm1pdWkuemV1cy5taW1vLnNkay5hcGkuSU1pbW9TZGtMaXN0ZW5lcg==");

            Method xiaomiInitMethod = ReflectUtils.getMethod(mimoSdkClass, "init", Context.class, String.class, String.class, String.class, iMimoSdkListenerClass);
            // Only the two callbacks are logged, and null is returned for every method, as in the
            // inline version.
            Object xiaomiInvocation = ReflectUtils.createProxy(iMimoSdkListenerClass, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
                    switch (method.getName()) {
                        case "onSdkInitSuccess":
                            LogUtils.i(TAG, "xiaomi sdk init success");
                            break;
                        case "onSdkInitFailed":
                            LogUtils.i(TAG, "xiaomi sdk init failed.");
                            break;
                    }

                    return null;
                }
            });

            ReflectUtils.invokeMethod(mimoSdkClass, xiaomiInitMethod, APCore.getContext(), xiaomiAppID, "fake_app_key", "fake_app_token", xiaomiInvocation);
        } else {
            LogUtils.i(TAG, "xiaomi sdk do not exist or appID is null, skip init.");
        }
    }

    /**
     * Standalone form of the getInstance-then-init sequence in initThirdPartySdks.
     */
    private static void initVivoSdk() {
        LogUtils.i(TAG, "init vivo sdk");
        AdManager adManager = AdManager.getInstance(APCore.getContext());
        String vivoAppID = AdManager.getVivoAppID();
        if (SdkAvailability.isVivoSdkExist() && vivoAppID != null) {
            LogUtils.i(TAG, "vivo sdk exist and appID is not null, ok, do init stuff, go ahead.");
            Class<?> vivoAdClass = ReflectUtils.findClass("Y29tLnZpdm8ubW9iaWxlYWQubWFuYWdlci5WaXZvQWRNYW5hZ2Vy");
            Method vivoGetInstanceMethod = ReflectUtils.getMethod(vivoAdClass, "getInstance");
            Object vivoAdInstance = ReflectUtils.invokeMethod(vivoAdClass, vivoGetInstanceMethod);

            Method vivoInitMethod = ReflectUtils.getMethod(vivoAdClass, "init", Context.class, String.class);
            ReflectUtils.invokeMethod(vivoAdInstance, vivoInitMethod, APCore.getContext(), vivoAppID);
        } else {
            LogUtils.i(TAG, "vivo sdk do not exist or appID is null, skip init.");
        }
    }

    /**
     * Standalone form of the inline step. Here too, init is resolved on the runtime class of the
     * object that getInstance returns.
     */
    private static void initOppoSdk() {
        LogUtils.i(TAG, "init oppo sdk");
        AdManager adManager = AdManager.getInstance(APCore.getContext());
        String oppoAppID = AdManager.getOppoAppID();
        LogUtils.i(TAG, "oppo sdk exist? " + SdkAvailability.isOppoSdkExist());
        LogUtils.i(TAG, "oppoAppID: " + oppoAppID);
        if (SdkAvailability.isOppoSdkExist() && oppoAppID != null) {

            LogUtils.i(TAG, "oppo sdk exist and oppo appid is not null, init with appID: " + oppoAppID);
            Class<?> mobAdManagerClass = ReflectUtils.findClass("Y29tLm9wcG8ubW9iYWQuYXBpLk1vYkFkTWFuYWdlcg==");
            Method getInstanceMethod = ReflectUtils.getMethod(mobAdManagerClass, "getInstance");
            Object ins = ReflectUtils.invokeMethod(mobAdManagerClass, getInstanceMethod);
            Method initMethod = ReflectUtils.getMethod(ins.getClass(), "init", Context.class, String.class);

            ReflectUtils.invokeMethod(ins, initMethod, APCore.getContext(), oppoAppID);

        } else {
            LogUtils.i(TAG, "oppo sdk do not exist or oppo appID is null, skip init.,");
        }
    }

    /**
     * Standalone form of the direct Presage start in initThirdPartySdks; it is skipped when the ID
     * is null.
     */
    private static void initTcashSdk() {
        LogUtils.i(TAG, "init tcash if tcash sdk is added and ids are configed.");
        AdManager adManager = AdManager.getInstance(APCore.getContext());
        String tCashID = AdManager.getTCashID();
        if (SdkAvailability.isTCashSdkExist() && tCashID != null) {
            LogUtils.i(TAG, "tcash sdk exist and tCashID in config file is not null, do init with appID: " + tCashID);
            Presage.getInstance().start(tCashID, APCore.getContext());
        } else {
            LogUtils.i(TAG, "tcash sdk do no exist or tCashID in config file is null, skip tCash SDK init.");
        }
    }

    /**
     * 特殊实现操作 比如动态加载/注册全局活动监听器等。
     */
    @Override
    public void stuffInConstructor() {
        // Uses whatever 4399 ID AdManager holds at this point. If none is stored yet, nothing
        // starts here, and initThirdPartySdks tries again once config exists.
        init4399Sdk();
    }

    /**
     * 在获取到模块配置、功能权限、资费配置信息后最后执行的操作  如果需要初始化第三方SDK  则在该方法中进行。
     */
    @Override
    public void stuffAfterConfigFetched() {
        // All vendor startup after the config fetch goes through this single call.
        initThirdPartySdks();
    }

    /**
     * 这个模块所需要的配置子类型 只能是公共配置类型所定义的。
     *
     * @return configType
     */
    @Override
    public String getModuleConfigType() {
        // 对应未小写下划线的配置类型 参控公用配置 AdConfig
        return "AdConfig";
    }
}

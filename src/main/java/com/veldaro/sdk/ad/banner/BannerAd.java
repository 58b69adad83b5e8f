/*
 * Loads candidate banner ads from several ad networks and shows one at a time inside a container
 * the caller supplies, swapping it on a timer. showIn inflates a fixed 300x50 dp holder into that
 * container and starts the base-class load. loadPlatformAd then creates each network's ad, mostly
 * through reflection, and reports success, failure and clicks back to APBaseAD as AdPlatform
 * records stamped with the request time. When a load completes, the wrapped load listener calls
 * showChosenBanner. That method replaces the visible banner with the platform returned by
 * getChosenPlatform and posts a delayed handler message that repeats the cycle. Container
 * visibility and onPause/onResume decide whether a show runs now or is held in showPending until
 * showAd or onResume, and destroy releases every pooled and shown ad and recycles the background
 * bitmaps.
 */
package com.veldaro.sdk.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldaro.sdk.ad.APAD;
import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.R;
import com.veldaro.sdk.ad.banner.vivo.VivoAd;
import com.veldaro.sdk.ad.utils.AdManager;
import com.veldaro.sdk.ad.utils.BitmapLoader;
import com.veldaro.sdk.ad.utils.DisplayUtils;
import com.veldaro.sdk.ad.utils.ReflectUtils;
import com.veldaro.sdk.ad.listener.AdListenerGroup;
import com.veldaro.sdk.ad.listener.AdLoadListener;
import com.veldaro.sdk.ad.platform.nativead.AppicNativeAd;
import com.veldaro.sdk.ad.platform.nativead.BaseNativeAd;
import com.veldaro.sdk.ad.platform.nativead.GdtNativeAd;
import com.veldaro.sdk.ad.platform.nativead.InMobiNativeAd;
import com.veldaro.sdk.ad.platform.nativead.NativeAdListener;
import com.veldaro.sdk.ad.platform.nativead.ReflectiveTTNativeAd;
import com.veldaro.sdk.ad.platform.nativead.ZkNativeAd;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Its fields are shared between the view-building code and the network callbacks. bannerHolder
 * stays null until showIn runs, and both the vivo branch of loadPlatformAd and showChosenBanner
 * write child views into it.
 */
public class BannerAd extends APBaseAD {

    /**
     * bannerHolder is the inflated layout that owns the ad views, and bannerContainer is the
     * caller's view group. A non-null bannerContainer also marks that showIn has already run,
     * which is how a second showIn call is turned away.
     */
    private ViewGroup bannerHolder;
    private ViewGroup bannerContainer;

    /**
     * Each holds the most recent ad created for its network; every new request of that kind
     * overwrites the field. They are typed Object, so each use casts back to InMobiNativeAd or
     * VivoAd.
     */
    private Object inmobiNativeAd;
    private Object vivoAd;

    /**
     * The ad currently on screen. It is taken out of the loaded pool when shown, and it is
     * destroyed when the next banner replaces it or when destroy runs.
     */
    private AdPlatform chosenAd;

    /**
     * Seconds between automatic banner swaps, read from AdManager in the constructor and again on
     * every resetAndReload. The handler delay is this value times 1000, so 30 gives a 30000 ms
     * wait.
     */
    private int refreshSeconds;

    /**
     * Color values are hex digits without the leading '#'. They and the optional background URL
     * are read from the slot config in the constructor, and backgroundBitmap is filled in
     * asynchronously once that URL finishes downloading.
     */
    private String titleColorHex;
    private String descColorHex;
    private String backgroundUrl;
    private Bitmap backgroundBitmap;

    // cache drawable background bitmap.
    private Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Names of the bundled background images, resolved to resource IDs by name at runtime whenever
     * no downloaded background is available.
     */
    private static final String[] BANNER_DRAWABLES = {
            "appic_ad_banner1", "appic_ad_banner2", "appic_ad_banner3",
            "appic_ad_banner4", "appic_ad_banner5"
    };
    /**
     * Static, so every banner instance shares one generator seeded with the time the class was
     * loaded.
     */
    private static Random random = new Random(System.currentTimeMillis());

    private static final String TAG = "APBanner";



    /**
     * Returns white when no color is configured or the value can't be parsed. Otherwise it
     * prefixes '#' and parses, so "FF0000" becomes "#FF0000" (opaque red), and an eight-digit
     * value such as "80000000" carries an alpha channel.
     */
    private int getTitleColor() {
        int titleColor = Color.WHITE;
        if (this.titleColorHex == null || this.titleColorHex.equals("")) {
            return titleColor;
        }

        // Color.parseColor throws on malformed input; swallowing the exception keeps the white
        // default rather than failing the banner build.
        try {
            titleColor = Color.parseColor("#" + this.titleColorHex);
        } catch (Exception e) {

        }
        return titleColor;
    }

    /**
     * Follows the same rules as getTitleColor, for the description text: white when the value is
     * missing, empty or unparseable.
     */
    private int getDescColor() {
        int descColor = Color.WHITE;
        if (this.descColorHex == null || this.descColorHex.equals("")) {
            return descColor;
        }

        try {
            descColor = Color.parseColor("#" + this.descColorHex);
        } catch (Exception e) {

        }
        return descColor;
    }


    /**
     * Rebinding the activity and rereading the refresh interval before the base reload lets a
     * changed config take effect on each cycle. This also runs after every load failure, because
     * the constructor's listener calls it from onFailed.
     */
    @Override
    public final void resetAndReload() {
        AdManager.bindActivity(relyActivity);
        refreshSeconds = AdManager.getBannerRefreshSeconds();
        super.resetAndReload();
    }

    /**
     * Lists the nine network names that loadPlatformAd has branches for. A name outside this set
     * falls to that method's default branch and is reported as a failed load.
     */
    @Override
    public final List<String> getDefaultPlatforms() {
        return Arrays.asList(
                "gdt",
                "tt",
                "gdt_native",
                "tt_native",
                "veldaro",
                "inmobi_native",
                "inmobi",
                "zk_native",
                "vivo"
        );
    }

    @Override
    public void show2() {
        showAd();
    }

    /**
     * Makes the container visible, and if an earlier show was deferred because the container was
     * hidden, triggers an immediate swap. It does nothing before showIn has set a container.
     */
    @Override
    public final void showAd() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);

            if (showPending) {
                sendRefreshMessage();
            }
        }
    }

    /**
     * Clears any scheduled swap and posts one for right now, so the deferred banner appears at
     * once and the next swap is timed from this show. Nothing is posted after onDestroy, because
     * onDestroy nulls the handler.
     */
    private void sendRefreshMessage() {
        LogUtils.i(TAG, "bannerContainer is showed up or activity is resumed, " +
                "and last banner ad show request was failed due to container is hide or activity is paused, send a refresh msg immediately.");
        if (handler != null) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * A downloaded background takes priority. Otherwise one of the five bundled images is picked
     * at random and decoded at most once per name, then served from bitmapCache. Whatever
     * decodeResource returns is cached, even null, and the callers skip setting a background when
     * they get null.
     */
    private Bitmap getBackgroundBitmap() {
        Bitmap bitmap;
        if (backgroundBitmap != null) {
            bitmap = backgroundBitmap;
        } else {
            int index = random.nextInt(BANNER_DRAWABLES.length);
            String drawableName = BANNER_DRAWABLES[index];

            if (bitmapCache.containsKey(drawableName)) {
                bitmap = bitmapCache.get(drawableName);
            } else {
                // getIdentifier looks the name up in the host app's package, so these drawables
                // must be present in the merged app resources.
                int resId = relyActivity.getResources().getIdentifier(drawableName, "drawable", relyActivity.getPackageName());
                bitmap = BitmapFactory.decodeResource(relyActivity.getResources(), resId);
                bitmapCache.put(drawableName, bitmap);
            }
        }

        return bitmap;
    }



    // ----------------- show on container ------------------

    public void showIn(ViewGroup bannerContainer) {
        // The container must not be null. A second call while a container is already set only logs
        // and returns, so one instance drives exactly one container.
        if (bannerContainer == null) {
            throw new RuntimeException("bannerContainer must not be null.");
        }
        if (this.bannerContainer != null) {
            Log.e(TAG, "banner is loading.");
            return;
        }

        this.bannerContainer = bannerContainer;
        // The holder is inflated with no root and then added with an explicit size: 300x50 dp,
        // converted to pixels for the device density by DisplayUtils.
        this.bannerHolder = (ViewGroup) relyActivity.getLayoutInflater().inflate(R.layout.veldaro_banner_container, null);
        // Clearing the container first drops any views the caller left in it, so the holder is its
        // only child.
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerHolder,
                DisplayUtils.dpToPx(relyActivity, 300.0F),
                DisplayUtils.dpToPx(relyActivity, 50.0F));

        // Starts the base-class load. Results arrive through the loadPlatformAd callbacks, and
        // once a load completes, the constructor's listener shows the first banner because
        // showImmediately starts true.
        loadAd();
    }


    /**
     * Releases the network object behind one AdPlatform, chosen by its name. It is static, so it
     * works only from the record. The "inmobi" and "tt" cases release nothing here, and the other
     * named cases dereference platform.ad, so they need a record that carries a non-null ad.
     */
    private static void destroyAd(AdPlatform platform) {
        switch (platform.name) {
            case "gdt":
                // destroy gdt banner ad
                Method destroyMethod = ReflectUtils.getMethod(platform.ad.getClass(), "destroy");
                ReflectUtils.invoke(platform.ad, destroyMethod);
                break;
            case "gdt_native":
                BaseNativeAd gdtAd = (BaseNativeAd) platform.ad;
                gdtAd.onDestroy();
                break;
            case "inmobi":
                break;
            case "inmobi_native":
                BaseNativeAd inmobiAd = (BaseNativeAd) platform.ad;
                inmobiAd.onDestroy();
                break;
            case "tt":
                break;
            case "tt_native":
                BaseNativeAd ttAd = (BaseNativeAd) platform.ad;
                ttAd.onDestroy();
                break;
            case "vivo":
                // The vivo view was added to bannerHolder at load time, so it is detached from
                // whatever parent it has before the ad itself is destroyed.
                VivoAd vivoAd = (VivoAd) platform.ad;
                View adView = vivoAd.getView();
                if (adView != null && adView.getParent() != null) {
                    if (adView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                }
                vivoAd.destroy();
                break;
            case "veldaro":
                BaseNativeAd appicAd = (BaseNativeAd) platform.ad;
                appicAd.onDestroy();
                break;
            case "zk_native":
                BaseNativeAd zkAd = (BaseNativeAd) platform.ad;
                zkAd.onDestroy();
                break;
            default:
                break;
        }
    }

    /**
     * The base class is torn down first, then ads still in the loaded pool and the banner on
     * screen, whose view leaves the container before the bitmaps it draws are recycled.
     * Cached drawables are recycled and the cache is emptied so none is reused after recycling.
     */
    @Override
    public void destroy() {
        super.destroy();
        for (AdPlatform ap : loadedPlatforms) {
            destroyAd(ap);
        }
        if (chosenAd != null) {
            destroyAd(chosenAd);
            chosenAd = null;
        }
        if (bannerContainer != null) {
            bannerContainer.removeView(bannerHolder);
        }
        try {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } catch (Exception e) {

        }
        try {
            for (Bitmap bitmap : bitmapCache.values()) {
                // The isRecycled check skips bitmaps already recycled. A null entry left by a
                // failed decode is also skipped, and clearing the map afterwards stops
                // getBackgroundBitmap from serving a recycled bitmap.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Called when the host activity is destroyed. It cancels the pending swap and nulls the
     * handler, and the null checks in sendRefreshMessage and showChosenBanner depend on that to
     * stop any further scheduling.
     */
    @Override
    public final void onDestroy() {
        LogUtils.i(TAG, "relied on activity is destroyed, unregister lifecycle callbacks.");
        this.handler.removeMessages(0);
        this.handler = null;
    }

    /**
     * Starts one load on the named network. Each branch first copies adParams.weight and the
     * current requestTime into locals, so callbacks that arrive later still carry the request they
     * started under; the vivo branch compares that copy with the live requestTime. Success records
     * hold the loaded object, while failure and click records usually carry a null ad.
     */
    @Override
    public final void loadPlatformAd(String platform, AdParams adParams) {
        switch (platform) {
            case "gdt":
                int weight1 = adParams.weight;
                long requestId1 = this.requestTime;
                // create gdt banner ad.
                String bannerViewAdClass = "Y29tLnFxLmUuYWRzLmJhbm5lci5CYW5uZXJWaWV3";
                // Network classes are resolved with ReflectUtils.forName from the name strings
                // kept in these locals, so this class has no compile-time dependency on the
                // network SDK.
                Class<?> bannerViewClazz = ReflectUtils.forName(bannerViewAdClass);
                // create ADSize object.
                String adSizeClassPath = "Y29tLnFxLmUuYWRzLmJhbm5lci5BRFNpemU=";
                Class<?> adSizeClazz = ReflectUtils.forName(adSizeClassPath);
                // The banner size is a static constant read from the size class. It is passed to
                // the four-argument constructor along with the activity and the app and slot IDs.
                Object adSize = ReflectUtils.getStaticField(adSizeClazz, "BANNER");
                // init BannerView.
                Constructor<?> constructorGdt = ReflectUtils.getConstructor(bannerViewClazz,
                        Activity.class, adSizeClazz, String.class, String.class);
                Object gdtBannerAd = ReflectUtils.newInstanceWith(constructorGdt,
                        relyActivity, adSize, adParams.appId, adParams.slotId);
                // set down confirm policy.
                String confirmPolicyClassPath = "Y29tLnFxLmUuYWRzLmNmZy5Eb3duQVBQQ29uZmlybVBvbGljeQ==";
                Class<?> confirmPolicyClazz = ReflectUtils.forName(confirmPolicyClassPath);
                Object confirmPolicyNoConfirm = ReflectUtils.getStaticField(confirmPolicyClazz, "NOConfirm");
                Object confirmPolicyDefault = ReflectUtils.getStaticField(confirmPolicyClazz, "Default");
                Method setDownConfirmPilicyMethod = ReflectUtils.getMethod(gdtBannerAd.getClass(),
                        "setDownConfirmPilicy", confirmPolicyClazz);
                // The global mobile direct-download flag chooses between the two confirm-policy
                // constants read just above.
                if (APAD.getIsMobileNetworkDirectlyDownload()) {
                    ReflectUtils.invoke(gdtBannerAd, setDownConfirmPilicyMethod, confirmPolicyNoConfirm);
                } else {
                    ReflectUtils.invoke(gdtBannerAd, setDownConfirmPilicyMethod, confirmPolicyDefault);
                }

                // set listener.
                String adListenerClassPath = "Y29tLnFxLmUuYWRzLmJhbm5lci5CYW5uZXJBRExpc3RlbmVy";
                Class<?> adListenerClazz = ReflectUtils.forName(adListenerClassPath);
                Method setAdListenerMethod = ReflectUtils.getMethod(gdtBannerAd.getClass(), "setADListener", adListenerClazz);
                // A dynamic proxy implements the listener interface by switching on the method
                // name. Any method not named here does nothing and returns null.
                Object adListenerProxy = ReflectUtils.createProxy(adListenerClazz, new InvocationHandler() {

                    // Ignores a second receive callback from the same view, so each GDT request
                    // adds at most one AdPlatform to the pool.
                    private boolean received = false;

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String methodName = method.getName();
                        switch (methodName) {
                            case "onADReceiv":
                                if (!received) {
                                    received = true;
                                    AdPlatform ap = new AdPlatform(weight1, "gdt", gdtBannerAd, requestId1, adParams);
                                    onPlatformLoadSuccess(ap);
                                }
                                break;
                            case "onNoAD":
                                AdPlatform ap = new AdPlatform(weight1, "gdt", null, requestId1, adParams);
                                // The failure message comes from calling getErrorMsg on the first
                                // callback argument.
                                String obj = ReflectUtils.invokeOnArrayElement(args, 0, "getErrorMsg");
                                onPlatformLoadFailed(ap, obj);
                                break;
                            case "onADClicked":
                                // Reuses the ap variable declared in the previous case; this is
                                // legal because all cases of a switch share one scope.
                                ap = new AdPlatform(weight1, "gdt", null, requestId1, adParams);
                                onAdClicked(ap);
                                break;
                            default:
                                break;
                        }
                        return null;
                    }
                });
                ReflectUtils.invoke(gdtBannerAd, setAdListenerMethod, adListenerProxy);

                // call 'setRefresh' with 0.
                Method setRefreshMethod = ReflectUtils.getMethod(bannerViewClazz, "setRefresh", int.class);
                // The network's own refresh interval is set to 0 before loading, while this class
                // schedules banner swaps itself through handler.
                ReflectUtils.invoke(gdtBannerAd, setRefreshMethod, 0);

                // load ad.
                Method loadAdMethod = ReflectUtils.getMethod(bannerViewClazz, "loadAD");
                ReflectUtils.invoke(gdtBannerAd, loadAdMethod);

                break;
            case "tt":
                int weight2 = adParams.weight;
                long requestId2 = this.requestTime;
                // create tt banner ad.

                // create TTAdManager instance.
                String factoryClassPath = "Y29tLmJ5dGVkYW5jZS5zZGsub3BlbmFkc2RrLlRUQWRNYW5hZ2VyRmFjdG9yeQ==";
                // The TT manager comes from a reflected static factory. It is configured with
                // download network types, app ID, app name and a permission request before an ad
                // slot is built and a banner is requested from the native loader.
                Class<?> factoryClazz = ReflectUtils.forName(factoryClassPath);
                Method getInstanceMethod = ReflectUtils.getMethod(factoryClazz, "getInstance", Context.class);
                Object ttAdManager = ReflectUtils.invokeStatic(factoryClazz, getInstanceMethod, relyActivity);

                // set network types.
                String ttAdCsonsClassPath = "Y29tLmJ5dGVkYW5jZS5zZGsub3BlbmFkc2RrLlRUQWRDb25zdGFudA==";
                Class<?> ttAdConsClazz = ReflectUtils.forName(ttAdCsonsClassPath);
                Method setNetworkTypeMethod = ReflectUtils.getMethod(ttAdManager.getClass(), "setDirectDownloadNetworkType", int[].class);
                // With mobile direct download enabled, all four network-state constants are
                // allowed for direct downloads; otherwise only Wi-Fi is allowed.
                if (APAD.getIsMobileNetworkDirectlyDownload()) {
                    int n2g = ReflectUtils.getStaticInt(ttAdConsClazz, "NETWORK_STATE_2G");
                    int n3g = ReflectUtils.getStaticInt(ttAdConsClazz, "NETWORK_STATE_3G");
                    int n4g = ReflectUtils.getStaticInt(ttAdConsClazz, "NETWORK_STATE_4G");
                    int nwifi = ReflectUtils.getStaticInt(ttAdConsClazz, "NETWORK_STATE_WIFI");
                    int[] networkTypes = new int[]{n2g, n3g, n4g, nwifi};
                    ReflectUtils.invoke(ttAdManager, setNetworkTypeMethod, (Object) networkTypes);
                } else {
                    int nwifi = ReflectUtils.getStaticInt(ttAdConsClazz, "NETWORK_STATE_WIFI");
                    int[] networkTypes = new int[]{nwifi};
                    ReflectUtils.invoke(ttAdManager, setNetworkTypeMethod, (Object) networkTypes);
                }

                // set app id.
                Method setAppIdMethod = ReflectUtils.getMethod(ttAdManager.getClass(), "setAppId", String.class);
                ReflectUtils.invoke(ttAdManager, setAppIdMethod, adParams.appId);

                // set app name.
                Method setAppNameMethod = ReflectUtils.getMethod(ttAdManager.getClass(), "setName", String.class);
                // The app name passed to the manager is the host app's name, as read by CoreUtils
                // from the activity.
                ReflectUtils.invoke(ttAdManager, setAppNameMethod, CoreUtils.getAppName(relyActivity));

                // request permissions.
                Method requestPermissionIfNecessaryMethod = ReflectUtils.getMethod(ttAdManager.getClass(),
                        "requestPermissionIfNecessary", Context.class);
                ReflectUtils.invoke(ttAdManager, requestPermissionIfNecessaryMethod, relyActivity);

                // create AdSlot.
                String adSlotBuilderPath = "Y29tLmJ5dGVkYW5jZS5zZGsub3BlbmFkc2RrLkFkU2xvdCRCdWlsZGVy";
                Class<?> adSlotBuilderClazz = ReflectUtils.forName(adSlotBuilderPath);
                Constructor<?> adSlotBuilderConstructor = ReflectUtils.getConstructor(adSlotBuilderClazz);
                // Each builder setter returns the builder, so the result is reassigned before the
                // next call. The slot asks for one ad, a 640x100 accepted image size and deep-link
                // support.
                Object adSlotBuilder = ReflectUtils.newInstance(adSlotBuilderConstructor);
                Method setCodeIdMethod = ReflectUtils.getMethod(adSlotBuilderClazz, "setCodeId", String.class);
                adSlotBuilder = ReflectUtils.invoke(adSlotBuilder, setCodeIdMethod, adParams.slotId);
                Method setImageAcceptedSizeMethod = ReflectUtils.getMethod(adSlotBuilderClazz, "setImageAcceptedSize", int.class, int.class);
                adSlotBuilder = ReflectUtils.invoke(adSlotBuilder, setImageAcceptedSizeMethod, 640, 100);
                Method setSupportDeepLinkMethod = ReflectUtils.getMethod(adSlotBuilderClazz, "setSupportDeepLink", boolean.class);
                adSlotBuilder = ReflectUtils.invoke(adSlotBuilder, setSupportDeepLinkMethod, true);
                Method setAdCountMethod = ReflectUtils.getMethod(adSlotBuilderClazz, "setAdCount", int.class);
                adSlotBuilder = ReflectUtils.invoke(adSlotBuilder, setAdCountMethod, 1);
                Method buildMethod = ReflectUtils.getMethod(adSlotBuilderClazz, "build");
                Object adSlot = ReflectUtils.invoke(adSlotBuilder, buildMethod);

                // create tt native loader.
                Method createAdNativeMethod = ReflectUtils.getMethod(ttAdManager.getClass(), "createAdNative", Context.class);
                Object ttNativeLoader = ReflectUtils.invoke(ttAdManager, createAdNativeMethod, relyActivity);

                // load banner.
                String bannerListenerClassPath = "Y29tLmJ5dGVkYW5jZS5zZGsub3BlbmFkc2RrLlRUQWROYXRpdmUkQmFubmVyQWRMaXN0ZW5lcg==";
                Class<?> ttBannerListenerClazz = ReflectUtils.forName(bannerListenerClassPath);
                // loadBannerAd is looked up using the runtime class of the built slot and the
                // reflected listener interface.
                Method loadBannerAdMethod = ReflectUtils.getMethod(ttNativeLoader.getClass(), "loadBannerAd", adSlot.getClass(), ttBannerListenerClazz);
                ReflectUtils.invoke(ttNativeLoader, loadBannerAdMethod, adSlot, ReflectUtils.createProxy(ttBannerListenerClazz, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        switch (name) {
                            case "onBannerAdLoad":
                                // A null first argument is treated as no fill and reported as a
                                // failure, not a success.
                                if (args[0] != null) {
                                    // success.
                                    AdPlatform ap = new AdPlatform(weight2, "tt", args[0], requestId2, adParams);
                                    // Success is reported before the click listener is attached,
                                    // so the ad is already pooled by the time its interaction
                                    // listener is set.
                                    onPlatformLoadSuccess(ap);

                                    String adInteractionClassPath = "Y29tLmJ5dGVkYW5jZS5zZGsub3BlbmFkc2RrLlRUQmFubmVyQWQkQWRJbnRlcmFjdGlvbkxpc3RlbmVy";
                                    Class<?> ttBannerAdInteractionListenerClazz = ReflectUtils.forName(adInteractionClassPath);
                                    Method setBannerInteractionListenerMethod = ReflectUtils.getMethod(args[0].getClass(), "setBannerInteractionListener", ttBannerAdInteractionListenerClazz);
                                    // This inner proxy handles only onAdClicked; every other
                                    // interaction callback falls through and returns null.
                                    Object proxy2 = ReflectUtils.createProxy(ttBannerAdInteractionListenerClazz, new InvocationHandler() {
                                        @Override
                                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                            String name2 = method.getName();
                                            switch (name2){
                                                case "onAdClicked":
                                                    AdPlatform ap2 = new AdPlatform(weight2, "tt", null, requestId2, adParams);
                                                    onAdClicked(ap2);
                                                    break;
                                            }
                                            return null;
                                        }
                                    });
                                    ReflectUtils.invoke(args[0],setBannerInteractionListenerMethod,proxy2);
                                } else {
                                    // failure.
                                    AdPlatform ap = new AdPlatform(weight2, "tt", null, requestId2, adParams);
                                    onPlatformLoadFailed(ap, "no fill.");
                                }
                                break;
                            case "onError":
                                AdPlatform ap = new AdPlatform(weight2, "tt", null, requestId2, adParams);
                                // The second callback argument is cast to String and used as the
                                // failure message.
                                onPlatformLoadFailed(ap, (String) args[1]);
                                break;
                            default:
                                break;
                        }
                        return null;
                    }
                }));

                break;
            // Each native variant follows the same pattern. A wrapper is created for the banner ad
            // type with a NativeAdListener that maps onLoaded, onFailed and onClicked to the base
            // callbacks and onImpression to notifyImpression, leaving onShow and onDismiss empty.
            // The wrapper is then sized 300x50 and started.
            case "gdt_native":
                int weight3 = adParams.weight;
                long requestId3 = this.requestTime;
                GdtNativeAd gdtAd = new GdtNativeAd(relyActivity, AdType.AD_TYPE_BANNER, adParams, getSlotId(),
                        new NativeAdListener() {
                            @Override
                            public void onLoaded(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight3, "gdt_native", ad, requestId3, adParams);
                                onPlatformLoadSuccess(ap);
                            }

                            @Override
                            public void onFailed(BaseNativeAd ad, String message) {
                                AdPlatform ap = new AdPlatform(weight3, "gdt_native", null, requestId3, adParams);
                                onPlatformLoadFailed(ap, message);
                            }

                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onImpression() {
                                notifyImpression();
                            }

                            @Override
                            public void onClicked(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight3, "gdt_native", null, requestId3, adParams);
                                onAdClicked(ap);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                gdtAd.setSize(300, 50);
                gdtAd.startLoad();
                break;
            // The slot ID must parse as a non-zero long. Anything else, including a null or
            // non-numeric slot, fails at once and returns before the SDK is touched.
            case "inmobi":
                String slotId = adParams.slotId;
                String appId = adParams.appId;
                int weight4 = adParams.weight;
                long requestId4 = this.requestTime;
                long placementId = 0;
                try {
                    placementId = Long.parseLong(slotId);
                } catch (Exception e) {

                }
                if (placementId == 0) {
                    AdPlatform ap = new AdPlatform(weight4, "inmobi", null, requestId4, adParams);
                    onPlatformLoadFailed(ap, "no avaliable ad platform.");
                    return;
                }

                // init inmobi sdk.
                String inmobiSdkClassPath = "Y29tLmlubW9iaS5zZGsuSW5Nb2JpU2Rr";
                Class<?> inmobiSdkClazz = ReflectUtils.forName(inmobiSdkClassPath);
                Method initMethod = ReflectUtils.getMethod(inmobiSdkClazz, "init", Context.class, String.class);
                // The SDK is initialised with the app ID on every inmobi request, before the
                // banner object is constructed.
                ReflectUtils.invokeStatic(inmobiSdkClazz, initMethod, relyActivity, appId);

                // create inmobi banner ad.
                String inmobiBannerClassPath = "Y29tLmlubW9iaS5hZHMuSW5Nb2JpQmFubmVy";
                Class<?> inmobiBannerClazz = ReflectUtils.forName(inmobiBannerClassPath);
                Constructor<?> constructorInmobi = ReflectUtils.getConstructor(inmobiBannerClazz, Activity.class, long.class);
                Object inmobiBannerAd = ReflectUtils.newInstanceWith(constructorInmobi, relyActivity, placementId);

                // set animation type.
                String animationTypeClassPath = "Y29tLmlubW9iaS5hZHMuSW5Nb2JpQmFubmVyJEFuaW1hdGlvblR5cGU=";
                Class<?> animationClazz = ReflectUtils.forName(animationTypeClassPath);
                Method setAnimationTypeMethod = ReflectUtils.getMethod(inmobiBannerClazz, "setAnimationType", animationClazz);
                // Animation and the SDK's own auto refresh are turned off and the size is fixed at
                // 300x50, so the swap timing comes only from this class's handler.
                Object animationTypeOff = ReflectUtils.getStaticField(animationClazz, "ANIMATION_OFF");
                ReflectUtils.invoke(inmobiBannerAd, setAnimationTypeMethod, animationTypeOff);

                // set auto refresh.
                Method setEnableAutoRefreshMethod = ReflectUtils.getMethod(inmobiBannerClazz, "setEnableAutoRefresh", boolean.class);
                ReflectUtils.invoke(inmobiBannerAd, setEnableAutoRefreshMethod, false);

                // set banner size.
                Method setBannerSizeMethod = ReflectUtils.getMethod(inmobiBannerClazz, "setBannerSize", int.class, int.class);
                ReflectUtils.invoke(inmobiBannerAd, setBannerSizeMethod, 300, 50);

                // set ad listener.
                String bannerAdListenerClassPath = "Y29tLmlubW9iaS5hZHMuSW5Nb2JpQmFubmVyJEJhbm5lckFkTGlzdGVuZXI=";
                Class<?> bannerAdListenerClazz = ReflectUtils.forName(bannerAdListenerClassPath);
                Method setListenerMethod = ReflectUtils.getMethod(inmobiBannerClazz, "setListener", bannerAdListenerClazz);
                ReflectUtils.invoke(inmobiBannerAd, setListenerMethod, ReflectUtils.createProxy(bannerAdListenerClazz, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        switch (name) {
                            case "onAdLoadSucceeded":
                                // The first callback argument is the banner itself, which
                                // showChosenBanner later casts straight to View.
                                AdPlatform ap = new AdPlatform(weight4, "inmobi", args[0], requestId4, adParams);
                                onPlatformLoadSuccess(ap);
                                break;
                            // The failure message comes from calling getMessage on the second
                            // argument. ap here reuses the variable declared in the success case.
                            case "onAdLoadFailed": {
                                ap = new AdPlatform(weight4, "inmobi", null, requestId4, adParams);
                                String obj = ReflectUtils.invokeOnArrayElement(args, 1, "getMessage");
                                onPlatformLoadFailed(ap, obj);
                            }
                            break;
                            // Interaction callbacks from this network are counted as clicks.
                            case "onAdInteraction":
                                ap = new AdPlatform(weight4, "inmobi", null, requestId4, adParams);
                                onAdClicked(ap);
                                break;
                            default:
                                break;
                        }
                        return null;
                    }
                }));

                // start load.
                Method loadMethod = ReflectUtils.getMethod(inmobiBannerClazz, "load");
                ReflectUtils.invoke(inmobiBannerAd, loadMethod);

                break;
            case "inmobi_native":
                int weight5 = adParams.weight;
                long requestId5 = this.requestTime;
                // Stored in a field rather than a local, so the last InMobi native wrapper stays
                // referenced after this method returns.
                inmobiNativeAd = new InMobiNativeAd(relyActivity, AdType.AD_TYPE_BANNER, adParams, getSlotId(),
                        new NativeAdListener() {
                            @Override
                            public void onLoaded(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight5, "inmobi_native", ad, requestId5, adParams);
                                onPlatformLoadSuccess(ap);
                            }

                            @Override
                            public void onFailed(BaseNativeAd ad, String message) {
                                AdPlatform ap = new AdPlatform(weight5, "inmobi_native", null, requestId5, adParams);
                                onPlatformLoadFailed(ap, message);
                            }

                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onImpression() {
                                notifyImpression();
                            }

                            @Override
                            public void onClicked(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight5, "inmobi_native", null, requestId5, adParams);
                                onAdClicked(ap);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                ((InMobiNativeAd) inmobiNativeAd).setSize(300, 50);
                ((InMobiNativeAd) inmobiNativeAd).startLoad();
                break;
            case "tt_native":
                int weight6 = adParams.weight;
                long requestId6 = this.requestTime;
                ReflectiveTTNativeAd ttNativeAd = new ReflectiveTTNativeAd(relyActivity, AdType.AD_TYPE_BANNER, adParams, getSlotId(),
                        new NativeAdListener() {
                            @Override
                            public void onLoaded(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight6, "tt_native", ad, requestId6, adParams);
                                onPlatformLoadSuccess(ap);
                            }

                            @Override
                            public void onFailed(BaseNativeAd ad, String message) {
                                AdPlatform ap = new AdPlatform(weight6, "tt_native", null, requestId6, adParams);
                                onPlatformLoadFailed(ap, message);
                            }

                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onImpression() {
                                notifyImpression();
                            }

                            @Override
                            public void onClicked(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight6, "tt_native", null, requestId6, adParams);
                                onAdClicked(ap);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                // Icon mode is set before startLoad so the load sees it. buildTtView later uses
                // the first entry of the wrapper's bitmaps list as the icon.
                ttNativeAd.imageMode = ReflectiveTTNativeAd.ImageOrIconMode.ICON;
                ttNativeAd.setSize(300, 50);
                ttNativeAd.startLoad();
                break;
            case "veldaro":
                int weight7 = adParams.weight;
                long requestId7 = this.requestTime;
                AppicNativeAd appicNativeAd = new AppicNativeAd(relyActivity, AdType.AD_TYPE_BANNER, adParams, getSlotId(),
                        new NativeAdListener() {
                            @Override
                            public void onLoaded(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight7, "veldaro", ad, requestId7, adParams);
                                onPlatformLoadSuccess(ap);
                            }

                            @Override
                            public void onFailed(BaseNativeAd ad, String message) {
                                AdPlatform ap = new AdPlatform(weight7, "veldaro", null, requestId7, adParams);
                                onPlatformLoadFailed(ap, message);
                            }

                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onImpression() {
                                notifyImpression();
                            }

                            @Override
                            public void onClicked(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight7, "veldaro", null, requestId7, adParams);
                                onAdClicked(ap);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                appicNativeAd.setSize(300, 50);
                // The icon image type is set before startLoad. buildAppicView later reads
                // adData.icon for the icon slot and hides that slot when it is null.
                appicNativeAd.imageType = AppicNativeAd.AdImageType.ICON;
                appicNativeAd.startLoad();
                break;
            case "zk_native":
                int weight8 = adParams.weight;
                long requestId8 = this.requestTime;
                ZkNativeAd zkNativeAd = new ZkNativeAd(relyActivity, AdType.AD_TYPE_BANNER, adParams, getSlotId(),
                        new NativeAdListener() {
                            @Override
                            public void onLoaded(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight8, "zk_native", ad, requestId8, adParams);
                                onPlatformLoadSuccess(ap);
                            }

                            @Override
                            public void onFailed(BaseNativeAd ad, String message) {
                                AdPlatform ap = new AdPlatform(weight8, "zk_native", null, requestId8, adParams);
                                onPlatformLoadFailed(ap, message);
                            }

                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onImpression() {
                                notifyImpression();
                            }

                            @Override
                            public void onClicked(BaseNativeAd ad) {
                                AdPlatform ap = new AdPlatform(weight8, "zk_native", null, requestId8, adParams);
                                onAdClicked(ap);
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                zkNativeAd.setSize(300, 50);
                zkNativeAd.startLoad();
                break;
            // The vivo view is read right after construction, and a null view counts as no fill. A
            // non-null view is parked hidden in bannerHolder, so showIn must already have run for
            // the holder to exist.
            case "vivo":
                String slotId2 = adParams.slotId;
                int weight9 = adParams.weight;
                long requestId9 = this.requestTime;
                LogUtils.i(TAG, "vivo banner load, slotID:" + slotId2 + ",weight:" + weight9);
                vivoAd = new VivoAd(relyActivity, slotId2, new VivoAd.AdListener() {
                    @Override
                    public void onReady(VivoAd vivoAd) {
                        // Success is reported first. Then, if requestTime has moved on since this
                        // request started, the ad is detached and destroyed, so a late arrival
                        // isn't kept alive.
                        AdPlatform ap = new AdPlatform(weight9, "vivo", vivoAd, requestId9, adParams);
                        onPlatformLoadSuccess(ap);
                        if (requestId9 != requestTime) {
                            // This ad is too late to load, drop it.
                            LogUtils.i(TAG, "vivo banner ad ready, but mismatch requestID, consider this as a dumped ad, destroy it.");
                            destroyVivoAd(vivoAd);
                        }
                    }

                    @Override
                    public void onFailed(VivoAd vivoAd, String message) {
                        // The failed ad is still placed in the record, then detached and
                        // destroyed. A null message is replaced with "no fill.".
                        AdPlatform ap = new AdPlatform(weight9, "vivo", vivoAd, requestId9, adParams);
                        if (message == null) {
                            message = "no fill.";
                        }
                        onPlatformLoadFailed(ap, message);
                        destroyVivoAd(vivoAd);
                    }

                    @Override
                    public void onClicked() {
                        AdPlatform ap = new AdPlatform(weight9, "vivo", null, requestId9, adParams);
                        onAdClicked(ap);
                    }

                    @Override
                    public void onClosed() {
                    }

                    // The impression is counted when the network reports the view as shown,
                    // separately from the impression event that showChosenBanner reports when it
                    // selects an ad.
                    @Override
                    public void onShown() {
                        Log.i(TAG, "vivo ad show callback");
                        notifyImpression();
                    }
                });
                // The cast is needed because the vivoAd field is typed Object.
                View adView = ((VivoAd) vivoAd).getView();
                if (adView == null) {
                    AdPlatform ap = new AdPlatform(weight9, "vivo", vivoAd, requestId9, adParams);
                    String errorMsg = "no fill.";
                    onPlatformLoadFailed(ap, errorMsg);
                    ((VivoAd) vivoAd).destroy();
                } else {
                    // GONE keeps the view invisible, and showChosenBanner's cleanup removes only
                    // VISIBLE children, so the parked view stays in place until it is chosen.
                    adView.setVisibility(View.GONE);
                    bannerHolder.addView(adView);
                }
                break;
            default:
                // An unknown name fails immediately, with weight 0 and the current requestTime.
                onPlatformLoadFailed(new AdPlatform(0, platform, null, requestTime, adParams),
                        "no avaliable ad platform.");
                break;
        }
    }

    /**
     * A load timeout needs nothing banner-specific, so this is left empty.
     */
    @Override
    public final void onLoadTimeout() {

    }

    /**
     * Does the same detach-then-destroy as the vivo case of destroyAd, but takes the VivoAd
     * directly so the listener callbacks can use it.
     */
    private static void destroyVivoAd(VivoAd vivoAd) {
        if (vivoAd.getView() != null && vivoAd.getView().getParent() != null) {
            if (vivoAd.getView().getParent() instanceof ViewGroup) {
                ((ViewGroup) vivoAd.getView().getParent()).removeView(vivoAd.getView());
            }
        }
        vivoAd.destroy();
    }

    /**
     * Message 0 is the only message used. It runs showChosenBanner, which posts it again after
     * refreshSeconds, forming the swap loop. The no-argument Handler constructor binds to the
     * looper of the thread that builds this object, so construction must happen on a looper thread
     * such as the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.i(TAG, "banner refresh.");
                    showChosenBanner();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * paused follows onPause and onResume. showPending records a show that was skipped because the
     * container was missing or hidden, or the activity was paused.
     */
    private boolean paused = false;
    private boolean showPending = false; // banner ad show request is pending when container is hidden or activity is paused.

    /**
     * True until the first banner is shown, and raised again whenever the pool runs empty, so the
     * next successful load shows a banner without waiting for the timer.
     */
    private boolean showImmediately = true;

    /**
     * Called from the handler and from the load listener. It defers when the banner can't be seen
     * and reloads when the pool is empty. Otherwise it tears down the current banner, picks the
     * next one, adds its view and schedules the next swap.
     */
    private void showChosenBanner() {
        LogUtils.i(TAG, "show chosen banner ad.");
        // Any of the three conditions sets showPending, and showAd or onResume later reposts
        // message 0. No swap is scheduled on this branch, so the timer loop stops until one of
        // them runs.
        if (bannerContainer == null || bannerContainer.getVisibility() != View.VISIBLE || paused) {
            LogUtils.i(TAG, "banner container maybe hided or activity maybe paused, do not show banenr ad now.");
            showPending = true;
            return;
        }
        showPending = false;

        // With nothing loaded, a reload starts at once and showImmediately is raised, so the
        // constructor's listener shows the first ad that arrives. The timer is not re-armed here.
        if (loadedPlatforms.size() == 0) {
            LogUtils.i(TAG, "loaded ad list is empty, show banner ad failed, reload immediately.");
            resetAndReloadNow();
            showImmediately = true;
            return;
        }

        // remove existed ad view.
        List<View> toRemoveList = new ArrayList<>();
        // Visible children are collected first and removed afterwards, because removing while
        // indexing with getChildAt would shift later children and skip some. Parked vivo views are
        // GONE and stay, while the last shown vivo view was made VISIBLE and is removed.
        if (bannerHolder.getChildCount() > 0) {
            for (int i = 0; i < bannerHolder.getChildCount(); i++) {
                View childView = bannerHolder.getChildAt(i);
                if (childView.getVisibility() == View.VISIBLE) {
                    toRemoveList.add(childView);
                }
            }
        }
        for (View removeView : toRemoveList) {
            bannerHolder.removeView(removeView);
        }

        // The previous ad is destroyed only after its view has left the holder.
        if (chosenAd != null) {
            destroyAd(chosenAd);
            this.chosenAd = null;
        }

        // Cleared here so a load that finishes later doesn't trigger an extra immediate show while
        // the timer is already running.
        showImmediately = false;
        AdPlatform ap = getChosenPlatform();
        LogUtils.i(TAG, "chosen banner ad is: " + ap.name);
        // The record is stored before the impression event is reported for its platform and slot,
        // at selection time and independent of any network impression callback.
        this.chosenAd = ap;

        // report ad impression event.
        reportEvent(ap.name, ap.adParams.slotId, AdEvent.AD_EVENT_IMPRESSION);

        View bannerView = null;

        // get the banner view of the chosen platform.
        switch (ap.name) {
            // For gdt and inmobi, the loaded object is itself the banner view.
            case "gdt":
                bannerView = (View) ap.ad;
                break;
            case "tt": {
                Method getBannerViewMethod = ReflectUtils.getMethod(ap.ad.getClass(), "getBannerView");
                bannerView = (View) ReflectUtils.invoke(ap.ad, getBannerViewMethod);
                break;
            }
            // Native wrappers get onShown before createNativeView, which sizes the view to the
            // holder's current width.
            case "gdt_native": {
                BaseNativeAd gdtAd = (BaseNativeAd) ap.ad;
                gdtAd.onShown();
                bannerView = gdtAd.createNativeView(bannerHolder, bannerHolder.getWidth());
                break;
            }
            case "inmobi": {
                bannerView = (View) ap.ad;
                break;
            }
            case "inmobi_native": {
                BaseNativeAd inmobiAd = (BaseNativeAd) ap.ad;
                inmobiAd.onShown();
                bannerView = inmobiAd.createNativeView(bannerHolder, bannerHolder.getWidth());
                break;
            }
            // The TT native banner uses this class's own layout. The whole layout is registered as
            // the click area before onShown is called.
            case "tt_native": {
                ReflectiveTTNativeAd ttAd = (ReflectiveTTNativeAd) ap.ad;
                bannerView = buildTtView(ttAd);
                ttAd.registerClickView((ViewGroup) bannerView);
                ttAd.onShown();
                break;
            }
            // The vivo view is already a child of bannerHolder, so it is only made visible.
            // bannerView stays null, and the null branch below just logs.
            case "vivo": {
                VivoAd vivoAd = (VivoAd) ap.ad;
                View adView = vivoAd.getView();
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                break;
            }
            // If the ad data has no ready-made view, this class's layout is built and attached
            // through the ad data; otherwise the ad builds its own view at the holder's width.
            case "veldaro": {
                AppicNativeAd appicAd = (AppicNativeAd) ap.ad;
                appicAd.onShown();
                if (appicAd.getAdData().adView == null) {
                    // no ready-made ad view, so build the banner layout from the ad data.
                    bannerView = buildAppicView(appicAd);
                    appicAd.getAdData().attachTo(bannerHolder, bannerView);
                } else {
                    bannerView = appicAd.createNativeView(bannerHolder, bannerHolder.getWidth());
                }
                break;
            }
            case "zk_native": {
                BaseNativeAd zkAd = (BaseNativeAd) ap.ad;
                zkAd.onShown();
                bannerView = zkAd.createNativeView(bannerHolder, bannerHolder.getWidth());
                break;
            }
        }

        // MATCH_PARENT makes the banner fill the fixed 300x50 dp holder.
        if (bannerView != null) {
            bannerHolder.addView(bannerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            LogUtils.i(TAG, "chosen ad's banner view is null, what happend.");
        }

        // The shown ad leaves the pool so getChosenPlatform won't pick it again. It is still
        // released later through chosenAd.
        removePlatform(chosenAd);

        // start scheduled refresh.
        if (handler != null) {
            // Removing pending messages first keeps at most one swap queued; for example,
            // refreshSeconds 30 posts message 0 to run after 30000 ms.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, refreshSeconds * 1000);
        }
    }

    /**
     * Clears paused and, if a show was deferred, posts it immediately.
     */
    @Override
    public final void onResume() {
        paused = false;
        if (showPending) {
            sendRefreshMessage();
        }
    }

    /**
     * Only raises the flag. A swap that is already scheduled still fires, finds paused set, and is
     * turned into a pending show.
     */
    @Override
    public final void onPause() {
        paused = true;
    }

    /**
     * Banner layout for veldaro ads. The icon is hidden when absent, and a failure to set the
     * background is ignored so the banner still shows.
     */
    private View buildAppicView(AppicNativeAd appicAd) {
        // Inflated without a parent, so it takes the layout params given when it is added to the
        // holder. The title and description colors come from the slot config, or are white by
        // default.
        View v = relyActivity.getLayoutInflater().inflate(R.layout.veldaro_api_banner_layout,null);
        ImageView iconView = (ImageView) v.findViewById(R.id.veldaro_api_banner_layout_iconView);
        TextView titleTextView = (TextView) v.findViewById(R.id.veldaro_api_banner_layout_titleView);
        TextView descTextView = (TextView) v.findViewById(R.id.veldaro_api_banner_layout_descView);
        titleTextView.setTextColor(getTitleColor());
        descTextView.setTextColor(getDescColor());
        titleTextView.setText(appicAd.getTitle());
        descTextView.setText(appicAd.getDescription());
        if (appicAd.getAdData().icon != null) {
            iconView.setImageBitmap(appicAd.getAdData().icon);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // The background may be a cached bitmap shared by many banner views, or the downloaded
        // one; destroy recycles both kinds.
        Bitmap drawable = getBackgroundBitmap();
        if (drawable != null) {
            try {
                // setBackground exists from API 16. Older releases use setBackgroundDrawable with
                // the one-argument BitmapDrawable, which does not scale for the resources'
                // density.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(new BitmapDrawable(relyActivity.getResources(), drawable));
                } else {
                    v.setBackgroundDrawable(new BitmapDrawable(drawable));
                }
            } catch (Exception e) {
                // ignore this.
            }
        }

        return v;
    }

    /**
     * Uses the same layout as buildAppicView, filled from the TT wrapper. The icon is the first
     * bitmap in its list and is hidden when that list is null or empty.
     */
    private View buildTtView(ReflectiveTTNativeAd ttAd) {
        View v = relyActivity.getLayoutInflater().inflate(R.layout.veldaro_api_banner_layout,null);
        ImageView iconView = (ImageView) v.findViewById(R.id.veldaro_api_banner_layout_iconView);
        TextView titleTextView = (TextView) v.findViewById(R.id.veldaro_api_banner_layout_titleView);
        TextView descTextView = (TextView) v.findViewById(R.id.veldaro_api_banner_layout_descView);
        titleTextView.setTextColor(getTitleColor());
        descTextView.setTextColor(getDescColor());
        titleTextView.setText(ttAd.getTitle());
        descTextView.setText(ttAd.getDescription());
        if (ttAd.bitmaps != null && ttAd.bitmaps.size() > 0) {
            iconView.setImageBitmap(ttAd.bitmaps.get(0));
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iconView.setVisibility(View.GONE);
        }
        Bitmap drawable = getBackgroundBitmap();
        if (drawable != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(new BitmapDrawable(relyActivity.getResources(), drawable));
                } else {
                    v.setBackgroundDrawable(new BitmapDrawable(drawable));
                }
            } catch (Exception e) {
                // ignore this.
            }
        }
        return v;
    }

    /**
     * super receives the banner type value, the three config key strings shown, and an empty
     * listener group whose load listener is replaced right below.
     */
    public BannerAd(final Activity activity, String slotId, final AdLoadListener adListener) {
        super(activity, slotId,
                AdType.AD_TYPE_BANNER.value,
                "ad_banner_retry_count",
                "ad_banner_retry_interval",
                "ad_banner",
                new AdListenerGroup(null, null, null));
        // The wrapper forwards each callback to the caller's listener when one was given, then
        // adds banner behavior: it shows a banner on the first load and reloads on any failure.
        this.listener.loadListener = new AdLoadListener() {
            @Override
            public void onLoaded(APBaseAD ad, String slotId) {
                if (adListener != null) {
                    adListener.onLoaded(ad, slotId);
                }
                // Runs only while showImmediately is set, which means before the first banner or
                // after the pool ran empty. Other loads just fill the pool for the timer to use.
                if (showImmediately) {
                    LogUtils.i(TAG, "banner load success, and immediatelyShowAfterLoad is true, so show the chosen one immediately.");
                    showImmediately = false;
                    showChosenBanner();
                }
            }

            @Override
            public void onFailed(APBaseAD ad, String slotId, String msg) {
                if (adListener != null) {
                    adListener.onFailed(ad, slotId, msg);
                }
                // Every reported failure starts a new cycle through resetAndReload, which also
                // rereads the refresh interval.
                resetAndReload();
            }

            @Override
            public void onClosed(APBaseAD ad, String slotId) {
                if (adListener != null) {
                    adListener.onClosed(ad, slotId);
                }
            }
        };
        AdManager.bindActivity(relyActivity);
        Map<String, Object> localConfigStr =
                AdManager.loadSlotConfig(getSlotId());
        // The three keys are read in order, and a null map or a missing key throws on get or
        // toString. The catch then leaves that field and every later one null, so a missing title
        // color also drops the description color and background URL.
        try {
            this.titleColorHex = localConfigStr.get("native_banner_title_color").toString();
            this.descColorHex = localConfigStr.get("native_banner_description_color").toString();
            this.backgroundUrl = localConfigStr.get("native_banner_background_image").toString();
        } catch (Exception e) {

        }
        // The download is asynchronous. Banners built before it finishes use a bundled image, and
        // later ones use the downloaded bitmap.
        if (this.backgroundUrl != null) {
            LogUtils.i(TAG, "download banner background bitmap: " + this.backgroundUrl);
            BitmapLoader.loadBitmap(
                    relyActivity, this.backgroundUrl,
                    new BitmapLoader.Callback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            BannerAd.this.backgroundBitmap = bitmap;
                        }

                        @Override
                        public void onBitmapFailed() {

                        }
                    });
        }
        // The refresh interval is read last, so the first scheduled swap uses the configured
        // value.
        AdManager.bindActivity(relyActivity);
        refreshSeconds = AdManager.getBannerRefreshSeconds();
    }


}

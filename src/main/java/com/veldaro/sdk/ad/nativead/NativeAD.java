/*
 * Runs one native ad slot. loadPlatformAd builds a loader for the named platform with a
 * NativeAdListener, and that listener reports success or failure back to the base class as
 * AdPlatform records. The platform returned by getSelectedPlatform then backs rendering, exposure,
 * and the tag and image lookups. The style set before loading decides the display path: TEMPLATE
 * uses getRenderedView and RAW uses bindContainer. Either one must store a container before
 * onShowAd. The loaders' onShown callbacks, onPause and onResume share adLoaded, loadTime, exposed
 * and earlyExposure, so that a late impression fires on resume when the screen was paused within a
 * second of the ad being shown and none was recorded yet.
 */
package com.veldaro.sdk.ad.nativead;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.listener.AdCallbackListener;
import com.veldaro.sdk.ad.listener.AdListenerGroup;
import com.veldaro.sdk.ad.platform.nativead.AppicNativeAd;
import com.veldaro.sdk.ad.platform.nativead.BaseNativeAd;
import com.veldaro.sdk.ad.platform.nativead.GdtNativeAd;
import com.veldaro.sdk.ad.platform.nativead.InMobiNativeAd;
import com.veldaro.sdk.ad.platform.nativead.NativeAdListener;
import com.veldaro.sdk.ad.platform.nativead.ReflectiveTTNativeAd;
import com.veldaro.sdk.ad.platform.nativead.ZkNativeAd;
import com.veldaro.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

public class NativeAD extends APBaseAD {

    /**
     * Width and height in dp, handed to every loader before it starts; they stay -1 until
     * setAdSize is called.
     */
    private int adWidth = -1;
    private int adHeight = -1;
    /**
     * Read when a load begins and by the display methods; it defaults to TEMPLATE, so
     * bindContainer throws until setStyle(RAW) is called.
     */
    private NativeAdStyle style = NativeAdStyle.TEMPLATE;
    /**
     * Set by bindContainer or getRenderedView; onShowAd refuses to expose while it is null.
     */
    private ViewGroup container;
    /**
     * Holds only the most recent InMobi loader; the loaders of the other platforms are kept in
     * local variables.
     */
    private InMobiNativeAd currentLoader;

    /**
     * Impression timing state, written by each loader's onShown callback and read by onPause,
     * onResume and notifyImpression. loadTime is in epoch milliseconds and stays 0 until the first
     * onShown, so before then onPause never sets earlyExposure.
     */
    boolean adLoaded = false;
    boolean earlyExposure = false;
    boolean exposed = false;
    long loadTime;

    /**
     * Only the callback listener goes into the group, and its show, click, load and state slots
     * are null, so group notifications reach just this listener. It must not be null, because the
     * loader callbacks call its onReady and onExposed directly.
     */
    public NativeAD(Activity activity, String slotId, AdCallbackListener listener) {
        super(activity, slotId, "native", "ad_retry_count", "ad_retry_interval",
                null, new AdListenerGroup(listener, null, null));
    }

    public void setStyle(NativeAdStyle style) {
        this.style = style;
    }

    /**
     * Affects only loads started afterwards, because the values are copied into each loader inside
     * loadPlatformAd.
     */
    public void setAdSize(int dpWidth,int dpHeight){
        adWidth = dpWidth;
        adHeight = dpHeight;
    }

    @Override
    public final void onShowAd() {
        // The container shows that the app has placed the ad through bindContainer or
        // getRenderedView; without it, exposure is rejected with an exception.
        if (container == null) {
            Log.e("APNative","no container set, exprosure invalid");
            throw new RuntimeException("no container set, exprosure invalid.");
        }
        // getSelectedPlatform() can return null when nothing has been chosen, and then this line
        // throws.
        BaseNativeAd ad = (BaseNativeAd) getSelectedPlatform().ad;
        ad.expose();
    }

    /**
     * Does nothing but run destroy, which releases every loaded platform ad.
     */
    public void loadConfig() {
        destroy();
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, and then the ad of each loaded platform is cast to BaseNativeAd
        // and recycled.
        super.destroy();
        if (loadedPlatforms == null || loadedPlatforms.size() == 0) {
            return;
        }
        try {
            for (AdPlatform ap : loadedPlatforms) {
                BaseNativeAd nativeAd = (BaseNativeAd) ap.ad;
                nativeAd.recycle();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Throws NullPointerException when no platform is selected, so each caller here either checks
     * getSelectedPlatform first or catches the exception.
     */
    private BaseNativeAd getChosenAd() {
        return (BaseNativeAd) getSelectedPlatform().ad;
    }


    public String getPlatformTag(){
        String platformTag = null;
        try {
            // Any exception, including the one thrown when no platform is selected, leaves the tag
            // null.
            platformTag = getChosenAd().getPlatformTag();
        }catch (Exception e){}
        return platformTag;
    }

    /**
     * Image address of the chosen ad, which the app draws itself in the RAW style. Null when no
     * ad has been chosen.
     */
    public String getImageUrl() {
        AdPlatform ap = getSelectedPlatform();
        return ap == null ? null : ((BaseNativeAd) ap.ad).getImageUrl();
    }

    /**
     * Same as calling load again; no impression state is cleared first.
     */
    public void reload() {
        load();
    }

    @Override
    public final void onResume() {
        // Fires the impression on return only when an ad was shown, the pause came within a second
        // of that, and no impression has been recorded since. notifyImpression sets exposed, so
        // this happens at most once per show.
        if (adLoaded && earlyExposure && !exposed) {
            notifyImpression();
        }
    }

    @Override
    public final void onPause() {
        long nowTs = System.currentTimeMillis();
        // Example: with loadTime 10,000 and a pause at 10,800, the gap is 800 ≤ 1000, so
        // earlyExposure is set; a pause at 11,200 gives 1,200 and leaves it unchanged. Once set,
        // it stays true until the next onShown clears it.
        if (nowTs - loadTime <= (1000)) {
            earlyExposure = true;
        }
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final List<String> getDefaultPlatforms() {
        // Each name here has a matching case in loadPlatformAd; a name without one falls to the
        // default branch and fails.
        return Arrays.asList("gdt_native","inmobi_native","tt_native","veldaro","zk_native");
    }

    @Override
    public final void loadPlatformAd(String platform, AdParams loadParams) {
        // A null platform name makes this String switch throw NullPointerException. Every case
        // copies the weight and the current requestTime into finals, so callbacks that arrive
        // later still report the values of this request.
        switch (platform) {
            case "inmobi_native": {
                final int weight = loadParams.weight;
                final long ts = requestTime;

                // In RAW style this platform fails at once, before any loader is created; the same
                // check guards gdt_native below.
                if (style == NativeAdStyle.RAW) {
                    onPlatformFailed(new AdPlatform(weight, "inmobi_native", null, ts, loadParams),
                            "do not support native raw type");
                    return;
                }

                currentLoader = new InMobiNativeAd(activity, AdType.AD_TYPE_NATIVE,
                        loadParams, getSlotId(), new NativeAdListener() {
                            @Override
                            public final void onLoaded(BaseNativeAd ad) {
                                // A loaded ad goes back to the base class as an AdPlatform with
                                // this request's weight and timestamp, and a failure carries a
                                // null ad.
                                onPlatformLoaded(new AdPlatform(weight, "inmobi_native", ad, ts, loadParams));
                            }

                            @Override
                            public final void onLoadFailed(BaseNativeAd ad, String message) {
                                onPlatformFailed(new AdPlatform(weight, "inmobi_native", null, ts, loadParams), message);
                            }

                            @Override
                            public final void onImpression() {
                                notifyImpression();

                            }

                            @Override
                            public final void onShown(BaseNativeAd ad) {
                                listener.notifyClosed(NativeAD.this, getSlotId());
                                // Starts a new show: it records the show time for onPause's
                                // one-second window and clears exposed and earlyExposure, so the
                                // next impression can fire.
                                adLoaded = true;
                                loadTime = System.currentTimeMillis();
                                exposed = false;
                                earlyExposure = false;
                            }

                            @Override
                            public final void onReady() {
                                listener.callbackListener.onReady(NativeAD.this);
                            }

                            // Exposure events from this loader are not forwarded; impressions
                            // arrive through onImpression.
                            @Override
                            public final void onExposed() {
                            }
                        });
                // The size is set before startLoad; when setAdSize was never called, -1 values are
                // passed through.
                currentLoader.setAdSize(adWidth, adHeight);
                currentLoader.startLoad();
                break;
            }
            case "gdt_native": {
                final int weight = loadParams.weight;
                final long ts = requestTime;
                if (style == NativeAdStyle.RAW) {
                    onPlatformFailed(new AdPlatform(weight, "gdt_native", null, ts, loadParams),
                            "do not support native raw type");
                    return;
                }
                GdtNativeAd gdtAd = new GdtNativeAd(activity, AdType.AD_TYPE_NATIVE,
                        loadParams, getSlotId(), new NativeAdListener() {
                    @Override
                    public final void onLoaded(BaseNativeAd ad) {
                        onPlatformLoaded(new AdPlatform(weight, "gdt_native", ad, ts, loadParams));
                    }

                    @Override
                    public final void onLoadFailed(BaseNativeAd ad, String message) {
                        onPlatformFailed(new AdPlatform(weight, "gdt_native", null, ts, loadParams), message);
                    }

                    @Override
                    public final void onImpression() {
                        notifyImpression();

                    }

                    @Override
                    public final void onShown(BaseNativeAd ad) {
                        listener.notifyClosed(NativeAD.this, getSlotId());
                        adLoaded = true;
                        loadTime = System.currentTimeMillis();
                        exposed = false;
                        earlyExposure = false;
                    }

                    @Override
                    public final void onReady() {
                        listener.callbackListener.onReady(NativeAD.this);
                    }

                    @Override
                    public final void onExposed() {
                    }
                });
                gdtAd.setAdSize(adWidth, adHeight);
                gdtAd.startLoad();
                break;
            }

            case "tt_native": {
                final int weight = loadParams.weight;
                final long ts = requestTime;
                // This branch has no style check, so tt_native also loads in RAW style, as
                // zk_native and veldaro do.
                ReflectiveTTNativeAd ttNativeAd = new ReflectiveTTNativeAd(activity, AdType.AD_TYPE_NATIVE,
                        loadParams, getSlotId(), new NativeAdListener() {
                    @Override
                    public final void onLoaded(BaseNativeAd ad) {
                        onPlatformLoaded(new AdPlatform(weight, "tt_native", ad, ts, loadParams));
                    }

                    @Override
                    public final void onLoadFailed(BaseNativeAd ad, String message) {
                        onPlatformFailed(new AdPlatform(weight, "tt_native", null, ts, loadParams), message);
                    }

                    @Override
                    public final void onImpression() {
                        notifyImpression();
                    }

                    @Override
                    public final void onShown(BaseNativeAd ad) {
                        listener.notifyClosed(NativeAD.this, getSlotId());
                        adLoaded = true;
                        loadTime = System.currentTimeMillis();
                        exposed = false;
                        earlyExposure = false;
                    }

                    @Override
                    public final void onReady() {
                        listener.callbackListener.onReady(NativeAD.this);
                    }

                    // Unlike inmobi, gdt and zk, this loader forwards exposure to the app's
                    // callback listener, as the veldaro branch does.
                    @Override
                    public final void onExposed() {
                        listener.callbackListener.onExposed(NativeAD.this);
                    }
                });
                ttNativeAd.setAdSize(adWidth, adHeight);
                ttNativeAd.startLoad();
                break;
            }

            case "zk_native": {
                final long ts = requestTime;
                final int weight = loadParams.weight;
                ZkNativeAd zkAd = new ZkNativeAd(activity, AdType.AD_TYPE_NATIVE, loadParams, getSlotId(), new NativeAdListener() {
                    @Override
                    public final void onLoaded(BaseNativeAd ad) {
                        onPlatformLoaded(new AdPlatform(weight, "zk_native", ad, ts, loadParams));
                    }

                    @Override
                    public final void onLoadFailed(BaseNativeAd ad, String message) {
                        // This branch puts the failed ad object itself into the AdPlatform rather
                        // than null, and the veldaro branch does the same.
                        onPlatformFailed(new AdPlatform(weight, "zk_native", ad, ts, loadParams), message);
                    }

                    @Override
                    public final void onImpression() {
                        notifyImpression();
                    }

                    @Override
                    public final void onShown(BaseNativeAd ad) {
                        listener.notifyClosed(NativeAD.this, getSlotId());
                        adLoaded = true;
                        loadTime = System.currentTimeMillis();
                        exposed = false;
                        earlyExposure = false;
                    }

                    @Override
                    public final void onReady() {
                        listener.callbackListener.onReady(NativeAD.this);
                    }

                    @Override
                    public final void onExposed() {
                    }
                });
                zkAd.setAdSize(adWidth, adHeight);
                zkAd.startLoad();
                break;
            }
            case "veldaro":{
                // loadParams.slotID is used only in the log line; the loader is given getSlotId().
                String slotId=loadParams.slotID;
                final int weight = loadParams.weight;
                final long ts = requestTime;
                LogUtils.v("APNative", "api native ad load:  slotID:" + slotId + ",weight:" + weight);
                AppicNativeAd appicAd = new AppicNativeAd(activity, AdType.AD_TYPE_NATIVE,
                        loadParams, getSlotId(), new NativeAdListener() {
                    @Override
                    public final void onLoaded(BaseNativeAd ad) {
                        onPlatformLoaded(new AdPlatform(weight, "veldaro", ad, ts, loadParams));
                    }

                    @Override
                    public final void onLoadFailed(BaseNativeAd ad, String message) {
                        onPlatformFailed(new AdPlatform(weight, "veldaro", ad, ts, loadParams), message);
                    }

                    @Override
                    public final void onImpression() {
                        notifyImpression();
                    }

                    @Override
                    public final void onShown(BaseNativeAd ad) {
                        listener.notifyClosed(NativeAD.this, getSlotId());
                        adLoaded = true;
                        loadTime = System.currentTimeMillis();
                        exposed = false;
                        earlyExposure = false;
                    }

                    @Override
                    public final void onReady() {
                        listener.callbackListener.onReady(NativeAD.this);
                    }

                    @Override
                    public final void onExposed() {
                        listener.callbackListener.onExposed(NativeAD.this);
                    }
                });
                //压图标
                appicAd.imageType = AppicNativeAd.AdImageType.ICON;
                appicAd.setAdSize(adWidth, adHeight);
                appicAd.startLoad();
                break;
            }
            default:{
                // Unknown platform names fail with weight -1 and no loader is created.
                onPlatformFailed(new AdPlatform(-1,platform,null,requestTime,loadParams),"no avaliable ad platform.");
            }
        }
    }

    @Override
    public final void onRequestTimeout() {

    }

    /**
     * Allowed only in RAW style. If a platform is already selected, its ad registers the container
     * for clicks; if it is called earlier, only the container is stored.
     */
    public void bindContainer(ViewGroup viewGroup) {
        if (style == NativeAdStyle.TEMPLATE) {
            throw new RuntimeException("there is no need to invoke this for you are now using 'TEMPLATE' native pattern, this function is only used in 'RAW' pattern.");
        }
        container = viewGroup;
        AdPlatform ap = getSelectedPlatform();
        if(ap != null) {
            BaseNativeAd ad = getChosenAd();
            ad.registerClickView(viewGroup);
        }
    }

    /**
     * Renders the chosen ad into the given container; only for the TEMPLATE style.
     * Returns null when no ad has been loaded.
     */
    public View getRenderedView(ViewGroup containerView,int orientation) {
        if (style == NativeAdStyle.RAW) {
            throw new RuntimeException("'RAW' pattern native ad does not support this function.");
        }
        // The container is stored before the null check, so a null argument clears any earlier
        // container and then throws.
        if ((this.container = containerView) == null) {
            throw new RuntimeException("containerView MUST NOT be null");
        }
        View target;
        if (getSelectedPlatform() == null) {
            Log.e("APNative", "getRenderedView failed, no success loaded ad found");
            target = null;
        } else {
            target = getChosenAd().createView(containerView,orientation);
        }
        return target;
    }

    /**
     * Called both by the loaders' onImpression callbacks and by onResume; setting exposed stops
     * onResume from firing again until the next onShown clears it.
     */
    public final void notifyImpression() {
        notifyShown();
        exposed = true;
    }
}

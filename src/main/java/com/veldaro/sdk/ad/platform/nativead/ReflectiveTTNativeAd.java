package com.veldaro.sdk.ad.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.veldaro.sdk.ad.APAD;
import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.util.BitmapLoader;
import com.veldaro.sdk.ad.util.ReflectUtils;
import com.veldaro.sdk.ad.service.DownloadService;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectiveTTNativeAd extends BaseNativeAd {

    public enum ImageOrIconMode {
        L_IMAGE,
        ICON
    }

    public static int DEFAULT_IMAGE_TYPE = 2;

    public static int DEFAULT_NATIVE_AD_TYPE = 5;

    private int imageWidth = 0;

    private int imageHeight = 0;

    public List<Bitmap> bitmaps = new ArrayList<>();

    public int nativeAdType = DEFAULT_NATIVE_AD_TYPE;

    public ImageOrIconMode imageMode = ImageOrIconMode.L_IMAGE;

    public ReflectiveTTNativeAd(Activity context, APBaseAD.AdType adType, APBaseAD.AdParams params, String partnerId, NativeAdListener listener) {
        super(context, adType, params, partnerId, listener);
    }

    @Override
    public final void loadAd() {
        // init
        Class<?> managerProviderCls = ReflectUtils.classForName("");
        Method managerProvider_getInstance = ReflectUtils.getMethod(managerProviderCls, "getInstance", Context.class);
        Object manager = ReflectUtils.invoke(managerProviderCls, managerProvider_getInstance, context);
        Class<?> managerCls = manager.getClass();
        Method TTAdManager_setDirectDownloadNetworkType = ReflectUtils.getMethod(managerCls, "setDirectDownloadNetworkType", int[].class);
        Class<?> constantsCls = ReflectUtils.classForName("");
        if(APAD.getIsMobileNetworkDirectlyDownload()) {
            ReflectUtils.invoke(manager, TTAdManager_setDirectDownloadNetworkType,
                    new Object[]{ new int[]{ReflectUtils.getStaticInt(constantsCls, "NETWORK_STATE_2G"),
                            ReflectUtils.getStaticInt(constantsCls, "NETWORK_STATE_3G"),
                            ReflectUtils.getStaticInt(constantsCls, "NETWORK_STATE_4G"),
                            ReflectUtils.getStaticInt(constantsCls, "NETWORK_STATE_WIFI")}});
        } else {
            ReflectUtils.invoke(manager, TTAdManager_setDirectDownloadNetworkType,
                    new Object[]{ new int[]{ReflectUtils.getStaticInt(constantsCls, "NETWORK_STATE_WIFI")}});
        }
        ((TTAdManager) manager).setAllowShowNotifiFromSDK(false);
        Method TTAdManager_setAppId = ReflectUtils.getMethod(managerCls, "setAppId", String.class);
        ReflectUtils.invoke(manager, TTAdManager_setAppId, this.adParams.appID);
        Method TTAdManager_setName = ReflectUtils.getMethod(managerCls, "setName", String.class);
        ReflectUtils.invoke(manager, TTAdManager_setName, CoreUtils.getAppName(context));



        //Load ad
        Class<?> builderCls = ReflectUtils.classForName("");
        Constructor<?> builderConstructor = ReflectUtils.getConstructor(builderCls);
        Object builder = ReflectUtils.newInstance(builderConstructor);
        Method builder_setCodeId = ReflectUtils.getMethod(builderCls, "setCodeId", String.class);
        Method builder_setImageAcceptedSize = ReflectUtils.getMethod(builderCls, "setImageAcceptedSize", int.class, int.class);
        Method builder_setSupportDeepLink = ReflectUtils.getMethod(builderCls, "setSupportDeepLink", boolean.class);
        Method builder_setAdCount = ReflectUtils.getMethod(builderCls, "setAdCount", int.class);
        Method builder_setNativeAdType = ReflectUtils.getMethod(builderCls, "setNativeAdType", int.class);
        Method builder_build = ReflectUtils.getMethod(builderCls, "build");
        builder = ReflectUtils.invoke(builder, builder_setCodeId, adParams.slotID);
        builder = ReflectUtils.invoke(builder, builder_setImageAcceptedSize, adWidth, adHeight);
        builder = ReflectUtils.invoke(builder, builder_setSupportDeepLink, true);
        builder = ReflectUtils.invoke(builder, builder_setAdCount, 1);
        builder = ReflectUtils.invoke(builder, builder_setNativeAdType, nativeAdType);
        Object adRequest = ReflectUtils.invoke(builder, builder_build);
        Method TTAdManager_createAdNative = ReflectUtils.getMethod(managerCls, "createAdNative", Context.class);
        Object adNative = ReflectUtils.invoke(manager, TTAdManager_createAdNative, context);
        Class<?> adNativeCls = adNative.getClass();
        Class<?> loadListenerCls = ReflectUtils.classForName("");
        Method AdNative_loadNativeAd = ReflectUtils.getMethod(adNativeCls, "loadNativeAd", adRequest.getClass(), loadListenerCls);

        // define and create target callback
        InvocationHandler nativeAdLoadCallback = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                LogUtils.i("HeadAPNative", "callback :" + method.getName());
                switch (method.getName()) {
                    case "onNativeAdLoad": {
                        List<Object> ads = (List<Object>) args[0];
                        List<Object> imageList = null;

                        if(ads != null && ads.size() > 0) {
                            Class<?> adCls = ads.get(0).getClass();
                            Method TTNativeAd_getImageList = ReflectUtils.getMethod(adCls, "getImageList");
                            imageList = (List<Object>) ReflectUtils.invoke(ads.get(0), TTNativeAd_getImageList);
                        }

                        if(ads == null || ads.size() == 0 || imageList == null || imageList.size() == 0) {
                            notifyLoadFailed("no fill.");
                            return null;
                        }

                        String imgUrl;
                        Class<?> imageCls = imageList.get(0).getClass();
                        Method TTImg_getImageUrl = ReflectUtils.getMethod(imageCls, "getImageUrl");
                        imgUrl = (String) ReflectUtils.invoke(imageList.get(0), TTImg_getImageUrl);

                        Class<?> nativeAdCls = ads.get(0).getClass();
                        Method TTNativeAd_getIcon = ReflectUtils.getMethod(nativeAdCls, "getIcon");
                        Object iconObj = ReflectUtils.invoke(ads.get(0), TTNativeAd_getIcon);

                        String iconUrl = null;
                        if(iconObj != null) {
                            iconUrl = (String) ReflectUtils.invoke(iconObj, TTImg_getImageUrl);
                        }

                        String url = imageMode == ImageOrIconMode.L_IMAGE ? imgUrl : iconUrl;
                        BitmapLoader.load(context, url, new BitmapLoader.Callback() {
                            @Override
                            public void onLoaded(Bitmap bitmap) {
                                bitmaps.add(bitmap);
                                imageWidth = bitmap.getWidth();
                                imageHeight = bitmap.getHeight();
                                onLoadSuccess(ads.get(0));
                            }

                            @Override
                            public void onFailed() {
                                notifyLoadFailed("render failed.");
                            }
                        });
                        break;
                    }
                    case "onError": {
                        notifyLoadFailed("no fill.");
                        break;
                    }
                }
                return null;
            }
        };
        Object loadListenerProxy = ReflectUtils.newProxy(loadListenerCls, nativeAdLoadCallback);
        ReflectUtils.invoke(adNative, AdNative_loadNativeAd, adRequest, loadListenerProxy);
    }

    @Override
    public final String getImageUrl() {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getImageList = ReflectUtils.getMethod(nativeAdCls, "getImageList");
        List<Object> imageList = (List<Object>) ReflectUtils.invoke(getNativeAd(), getImageList);

        Class<?> imageCls = imageList.get(0).getClass();
        Method getImageUrlMethod = ReflectUtils.getMethod(imageCls, "getImageUrl");
        return (String) ReflectUtils.invoke(imageList.get(0), getImageUrlMethod);
    }

    @Override
    protected final String getDescription() {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getDescription = ReflectUtils.getMethod(nativeAdCls, "getDescription");
        return (String) ReflectUtils.invoke(getNativeAd(), getDescription);
    }

    @Override
    protected final String getTitle() {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getTitle = ReflectUtils.getMethod(nativeAdCls, "getTitle");
        return (String) ReflectUtils.invoke(getNativeAd(), getTitle);
    }

    @Override
    protected final View createNativeView(final ViewGroup container, int width) {
        View root = createBaseView(container, width, bitmaps.get(0));
        //click listener
        Class<?> interactionListenerCls = ReflectUtils.classForName("");
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method TTNativeAd_registerViewForInteraction = ReflectUtils.getMethod(nativeAdCls, "registerViewForInteraction", ViewGroup.class, View.class, interactionListenerCls);
        InvocationHandler callback = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                LogUtils.i("HeadAPNative", "callback: " + method.getName());
                switch (method.getName()) {
                    case "onAdClicked":
                    case "onAdCreativeClick": {
                        notifyAdClicked();
                        TTNativeAd nativeAd = (TTNativeAd) getNativeAd();
                        // 4: the ad leads to an app download
                        if(nativeAd.getInteractionType() == 4) {
                            nativeAd.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                }

                                @Override
                                public void onDownloadActive(long c, long t, String fn, String an) {
                                    new StringBuilder("onDownloadActive: ").append(c).append("/").append(t);
                                }

                                @Override
                                public void onDownloadPaused(long c, long t, String fn, String an) {
                                }

                                @Override
                                public void onDownloadFailed(long c, long t, String fn, String an) {
                                }

                                @Override
                                public void onDownloadFinished(long c, String fn, String an) {
                                    try {
                                        DownloadService.startInstallNotification(context, fn);
                                    }catch(Exception e) {
                                        e.printStackTrace();
                                        LogUtils.i("HeadAPNative", "something went wrong when trying to start service to show install notification");
                                    }
                                }

                                @Override
                                public void onInstalled(String fn, String an) {
                                }
                            });
                            reportImpression();
                        }
                        break;
                    }
                    default: {

                        break;
                    }
                }
                return null;
            }
        };

        Object callbackProxy = ReflectUtils.newProxy(interactionListenerCls, callback);
        ReflectUtils.invoke(getNativeAd(), TTNativeAd_registerViewForInteraction, container, root, callbackProxy);
        return root;
    }

    @Override
    protected final void releaseResources() {

    }

    @Override
    public final String getPlatformTag() {
        return "tt_native";
    }

    @Override
    public final void registerClickView(ViewGroup container) {
        //click listener
        Class<?> interactionListenerCls = ReflectUtils.classForName("");
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method TTNativeAd_registerViewForInteraction = ReflectUtils.getMethod(nativeAdCls, "registerViewForInteraction", ViewGroup.class, View.class, interactionListenerCls);
        ReflectUtils.invoke(getNativeAd(), TTNativeAd_registerViewForInteraction, container, container, ReflectUtils.newProxy(interactionListenerCls, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                LogUtils.i("HeadAPNative", "callback: " + method.getName());
                switch (method.getName()) {
                    case "onAdClicked":
                    case "onAdCreativeClick": {
                        notifyAdClicked();
                        TTNativeAd nativeAd = (TTNativeAd) getNativeAd();
                        // 4: the ad leads to an app download
                        if(nativeAd.getInteractionType() == 4) {
                            nativeAd.setDownloadListener(new TTAppDownloadListener() {
                                @Override
                                public void onIdle() {
                                }

                                @Override
                                public void onDownloadActive(long c, long t, String fn, String an) {
                                    Log.i("HeadAPNative", "onDownloadActive: "+c+"/"+t);
                                }

                                @Override
                                public void onDownloadPaused(long c, long t, String fn, String an) {
                                }

                                @Override
                                public void onDownloadFailed(long c, long t, String fn, String an) {
                                }

                                @Override
                                public void onDownloadFinished(long c, String fn, String an) {
                                    try {
                                        DownloadService.startInstallNotification(context, fn);
                                    }catch(Exception e) {
                                        e.printStackTrace();
                                        LogUtils.i("HeadAPNative", "someting went wrong when trying to start service to show install notification...");
                                    }
                                }

                                @Override
                                public void onInstalled(String fn, String an) {
                                }
                            });
                            reportImpression();
                        }
                        break;
                    }
                    default: {

                        break;
                    }
                }
                return null;
            }
        }));
    }

    @Override
    public final void recycle() {
        super.recycle();
        for(Bitmap bitmap : bitmaps) {
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}

package com.veldaro.sdk.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldaro.sdk.ad.APAD;
import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.utils.AdManager;
import com.veldaro.sdk.ad.utils.DisplayUtils;
import com.veldaro.sdk.ad.utils.ReflectUtils;
import com.veldaro.sdk.ad.listener.AdClickListener;
import com.veldaro.sdk.ad.listener.AdListenerGroup;
import com.veldaro.sdk.ad.platform.nativead.AppicNativeAd;
import com.veldaro.sdk.ad.platform.nativead.BaseNativeAd;
import com.veldaro.sdk.ad.platform.nativead.GdtNativeAd;
import com.veldaro.sdk.ad.platform.nativead.NativeAdListener;
import com.veldaro.sdk.ad.platform.nativead.ReflectiveTTNativeAd;
import com.veldaro.sdk.ad.platform.nativead.ZkNativeAd;
import com.veldaro.sdk.core.utils.ConfigReader;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.mob4399.adunion.AdUnionSplash;
import com.mob4399.adunion.listener.OnAuSplashAdListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class SplashAd extends APBaseAD {

    static Object adObject;
    
    private int bottomLayoutRes;
    private boolean activityBound = false;

    //1,竖屏 2,横屏 其他值不改变屏幕方向
    private int orientation = -1;

    //需要切换屏幕方向时，等待切换后再加载
    private boolean needsReorientWait = false;
    private long startTime = 0;

    LinearLayout adContainer;

    boolean pendingClose = false;
    boolean resumed = true;

    TextView countdownText;
    CountDownTimer countDownTimer;
    int remainingSeconds;

    private Handler handler = new Handler();

    public SplashAd(Activity activity, String slotID, final AdClickListener clickListener) {
        super(activity, slotID, AdType.AD_TYPE_SPLASH.label, null, null, "ad_splash", new AdListenerGroup(null, null, clickListener));

        cancelTimerOnLoad = false;

        startTime = System.currentTimeMillis();
        AdManager.setActivity(activity);
        orientation = ConfigReader.getInt(AdManager.getSlotConfig(getSlotId()), "splash_orientation");

        if (orientation == -1 || orientation == 0) {
            orientation = 0;
        }

        switch (orientation) {
            case 0:
                break;
            case 1:
                if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    needsReorientWait = true;
                }
                activity.setRequestedOrientation(orientation == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    needsReorientWait = true;
                }
                activity.setRequestedOrientation(orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * @param parentOfSplash         the ViewGroup put the splash ad
     * @param bottomBarLayoutResID two possible value:0(None Bottom bar) or the layout resID of the bottom bar
     */
     public void show3(LinearLayout parentOfSplash, int bottomBarLayoutResID) {
        this.adContainer = parentOfSplash;
        this.bottomLayoutRes = bottomBarLayoutResID;
        adContainer.removeAllViews();

        AdManager.setActivity(activity);
        requestTimeout = AdManager.getTimeoutSeconds();

        if (needsReorientWait && System.currentTimeMillis() - startTime < 100) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, 100 - (System.currentTimeMillis() - startTime));
        } else {
            load();
        }
    }

    private void cancelRequestTimer() {
        if (activityBound) {
            LogUtils.i("APSplash", "relied activity pause, pause timer.");
            try {
                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @Override
    public final void onResume() {
        resumed = true;
        LogUtils.i("APSplash", "splash activity onResume trigger.");
        for (AdPlatform adPlatform : loadedPlatforms) {
            if (adPlatform.ad instanceof BaseNativeAd) {
                ((BaseNativeAd) adPlatform.ad).onResume();
            }
        }
        if (activityBound) {
            LogUtils.i("APSplash", "relied activity resume, resume timer.");
            if (countDownTimer != null) {
                cancelRequestTimer();
            }

            if (remainingSeconds <= 0) {
                notifyShown();
            } else {
                countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        remainingSeconds--;
                        countdownText.setText(String.valueOf(remainingSeconds));
                    }

                    public void onFinish() {
                        LogUtils.v("APSplash", "splash expired, callback close.");
                        countDownTimer  = null;
                        listener.notifySuccess(SplashAd.this, getSlotId());
                    }
                };
                countDownTimer.start();
            }
        }
        if (pendingClose) {
            pendingClose = false;
            notifyShown();
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        LogUtils.i("APSplash", "splash activity onPause trigger.");

        for (AdPlatform adPlatform : loadedPlatforms) {
            if (adPlatform.ad instanceof BaseNativeAd) {
                ((BaseNativeAd) adPlatform.ad).onPause();
            }
        }

        cancelRequestTimer();
    }

    @Override
    public final void onRelease() {
    }

    @Override
    public final List<String> getDefaultPlatforms() {
        return Arrays.asList("tt", "inmobi_native", "veldaro", "gdt_native", "zk_native", "tt_native", "4399");
    }

    @Override
    public final void loadPlatformAd(final String platform, final AdParams adParams) {
        if (adContainer == null) {
            throw new RuntimeException("you must set an ViewGroup to show the splash");
        }

        {
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            int width = layoutParams.width;
            int height = layoutParams.height;
            if (width == ViewGroup.LayoutParams.WRAP_CONTENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                throw new RuntimeException("you should set MATCH_PARENT or an exact size instead of WRAP_CONTENT for the layoutParams of adContainer");
            }
        }

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                int width = adContainer.getWidth();
                int height = adContainer.getHeight();
                LogUtils.v("APSplash", "adContainer size:" + width + "," + height);

                if (width == 0 || height == 0) {
                    onLoadFailed("parameters invalid.");
                    return;
                }
                switch (platform) {
                    case "tt":
                        loadTTSplash(adParams);
                        break;
                    case "inmobi_native":
                        loadInmobiSplash(adParams);
                        break;
                    case "veldaro":
                        loadApicSplash(adParams);
                        break;
                    case "gdt_native":
                        loadGdtSplash(adParams);
                        break;
                    case "zk_native":
                        loadZKSplash(adParams);
                        break;
                    case "tt_native":
                        loadTNSplash(adParams);
                        break;
                    case "4399":
                        load4399Splash(adParams);
                        break;
                    default:
                        onPlatformFailed(new AdPlatform(-1, platform, null, requestTime, adParams), "no avaliable ad platform.");
                        break;
                }
            }
        });
    }

    @Override
    public final void onShowAd() {
        if (impressionReported || destroyed) return;

        LogUtils.i("APSplash", "doShowStuff: " + getSelectedPlatform().platformName);
        reportEvent(getSelectedPlatform().platformName, getSelectedPlatform().adParams.slotID, AdEvent.AD_EVENT_IMPRESSION);
        listener.clickListener.onClicked(this, getSlotId());

        switch (getSelectedPlatform().platformName)
        {
            case "tt":
            {
                Object splashAd = getSelectedPlatform().ad;
                View splashView = (View) ReflectUtils.invoke(splashAd, ReflectUtils.findMethod(splashAd.getClass(), "getSplashView"));


                splashView.measure(0,0);

                doFitWidthFitByAspectRatio(splashView);
                return;
            }

            case "veldaro":
			{
                BaseNativeAd nativeAd = (BaseNativeAd) getSelectedPlatform().ad;

                adContainer.removeAllViews();
                View view = nativeAd.createView(adContainer, adContainer.getWidth());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(((AppicNativeAd)nativeAd).getBitmaps().get(0).getWidth(), ((AppicNativeAd)nativeAd).getBitmaps().get(0).getHeight());
                addAdView(view, layoutParams);

                nativeAd.expose();

                resetState();
                return;
			}
            case "inmobi_native":
            {

                Object inmobiAd = getSelectedPlatform().ad;

                Object primaryViewOfWidth = ReflectUtils.invoke(inmobiAd,
                        ReflectUtils.findMethod(inmobiAd.getClass(),
                                "getPrimaryViewOfWidth", Context.class, View.class, ViewGroup.class, int.class),
                        activity, adContainer, adContainer, adContainer.getWidth()
                );

                ViewGroup.LayoutParams layoutParams = ((View)primaryViewOfWidth).getLayoutParams();

                if(Math.abs(layoutParams.height - adContainer.getHeight()) < 20) {
                    LogUtils.v("APSplash", "fit aspect ratio height only a little mismatch the container's height, stretch it to containers height.");
                    layoutParams.height = adContainer.getHeight();
                }

                int adHeight = layoutParams.height;
                adContainer.removeAllViews();
                adContainer.addView(wrapWithSkipButton((View) primaryViewOfWidth, layoutParams), layoutParams);

                addBottomView(adContainer.getHeight() - adHeight);

                resetState();
                return;
            }

            case "gdt_native":
            {
                BaseNativeAd nativeAd = (BaseNativeAd) getSelectedPlatform().ad;
                final View gdtView = nativeAd.createView(adContainer, adContainer.getWidth());

                adContainer.removeAllViews();
                adContainer.addView(wrapWithSkipButton(gdtView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                gdtView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int width = gdtView.getWidth();
                        int height = gdtView.getHeight();
                        if (width > 0 && height > 0) {
                            LogUtils.i("APSplash", "广告尺寸:" + width + "," + height);

                            gdtView.removeOnLayoutChangeListener(this);
                            if(Math.abs(height - adContainer.getHeight()) < 20) {
                                LogUtils.v("APSplash", "fit aspect ratio height only a little mismatch the container's height, stretch it to containers height.");
                                ViewGroup.LayoutParams gdtParam = gdtView.getLayoutParams();
                                gdtParam.height = adContainer.getHeight();
                                gdtView.setLayoutParams(gdtParam);
                            } else {
                                addBottomView(adContainer.getHeight() - height);
                            }
                        }
                    }
                });
                resetState();

                nativeAd.expose();
                return;
            }
            case "zk_native":
            {
                BaseNativeAd nativeAd = (BaseNativeAd) getSelectedPlatform().ad;

                adContainer.removeAllViews();
                View zkView = nativeAd.createView(adContainer, adContainer.getWidth());
                ViewGroup.LayoutParams zkLayout = new ViewGroup.LayoutParams(((ZkNativeAd) nativeAd).view.getWidth(), ((ZkNativeAd) nativeAd).view.getHeight());
                addAdView(zkView, zkLayout);

                nativeAd.expose();
                resetState();
                return;
            }
            case "tt_native":
            {
                BaseNativeAd nativeAd = (BaseNativeAd) getSelectedPlatform().ad;
                final View ttnView = nativeAd.createView(adContainer, adContainer.getWidth());

                adContainer.removeAllViews();
                adContainer.addView(wrapWithSkipButton(ttnView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ttnView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        int width = ttnView.getWidth();
                        int height = ttnView.getHeight();
                        if (width > 0 && height > 0) {
                            LogUtils.i("APSplash", "广告尺寸:" + width + "," + height);

                            ttnView.removeOnLayoutChangeListener(this);
                            if(Math.abs(height - adContainer.getHeight()) < 20) {
                                LogUtils.v("APSplash", "fit aspect ratio height only a little mismatch the container's height, stretch it to containers height.");
                                ViewGroup.LayoutParams ttnParam = ttnView.getLayoutParams();
                                ttnParam.height = adContainer.getHeight();
                                ttnView.setLayoutParams(ttnParam);
                            } else {
                                addBottomView(adContainer.getHeight() - height);
                            }
                        }
                    }
                });
                resetState();
                nativeAd.expose();
                return;
            }
            case "4399":
            default:
                return;
        }
    }

    /**
     * stretch width to container's width, then make aspect ratio the same as ad view
     */
    private void doFitWidthFitByAspectRatio(View sourceView) {
        int expandWidth = adContainer.getWidth();
        ViewGroup.LayoutParams fitWidthLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        sourceView.measure(0, 0);

        int viewWidth = sourceView.getMeasuredWidth();
        int viewHeight = sourceView.getMeasuredHeight();

        if(viewWidth > 0 && viewHeight > 0) {
            Log.i("SizeUtils", "fitWidthLayoutParams: content size：" + viewWidth + "," + viewHeight);
            float aspectRatio = viewWidth * 1f / viewHeight;
            int expandedHeight = (int) (expandWidth / aspectRatio);

            fitWidthLayoutParams.width = expandWidth;
            fitWidthLayoutParams.height = expandedHeight;

            Log.i("SizeUtils", "fitWidthLayoutParams: width:" + fitWidthLayoutParams.width + ",height:" + fitWidthLayoutParams.height);
        }

        if(Math.abs(fitWidthLayoutParams.height - adContainer.getHeight()) < 20) {
            LogUtils.v("APSplash", "fit aspect ratio height only a little mismatch the container's height, stretch it to containers height.");
            fitWidthLayoutParams.height = adContainer.getHeight();
        }

        adContainer.removeAllViews();

        adContainer.addView(sourceView, fitWidthLayoutParams.width, fitWidthLayoutParams.height);

        addBottomView(adContainer.getHeight() - fitWidthLayoutParams.height);
    }

    @Override
    public final void onRequestTimeout() {
        show();
    }

    private void addAdView(View toAdd, ViewGroup.LayoutParams toAddLayoutParams) {
        DisplayUtils.applyLayoutParams(adContainer, toAddLayoutParams);

        if(Math.abs(toAddLayoutParams.height - adContainer.getHeight()) < 20) {
            LogUtils.v("APSplash", "fit aspect ratio height only a little mismatch the container's height, stretch it to containers height.");
            toAddLayoutParams.height = adContainer.getHeight();
        }

        int adHeight = toAddLayoutParams.height;
        adContainer.removeAllViews();
        adContainer.addView(wrapWithSkipButton(toAdd, toAddLayoutParams), toAddLayoutParams);

        addBottomView(adContainer.getHeight() - adHeight);
    }

    private View wrapWithSkipButton(View view,ViewGroup.LayoutParams param) {
        FrameLayout wrapLayout = new FrameLayout(activity);
        wrapLayout.addView(view, 0, param);

        float aRadius = 50;
        float[] outerR = {aRadius, aRadius, aRadius, aRadius, aRadius, aRadius, aRadius, aRadius};//产生一个外圆角矩形
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);

        ShapeDrawable skipButtonBackground = new ShapeDrawable(roundRectShape);
        skipButtonBackground.getPaint().setColor(Color.BLACK);//此处可以设置他的填充背景色
        skipButtonBackground.setAlpha(127);
        skipButtonBackground.getPaint().setStyle(Paint.Style.FILL);//充满

        LinearLayout countdownLayout = new LinearLayout(activity);
        countdownLayout.setOrientation(LinearLayout.HORIZONTAL);
        countdownLayout.setGravity(Gravity.CENTER);
        countdownLayout.setPadding(15, 15, 15, 15);

        countdownText = new TextView(activity);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        TextView divider = new TextView(activity);
        divider.setText("|");
        divider.setPadding(10, 0, 10, 0);
        divider.setTextColor(Color.WHITE);
        divider.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        TextView skipText = new TextView(activity);
        skipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        skipText.setText("跳过");
        skipText.setTextColor(Color.WHITE);

        countdownLayout.addView(countdownText);
        countdownLayout.addView(divider);
        countdownLayout.addView(skipText);

        countdownLayout.setBackgroundDrawable(skipButtonBackground);

        countdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.notifySuccess(SplashAd.this, getSlotId());

                try {
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        });

        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        countdownParams.setMargins(0, 30, 30, 0);
        wrapLayout.addView(countdownLayout, 1, countdownParams);
        return wrapLayout;
    }

    private void loadInmobiSplash(final AdParams adParams) {
        final String slotID = adParams.slotID;
        final int weight = adParams.weight;
        final String appID = adParams.appID;

        long inmobiAdID = 0;

        try {
            inmobiAdID = Long.parseLong(slotID);
        } catch (Exception e) {
        }

        final long requestTime = this.requestTime;

        LogUtils.v("APSplash", "inmobi splash ad load, appID:" + appID + ",slotID:" + inmobiAdID + ",weight:" + weight);

        if (inmobiAdID == 0) {
            onPlatformFailed(new AdPlatform(weight, "inmobi_native", null, requestTime, adParams), "no avaliable ad platform.");
            return;
        }

        Class sdkClass = ReflectUtils.findClass("");
        Method initMethod = ReflectUtils.findMethod(sdkClass, "init", Context.class, String.class);
        ReflectUtils.invoke(sdkClass, initMethod, activity, appID);

        Class nativeClass = ReflectUtils.findClass("");
        Class listenerClass = ReflectUtils.findClass("");

        adObject = ReflectUtils.newInstance(
                ReflectUtils.findConstructor(nativeClass, Context.class, long.class, listenerClass),
                activity, inmobiAdID,
                ReflectUtils.createProxy(listenerClass, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        switch (method.getName()) {
                            case "onAdLoadFailed":
                                String msg = ReflectUtils.invokeOnElement(args,1, "getMessage");
                                onPlatformFailed(new AdPlatform(weight, "inmobi_native", null, requestTime, adParams), msg);
                                break;
                            case "onAdLoadSucceeded":
                                onPlatformLoaded(new AdPlatform(weight, "inmobi_native", args[0], requestTime, adParams));

                                if(timedOut) {
                                    LogUtils.v("APSplash", "inmobiad load success but there has a already loaded ad or timeout, ignore this.");
                                    try {
                                        Method destroyMethod = ReflectUtils.findMethod(adObject.getClass(), "destroy");
                                        ReflectUtils.invoke(adObject, destroyMethod);
                                        adObject = null;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case "onAdClicked":
                                onPlatformClicked(new AdPlatform(weight, "inmobi_native", null, requestTime, adParams));
                                break;
                            default:
                                break;
                        }
                        return null;
                    }
                })
        );

        Method setDownloaderEnabledMethod = ReflectUtils.findMethod(nativeClass, "setDownloaderEnabled", boolean.class);
        Method loadMethod = ReflectUtils.findMethod(nativeClass, "load", Context.class);

        ReflectUtils.invoke(adObject, setDownloaderEnabledMethod, true);
        ReflectUtils.invoke(adObject, loadMethod, activity.getApplicationContext());
    }

    private void loadTTSplash(final AdParams adParams) {

        final String appID = adParams.appID;
        final String slotID = adParams.slotID;
        final int weight = adParams.weight;
        final long requestTime = this.requestTime;

        //start init tt sdk
        Class managerFactoryClass = ReflectUtils.findClass("");
        Method getInstanceMethod = ReflectUtils.findMethod(managerFactoryClass, "getInstance", Context.class);
        Object ttAdManager = ReflectUtils.invoke(managerFactoryClass, getInstanceMethod, activity);

        Method setDirectDownloadNetworkTypeMethod = ReflectUtils.findMethod(ttAdManager.getClass(), "setDirectDownloadNetworkType", int[].class);

        Class tTAdConstantClass = ReflectUtils.findClass("");
        if (APAD.getIsMobileNetworkDirectlyDownload()) {
            ReflectUtils.invoke(ttAdManager, setDirectDownloadNetworkTypeMethod, new Object[]{new int[]{
                    ReflectUtils.getStaticField(tTAdConstantClass, "NETWORK_STATE_2G"),
                    ReflectUtils.getStaticField(tTAdConstantClass, "NETWORK_STATE_3G"),
                    ReflectUtils.getStaticField(tTAdConstantClass, "NETWORK_STATE_4G"),
                    ReflectUtils.getStaticField(tTAdConstantClass, "NETWORK_STATE_WIFI")
            }});
        } else {
            ReflectUtils.invoke(ttAdManager, setDirectDownloadNetworkTypeMethod, new Object[]{new int[]{
                    ReflectUtils.getStaticField(tTAdConstantClass, "NETWORK_STATE_WIFI")
            }});
        }

        ((TTAdManager) ttAdManager).setAllowShowNotifiFromSDK(false);
        ReflectUtils.invoke(ttAdManager, ReflectUtils.findMethod(ttAdManager.getClass(), "setAppId", String.class), appID);
        ReflectUtils.invoke(ttAdManager, ReflectUtils.findMethod(ttAdManager.getClass(), "setName", String.class), CoreUtils.getAppName(activity));
        //end init tt sdk

        Class adSlotClass = ReflectUtils.findClass("");
        Object adSlot = ReflectUtils.newInstance(ReflectUtils.findConstructor(adSlotClass));
        Method setCodeIdMethod = ReflectUtils.findMethod(adSlotClass, "setCodeId", String.class);
        Method setImageAcceptedSizeMethod = ReflectUtils.findMethod(adSlotClass, "setImageAcceptedSize", int.class, int.class);
        Method setSupportDeepLinkMethod = ReflectUtils.findMethod(adSlotClass, "setSupportDeepLink", boolean.class);
        Method setAdCountMethod = ReflectUtils.findMethod(adSlotClass, "setAdCount", int.class);
        Method buildMethod = ReflectUtils.findMethod(adSlotClass, "build");


        adSlot = ReflectUtils.invoke(adSlot, setCodeIdMethod, slotID);
        adSlot = ReflectUtils.invoke(adSlot, setImageAcceptedSizeMethod, adContainer.getWidth(), adContainer.getHeight());
        adSlot = ReflectUtils.invoke(adSlot, setSupportDeepLinkMethod, true);
        adSlot = ReflectUtils.invoke(adSlot, setAdCountMethod, 1);
        adSlot = ReflectUtils.invoke(adSlot, buildMethod);

        Object adNative = ReflectUtils.invoke(ttAdManager, ReflectUtils.findMethod(ttAdManager.getClass(), "createAdNative", Context.class), activity);

        Class adNativeClass = adNative.getClass();

        Class splashAdListenerClass = ReflectUtils.findClass("");
        Method loadSplashADMethod = ReflectUtils.findMethod(adNativeClass, "loadSplashAd", adSlot.getClass(), splashAdListenerClass, int.class);

        Object[] loadSplashArgs = new Object[3];
        loadSplashArgs[0] = adSlot;
        loadSplashArgs[1] = ReflectUtils.createProxy(splashAdListenerClass, new InvocationHandler() {
            @Override
            public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                switch (method.getName()) {
                    case "onError":
                        onPlatformFailed(new AdPlatform(weight, "tt", null, requestTime, adParams), (String) objects[1]);
                        break;
                    case "onSplashAdLoad":
                        onPlatformLoaded(new AdPlatform(weight, "tt", objects[0], requestTime, adParams));

                        //set splashAd interaction listener start
                        Object splashAd = objects[0];
                        Class adInteractionListenerClass = ReflectUtils.findClass("");
                        Method splashInteractionCallbackRegisterMethod = ReflectUtils.findMethod(splashAd.getClass(), "setSplashInteractionListener", adInteractionListenerClass);
                        Object splashInteractionCallback = ReflectUtils.createProxy(adInteractionListenerClass, new InvocationHandler() {
                            boolean clicked = false;

                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                switch (method.getName()) {
                                    case "onAdClicked":
                                        //用户点击了广告
                                        onPlatformClicked(new AdPlatform(weight, "tt", null, requestTime, adParams));
                                        clicked = true;
                                        break;
                                    case "onAdShow":
                                        //广告曝光
                                        pendingClose = true;
                                        break;
                                    case "onAdSkip":
                                        //用户点击跳过广告
                                        notifyShown();
                                        break;
                                    case "onAdTimeOver":
                                        //广告倒计时结束
                                        pendingClose = true;

                                        if(resumed) {
                                            notifyShown();
                                            pendingClose = false;
                                        }
                                        break;
                                }
                                return null;
                            }
                        });
                        ReflectUtils.invoke(splashAd, splashInteractionCallbackRegisterMethod, splashInteractionCallback);
                        //set splashAd interaction listener end
                        break;
                    case "onTimeout":
                        onPlatformFailed(new AdPlatform(weight, "tt", null, requestTime, adParams), "load timeout.");
                        break;
                }
                return null;
            }
        });

        setSplashAdTimeoutInternal(loadSplashArgs);

        ReflectUtils.invoke(adNative, loadSplashADMethod, loadSplashArgs);
    }

    private void setSplashAdTimeoutInternal(Object[] loadSplashArgs) {
        AdManager.setActivity(activity);
        loadSplashArgs[2] = AdManager.getTimeoutSeconds() * 1000;
    }

    private void loadGdtSplash(AdParams adParams) {
        final int weight = adParams.weight;
        final long requestTime = this.requestTime;
        GdtNativeAd gdtAd = new GdtNativeAd(activity, AdType.AD_TYPE_SPLASH, adParams, getSlotId(), new NativeAdListener() {
            @Override
            public void onLoaded(BaseNativeAd ad) {
                onPlatformLoaded(new AdPlatform(weight, "gdt_native", ad, requestTime, adParams));
            }

            @Override
            public void onLoadFailed(BaseNativeAd ad, String desc) {
            }

            @Override
            public void onImpression() {
            }

            @Override
            public void onShown(BaseNativeAd ad) {
                SplashAd.this.onPlatformClicked(new AdPlatform(weight, "gdt_native", null, requestTime, adParams));
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onExposed() {
            }
        });

        gdtAd.setAdSize(adContainer.getWidth(), adContainer.getHeight());
        gdtAd.startLoad();


    }

    private void loadZKSplash(AdParams adParams) {
        final int weight = adParams.weight;
        final long requestTime = this.requestTime;

        ZkNativeAd nativeAd = new ZkNativeAd(activity, AdType.AD_TYPE_SPLASH, adParams, getSlotId(), new NativeAdListener() {
            @Override
            public void onLoaded(BaseNativeAd ad) {
                onPlatformLoaded(new AdPlatform(weight, "zk_native", ad, requestTime, adParams));
            }

            @Override
            public void onLoadFailed(BaseNativeAd ad, String desc) {
                onPlatformFailed(new AdPlatform(weight, "zk_native", ad, requestTime, adParams), desc);
            }

            @Override
            public void onImpression() {
            }

            @Override
            public void onShown(BaseNativeAd ad) {
                SplashAd.this.onPlatformClicked(new AdPlatform(weight, "zk_native", null, requestTime, adParams));
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onExposed() {
            }
        });

        nativeAd.setAdSize(adContainer.getWidth(), adContainer.getHeight());
        nativeAd.startLoad();
    }

    private void loadTNSplash(AdParams adParams) {
        final int weight = adParams.weight;
        final long requestTime = this.requestTime;

        ReflectiveTTNativeAd nativeAd = new ReflectiveTTNativeAd(activity, AdType.AD_TYPE_SPLASH, adParams, getSlotId(), new NativeAdListener() {
            @Override
            public void onLoaded(BaseNativeAd ad) {
                onPlatformLoaded(new AdPlatform(weight, "tt_native", ad, requestTime, adParams));
            }

            @Override
            public void onLoadFailed(BaseNativeAd ad, String desc) {
                onPlatformFailed(new AdPlatform(weight, "tt_native", null, requestTime, adParams), desc);
            }

            @Override
            public void onImpression() {
            }

            @Override
            public void onShown(BaseNativeAd ad) {
                SplashAd.this.onPlatformClicked(new AdPlatform(weight, "tt_native", null, requestTime, adParams));
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onExposed() {
            }
        });

        nativeAd.setAdSize(adContainer.getWidth(), adContainer.getHeight());
        nativeAd.startLoad();
    }

    private void load4399Splash(AdParams adParams) {
        final String slotID = adParams.slotID;

        LogUtils.i("APSplash", "4399 splash ad load...");

        AdUnionSplash adUnionSplash = new AdUnionSplash();
        adUnionSplash.loadSplashAd(activity, adContainer, slotID, new OnAuSplashAdListener() {
        });
    }

    private void loadApicSplash(final AdParams adParams) {
        final String slotID = adParams.slotID;
        final int weight = adParams.weight;
        final long loadStartInMills = requestTime;

        LogUtils.v("APSplash", "api splash ad load, slotID:" + slotID + ",weight:" + weight);

        AppicNativeAd appicAd = new AppicNativeAd(activity, AdType.AD_TYPE_SPLASH, adParams, getSlotId(), new NativeAdListener() {
            @Override
            public void onLoaded(BaseNativeAd ad) {
                onPlatformLoaded(new AdPlatform(weight, "veldaro", ad, loadStartInMills, adParams));
            }

            @Override
            public void onLoadFailed(BaseNativeAd ad, String desc) {
                onPlatformFailed(new AdPlatform(weight, "veldaro", null, loadStartInMills, adParams), desc);
            }

            @Override
            public void onImpression() {

            }

            @Override
            public void onShown(BaseNativeAd ad) {
                SplashAd.this.onPlatformClicked(new AdPlatform(weight, "veldaro", null, loadStartInMills, adParams));
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onExposed() {
            }
        });
        appicAd.startLoad();
    }

    private void resetState() {
        activityBound = true;
        AdManager.setActivity(activity);
        remainingSeconds = AdManager.getCountdownSeconds();
        countdownText.setText(String.valueOf(remainingSeconds));
        countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingSeconds--;
                countdownText.setText(String.valueOf(remainingSeconds));
            }

            public void onFinish() {
                LogUtils.v("APSplash", "splash expired, callback close.");
                countDownTimer  = null;
                listener.notifySuccess(SplashAd.this, getSlotId());
            }
        };
        countDownTimer.start();
    }

    @Override
    public void destroy() {
        super.destroy();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (adObject != null) {
            try {
                Method destroyMethod = ReflectUtils.findMethod(adObject.getClass(), "destroy");
                ReflectUtils.invoke(adObject, destroyMethod);
                adObject =null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (AdPlatform adPlatform : loadedPlatforms) {
            if (adPlatform.ad instanceof BaseNativeAd) {
                ((BaseNativeAd) adPlatform.ad).recycle();
            }
        }

        handler = null;
    }

    private void addBottomView(int bottomHeight) {
        LogUtils.v("APSplash", "add bottom view...");
        if (bottomHeight <= 0) {
            LogUtils.v("APSplash", "bottom view height less than zero, no need to add bottom view.");
            return;
        }
        if (bottomLayoutRes == 0) {
            LogUtils.v("APSplash", "no bottom layout res set, add bottom view finished.");
            return;
        }
        try {
            View bottomView = activity.getLayoutInflater().inflate(bottomLayoutRes, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1;
            adContainer.addView(bottomView, layoutParams);
            LogUtils.v("APSplash", "add bottom view success.");
        } catch (Exception e) {
            LogUtils.v("APSplash", "inflate bottom view failed, invalid resID");
        }
    }
}

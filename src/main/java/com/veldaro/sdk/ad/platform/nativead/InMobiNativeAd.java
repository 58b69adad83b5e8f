package com.veldaro.sdk.ad.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.util.ReflectUtils;
import com.veldaro.sdk.core.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeAd extends BaseNativeAd {

    private Object nativeAd;

    public InMobiNativeAd(Activity context, APBaseAD.AdType adType, APBaseAD.AdParams params, String partnerId, NativeAdListener listener) {
        super(context, adType, params, partnerId, listener);
    }

    @Override
    public final void loadAd() {

        long id = 0;
        try {
            id = Long.parseLong(adParams.slotID);
        }catch(Exception e) {
            e.printStackTrace();
        }

        if(id == 0) {
            notifyLoadFailed("config invalid");
            return;
        }
        // init
        Class<?> initManager = ReflectUtils.classForName("");
        Method init = ReflectUtils.getMethod(initManager, "init", Context.class, String.class);
        ReflectUtils.invoke(initManager,init,context,adParams.appID);


        //load ad
        Class<?> nativeAdCls = ReflectUtils.classForName("");
        Class<?> listenerCls = ReflectUtils.classForName("");

        Constructor<?> constructor = ReflectUtils.getConstructor(nativeAdCls, Context.class, long.class, listenerCls);
        InvocationHandler callback = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String message;
                switch (method.getName()) {
                    case "onAdLoadSucceeded": {
                        onLoadSuccess(args[0]);
                        break;
                    }
                    case "onAdLoadFailed": {
                        message = ReflectUtils.invokeOnArgument(args, 1, "getMessage");
                        notifyLoadFailed(message);
                        break;
                    }
                    case "onAdClicked": {
                        notifyAdClicked();
                        break;
                    }
                    default: {
                        LogUtils.i("IMBAPNative", "inmobi:");
                        break;
                    }
                }
                return null;
            }
        };
        Object callbackProxy = ReflectUtils.newProxy(listenerCls, callback);
        nativeAd = ReflectUtils.newInstance(constructor, context, id, callbackProxy);

        //setDownloaderEnabled
        Method setDownloaderEnabled = ReflectUtils.getMethod(nativeAdCls, "setDownloaderEnabled", boolean.class);
        ReflectUtils.invoke(nativeAd, setDownloaderEnabled, true);

        Method load = ReflectUtils.getMethod(nativeAdCls, "load",Context.class);
        ReflectUtils.invoke(nativeAd,load,context.getApplicationContext());
    }

    @Override
    public final String getImageUrl() {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getCustomAdContent = ReflectUtils.getMethod(nativeAdCls, "getCustomAdContent");
        JSONObject object = (JSONObject) ReflectUtils.invoke(getNativeAd(), getCustomAdContent);
        String url = null;
        try {
            JSONObject urlObject = object.getJSONObject("screenshots");
            url = urlObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected final String getDescription() {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getAdDescription = ReflectUtils.getMethod(nativeAdCls, "getAdDescription");
        return (String) ReflectUtils.invoke(getNativeAd(), getAdDescription);
    }

    @Override
    protected final String getTitle() {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getAdTitle = ReflectUtils.getMethod(nativeAdCls, "getAdTitle");
        return (String) ReflectUtils.invoke(getNativeAd(), getAdTitle);
    }

    @Override
    protected final View createNativeView(final ViewGroup container, final int width) {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getPrimaryViewOfWidth = ReflectUtils.getMethod(nativeAdCls, "getPrimaryViewOfWidth", Context.class, View.class, ViewGroup.class, int.class);
        return (View) ReflectUtils.invoke(getNativeAd(), getPrimaryViewOfWidth, context, container, container, width == -1 ? container.getWidth() : width);
    }

    @Override
    protected final void releaseResources() {

    }

    @Override
    public final String getPlatformTag() {
        return "inmobi_native";
    }

    @Override
    public final void registerClickView(ViewGroup container) {
        throw new RuntimeException("Unsupported Operation.");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method resume = ReflectUtils.getMethod(nativeAdCls, "resume");
        ReflectUtils.invoke(getNativeAd(), resume);
    }

    @Override
    public final void onPause() {
        super.onPause();
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method pause = ReflectUtils.getMethod(nativeAdCls, "pause");
        ReflectUtils.invoke(getNativeAd(), pause);
    }

    @Override
    public final void recycle() {
        super.recycle();
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method destroy = ReflectUtils.getMethod(nativeAdCls, "destroy");
        ReflectUtils.invoke(getNativeAd(), destroy);
    }
}

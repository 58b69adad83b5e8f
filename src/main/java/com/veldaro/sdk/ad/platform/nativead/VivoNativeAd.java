package com.veldaro.sdk.ad.platform.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.util.BitmapLoader;
import com.veldaro.sdk.ad.util.ReflectUtils;
import com.veldaro.sdk.core.APCore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VivoNativeAd extends BaseNativeAd {

    public enum ImageDisplayMode {
        L_IMG,
        NONE
    }

    private List<Bitmap> bitmaps = new ArrayList<>();
    private ImageDisplayMode imageMode = ImageDisplayMode.L_IMG;

    public VivoNativeAd(Activity context, APBaseAD.AdType adType, APBaseAD.AdParams params, String partnerId, NativeAdListener listener) {
        super(context, adType, params, partnerId, listener);
    }

    @Override
    protected final void loadAd() {
        Class<?> vivoNativeAd = ReflectUtils.classForName("");
        Class<?> vivoNativeAdLoadListener = ReflectUtils.classForName("");
        Constructor<?> vivoNativeAdConstructor = ReflectUtils.getConstructor(vivoNativeAd, Activity.class, String.class, vivoNativeAdLoadListener);
        Object callback = ReflectUtils.newProxy(vivoNativeAdLoadListener, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                String message;
                switch (method.getName()) {
                    case "onADLoaded": {
                        List<Object> ads = (List<Object>) args[0];
                        String imgUrl = null;
                        if(ads != null && ads.size() > 0) {
                            Object ad = ads.get(0);
                            imgUrl = (String) ReflectUtils.invoke(ad, ReflectUtils.getMethod(ad.getClass(), "getImgUrl"));
                        }
                        if(imgUrl != null) {
                            // no image wanted: report the ad without loading its picture
                            if(imageMode == ImageDisplayMode.NONE){
                                onLoadSuccess(ads.get(0));
                                return null;
                            }

                            BitmapLoader.load(APCore.getContext(), imgUrl, new BitmapLoader.Callback() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    bitmaps.add(bitmap);
                                    onLoadSuccess(ads.get(0));
                                }

                                @Override
                                public void onFailed() {
                                    notifyLoadFailed("render failed.");
                                }
                            });
                        }else {
                            notifyLoadFailed("no fill.");
                        }
                        break;
                    }
                    case "onNoAD": {
                        message = ReflectUtils.invokeOnArgument(args, 0, "getErrorMsg");
                        if(message == null) {
                            message = "no fill.";
                        }
                        notifyLoadFailed(message);
                        break;
                    }
                }
                return null;
            }
        });
        Object vivoNativeAdIns = ReflectUtils.newInstance(vivoNativeAdConstructor, context, adParams.slotID, callback);

        //load ad
        Method loadAd = ReflectUtils.getMethod(vivoNativeAd, "loadAd");
        ReflectUtils.invoke(vivoNativeAdIns, loadAd);
    }

    @Override
    public final String getImageUrl() {
        Method getImgUrlMethod = ReflectUtils.getMethod(getNativeAd().getClass(), "getImgUrl");
        return (String) ReflectUtils.invoke(getNativeAd(), getImgUrlMethod);
    }

    @Override
    protected final String getDescription() {
        Method getDescMethod = ReflectUtils.getMethod(getNativeAd().getClass(), "getDesc");
        return (String) ReflectUtils.invoke(getNativeAd(), getDescMethod);
    }

    @Override
    protected final String getTitle() {
        Class<?> nativeAdCls = getNativeAd().getClass();
        Method getTitle = ReflectUtils.getMethod(nativeAdCls, "getTitle");
        return (String) ReflectUtils.invoke(getNativeAd(), getTitle);
    }

    @Override
    protected final View createNativeView(final ViewGroup container, final int width) {
        final Object nativeAd = getNativeAd();
        View ad = createBaseView(container, width, bitmaps.get(0));

        //logo
        FrameLayout root = new FrameLayout(context);
        root.addView(ad);
        ImageView logo = new ImageView(context);
        Class<?> nativeAdCls = nativeAd.getClass();
        Method getAdLogo = ReflectUtils.getMethod(nativeAdCls, "getAdLogo");
        Bitmap logoBitmap = (Bitmap) ReflectUtils.invoke(nativeAd, getAdLogo);
        logo.setImageBitmap(logoBitmap);
        FrameLayout.LayoutParams ivLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        root.addView(logo, ivLp);

        //click listener
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Method onClicked = ReflectUtils.getMethod(nativeAd.getClass(), "onClicked", View.class);
                ReflectUtils.invoke(nativeAd, onClicked, new Object[]{root});
                notifyAdClicked();
            }
        });

        return root;
    }

    @Override
    protected final void releaseResources() {

    }

    @Override
    public final String getPlatformTag() {
        return "vivo_native";
    }

    @Override
    public final void registerClickView(ViewGroup container) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View container) {
                final Object nativeAd = getNativeAd();
                Method onClicked = ReflectUtils.getMethod(nativeAd.getClass(), "onClicked", View.class);
                ReflectUtils.invoke(nativeAd, onClicked, container);
                notifyAdClicked();
            }
        });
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

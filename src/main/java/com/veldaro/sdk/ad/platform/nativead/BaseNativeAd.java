package com.veldaro.sdk.ad.platform.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.core.utils.LogUtils;

/**
 * Loads one native ad from one platform for a slot (NativeAD, SplashAd) and reports to the slot's
 * NativeAdListener. Subclasses do the platform's own loading and reading.
 */
public abstract class BaseNativeAd {

    private static final String TAG = "BaseNativeAd";

    protected final Activity context;
    protected final APBaseAD.AdParams adParams;
    private final NativeAdListener listener;
    /** -1 until setAdSize is called. */
    protected int adWidth = -1;
    protected int adHeight = -1;

    /** The platform's own ad object, set by onLoadSuccess. */
    private Object nativeAd;
    private boolean impressionReported;

    public BaseNativeAd(Activity context, APBaseAD.AdType adType, APBaseAD.AdParams adParams, String slotId,
                        NativeAdListener listener) {
        this.context = context;
        this.adParams = adParams;
        this.listener = listener;
    }

    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    /**
     * Starts the platform's load. A loader that throws (for example because the platform's SDK is
     * not in the app) ends in a load failure.
     */
    public void startLoad() {
        try {
            loadAd();
        } catch (Exception e) {
            LogUtils.i(TAG, getPlatformTag() + " load error: " + e);
            notifyLoadFailed(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    protected abstract void loadAd();

    protected void onLoadSuccess(Object ad) {
        nativeAd = ad;
        impressionReported = false;
        listener.onLoaded(this);
    }

    protected void notifyLoadFailed(String message) {
        listener.onLoadFailed(this, message);
    }

    protected void notifyAdClicked() {
        listener.onShown(this);
    }

    /** Reports the impression once per loaded ad. */
    protected void reportImpression() {
        if (!impressionReported) {
            impressionReported = true;
            listener.onImpression();
        }
    }

    /** The ad has been put into the app's container. */
    public void expose() {
        reportImpression();
        listener.onExposed();
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    /** Builds the ad's view for the container; width -1 means the container's width. */
    public View createView(ViewGroup container, int width) {
        View view = createNativeView(container, width);
        listener.onReady();
        return view;
    }

    /** The ad's picture scaled to the width (the container's width when -1), keeping its ratio. */
    protected View createBaseView(ViewGroup container, int width, Bitmap bitmap) {
        int viewWidth = width == -1 ? container.getWidth() : width;
        int viewHeight = bitmap.getWidth() > 0 ? (int) ((long) viewWidth * bitmap.getHeight() / bitmap.getWidth()) : 0;
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
        return imageView;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Frees what the loaded ad holds. */
    public void recycle() {
        releaseResources();
    }

    public abstract String getImageUrl();

    protected abstract String getDescription();

    protected abstract String getTitle();

    protected abstract View createNativeView(ViewGroup container, int width);

    protected abstract void releaseResources();

    public abstract String getPlatformTag();

    /** Makes a tap on the container (the app's own rendering) count as a tap on the ad. */
    public abstract void registerClickView(ViewGroup container);
}

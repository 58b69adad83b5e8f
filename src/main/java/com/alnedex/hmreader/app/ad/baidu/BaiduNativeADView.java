package com.alnedex.hmreader.app.ad.baidu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 百度原生广告的视图。本版本不带百度广告 SDK，广告从不加载，视图一直隐藏
 */
public class BaiduNativeADView extends FrameLayout {

    /** 广告事件的监听 */
    public interface AdListener {
    }

    private boolean autoShow;
    private OnClickListener closeListener;

    public BaiduNativeADView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new LayoutParams(width, height));
        setVisibility(View.GONE);
    }

    /** 加载完后是否自己显示 */
    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    /** 点击关闭广告 */
    public void setOnCloseListener(OnClickListener listener) {
        this.closeListener = listener;
    }

    /** Shows the ad once it has loaded; no ad ever loads here, so the view stays hidden. */
    public void showAd() {
    }
}

package com.iflytek.lab.widget.bookview;

import android.view.MotionEvent;

/**
 * 页面上的一个点击区域
 */
public interface BookViewEventNode {

    /**
     * 处理一次点击（按下与抬起）
     *
     * @return 是否已处理；未处理时点击交给下一个区域或阅读视图
     */
    boolean handleEvent(MotionEvent down, MotionEvent up);
}

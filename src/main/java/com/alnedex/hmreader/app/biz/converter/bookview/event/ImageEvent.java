/*
 * Holds an EPub page image, with its file path, together with the rect it occupies. handleEvent is
 * overridden to return false, so a tap on the image turns the page or opens the menu as usual.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.iflytek.lab.widget.bookview.PageRenderer;

/**
 * EPub 页面上的一张图片及其所在区域。图片不接收点击，点击照常翻页或弹出菜单
 */
public class ImageEvent extends ClickEventNode {

    private Bitmap image;
    private String imagePath;

    public ImageEvent(PageRenderer renderer, RectF rect, PageFlag flag) {
        super(renderer, rect, flag);
    }

    /** 图片及其文件路径 */
    public void setImage(Bitmap image, String imagePath) {
        this.image = image;
        this.imagePath = imagePath;
    }

    /**
     * The rect checks of the parent class are skipped, so no image click ever reaches a listener.
     */
    @Override
    public boolean handleEvent(MotionEvent down, MotionEvent up) {
        return false;
    }
}

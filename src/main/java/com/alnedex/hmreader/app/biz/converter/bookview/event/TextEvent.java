/*
 * Stands for a text run on an EPub page as an event node whose handleEvent always returns false,
 * so text takes no clicks.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.event;

import android.view.MotionEvent;

import com.iflytek.lab.widget.bookview.BookViewEventNode;
import com.iflytek.lab.widget.bookview.PageRenderer;

/**
 * EPub 页面上的一段文字。文字不接收点击
 */
public class TextEvent implements BookViewEventNode {

    public TextEvent(String text, PageRenderer renderer, PageFlag flag) {
    }

    @Override
    public boolean handleEvent(MotionEvent down, MotionEvent up) {
        return false;
    }
}

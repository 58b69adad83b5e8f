/*
 * Combines several click areas into one BookViewEventNode, so a page can return a single node from
 * renderPage while holding many areas.
 */
package com.iflytek.lab.widget.bookview;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个点击区域的组合，按加入顺序询问，第一个处理的区域结束询问
 */
public class CompositeBookViewEvent implements BookViewEventNode {

    /**
     * Kept in insertion order, which is the order handleEvent asks them in; addEvent keeps null
     * out of it.
     */
    private final List<BookViewEventNode> events = new ArrayList<>();

    /**
     * Null nodes are skipped.
     */
    public CompositeBookViewEvent(BookViewEventNode... nodes) {
        if (nodes != null) {
            for (BookViewEventNode node : nodes) {
                addEvent(node);
            }
        }
    }

    public void addEvent(BookViewEventNode node) {
        if (node != null) {
            events.add(node);
        }
    }

    @Override
    public boolean handleEvent(MotionEvent down, MotionEvent up) {
        // An earlier area that returns true hides the tap from all later ones; when every area
        // returns false, or the list is empty, the tap is passed on.
        for (BookViewEventNode node : events) {
            if (node.handleEvent(down, up)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Keeps the readiness of page parts as bits of one int.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.renderer.page;

/**
 * 页面各部分是否已准备好，按位记录
 */
public class PageState {

    private int readyFlags;

    /** mask 中的各位是否都已准备好 */
    public boolean isReady(int mask) {
        // All bits of mask must be set, so a mask of 0 always reads as ready.
        return (readyFlags & mask) == mask;
    }

    public void reset() {
        readyFlags = 0;
    }
}

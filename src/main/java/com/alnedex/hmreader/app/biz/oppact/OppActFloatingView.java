/*
 * Same banner behavior, except that entries are picked by OppContent.PLACE_FLOATING instead of the
 * banner place.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.view.ViewGroup;

import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;

/**
 * 页面上的运营浮层：在容器中显示该页面的第一个浮层内容，点击进入活动。
 */
public class OppActFloatingView extends OppActBannerController {

    public OppActFloatingView(String posId, ViewGroup container) {
        super(posId, container, OppContent.PLACE_FLOATING);
    }
}

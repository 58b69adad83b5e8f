/*
 * Shows one page's operation content as a single image in a container. On each load it picks the
 * first entry whose place equals this controller's place and whose isShow is set. It removes the
 * view shown before, reporting onFinish, then adds an ImageView for the pick and reports onShow.
 * shownContent and shownView always change together, so at most one view from this controller is
 * in the container.
 */
package com.alnedex.hmreader.app.biz.oppact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnedex.hmreader.app.biz.oppact.domain.OppContent;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 页面上的运营横幅：在容器中显示该页面的第一个横幅内容，点击进入活动。
 */
public class OppActBannerController implements OppActListener {

    private final String posId;
    private final ViewGroup container;
    private final int place;
    private OppActCallback callback;
    private OppContent shownContent;
    private ImageView shownView;

    public OppActBannerController(String posId, ViewGroup container) {
        this(posId, container, OppContent.PLACE_BANNER);
    }

    /**
     * This constructor is protected so a subclass can pick another place, as OppActFloatingView
     * does.
     */
    protected OppActBannerController(String posId, ViewGroup container, int place) {
        this.posId = posId;
        this.container = container;
        this.place = place;
    }

    public void setCallback(OppActCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public void onContentsLoaded(List<OppContent> contents) {
        OppContent content = null;
        // The first match wins: with banner entries B and C both shown, only B is used. A null
        // list throws here.
        for (OppContent item : contents) {
            if (item.place == place && item.isShow) {
                content = item;
                break;
            }
        }
        // The old view is removed on every load, even when the same content is picked again, so
        // onFinish and then onShow fire for it.
        if (shownContent != null) {
            // The fields are cleared before onFinish, so the callback already sees nothing shown.
            OppContent finished = shownContent;
            container.removeView(shownView);
            shownContent = null;
            shownView = null;
            if (callback != null) {
                callback.onFinish(this, finished);
            }
        }
        if (content != null) {
            show(content);
        }
    }

    private void show(final OppContent content) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(OppActBannerController.this, content);
                }
                // The callback hears of the click before routing starts.
                OppActionRouter.forActivity(content.activity).route(v.getContext(), content);
            }
        });
        Glide.with(container.getContext()).load(content.activity.img).into(view);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shownContent = content;
        shownView = view;
        if (callback != null) {
            callback.onShow(this, content);
        }
    }
}

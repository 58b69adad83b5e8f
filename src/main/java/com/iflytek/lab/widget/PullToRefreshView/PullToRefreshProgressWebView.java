package com.iflytek.lab.widget.PullToRefreshView;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.lab.widget.ProgressWebView;

/**
 * A ProgressWebView that is refreshed by pulling it down while it shows the top of its page.
 */
public class PullToRefreshProgressWebView extends PullToRefreshBase<ProgressWebView> {

    public PullToRefreshProgressWebView(Context context) {
        super(context);
    }

    public PullToRefreshProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ProgressWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new ProgressWebView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }
}

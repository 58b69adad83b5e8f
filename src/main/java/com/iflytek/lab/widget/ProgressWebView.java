/*
 * Shows a web page with a horizontal progress bar laid over the top of the page while it loads.
 * The constructor adds the bar, hidden at first, and installs its own WebChromeClient. That client
 * moves the bar with the load progress and hides it at 100, then passes progress, title and icon
 * callbacks on to the page-info listener when one is set. setWebChromeClient keeps a single
 * client, so setting another one afterwards replaces this one and the bar and listener are no
 * longer updated.
 */
package com.iflytek.lab.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads.
 */
public class ProgressWebView extends WebView {

    /** Receives the title, icons and load progress of the page shown. */
    public interface IOnReceivedPageInfoListener {

        void onReceivedIcon(WebView view, Bitmap icon);

        void onReceivedTitle(WebView view, String title);

        void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);

        void onProgressChanged(WebView view, int newProgress);
    }

    private final ProgressBar progressBar;
    /**
     * Null until set; each forwarding callback checks for null, so pages load the same with or
     * without a listener.
     */
    private IOnReceivedPageInfoListener pageInfoListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        // Converts 3 dp to pixels; for example, a density of 2.0 gives a bar 6 px tall.
        int height = Math.round(3 * context.getResources().getDisplayMetrics().density);
        // WebView is an AbsoluteLayout, so these params give the full width, the computed height
        // and the position x 0, y 0.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and is hidden once progress reaches 100, so
                // a finished page shows no bar.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                if (pageInfoListener != null) {
                    pageInfoListener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (pageInfoListener != null) {
                    pageInfoListener.onReceivedIcon(view, icon);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (pageInfoListener != null) {
                    pageInfoListener.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                if (pageInfoListener != null) {
                    pageInfoListener.onReceivedTouchIconUrl(view, url, precomposed);
                }
            }
        });
    }

    /**
     * Only one listener is kept: a new one replaces the old one, and null stops the forwarding.
     */
    public void setOnReceivedPageInfoListener(IOnReceivedPageInfoListener listener) {
        this.pageInfoListener = listener;
    }
}

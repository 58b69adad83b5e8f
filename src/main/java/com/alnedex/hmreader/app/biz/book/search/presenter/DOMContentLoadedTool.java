/*
 * Reports through a JavaScript bridge when the page in a web view has parsed its document. install
 * registers the bridge object once per web view and runs a script. The script calls the bridge at
 * once if the document is past loading, and on DOMContentLoaded otherwise. The bridge call arrives
 * on a background thread and is passed to the callback on the UI thread.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iflytek.lab.handler.Dispatch;

/**
 * Tells when the document of the page in a web view is loaded (DOMContentLoaded), before its
 * pictures and other resources are.
 */
public class DOMContentLoadedTool {

    private static final String BRIDGE_NAME = "HM_DomLoadedBridge";

    /**
     * The script returns without effect when the bridge is not yet on window, because an object
     * added by addJavascriptInterface only appears after the next page load.
     */
    private static final String JS_CODE = "javascript:(function(){"
            + "if(!window." + BRIDGE_NAME + "){return;}"
            + "if(document.readyState!=='loading'){window." + BRIDGE_NAME + ".onDomLoaded();}"
            + "else{document.addEventListener('DOMContentLoaded',function(){window." + BRIDGE_NAME + ".onDomLoaded();});}"
            + "})();";

    public interface DomLoadedCallback {
        void onDomLoaded(WebView view);
    }

    /**
     * The web view the bridge was last added to. The bridge is added again only for a different
     * view, so a new callback passed with the same view is not used.
     */
    private WebView installedView;

    /** Watches the current page; the callback comes on the main thread. */
    public void install(final WebView webView, final DomLoadedCallback callback) {
        if (installedView != webView) {
            installedView = webView;
            webView.addJavascriptInterface(new Bridge(webView, callback), BRIDGE_NAME);
        }
        // The script runs on every install, so the callback can fire once for each call made on
        // the same page.
        ExtractHTMLTool.executeJS(webView, JS_CODE);
    }

    @Keep
    private static class Bridge {
        private final WebView webView;
        private final DomLoadedCallback callback;

        Bridge(WebView webView, DomLoadedCallback callback) {
            this.webView = webView;
            this.callback = callback;
        }

        @JavascriptInterface
        public void onDomLoaded() {
            // JavaScript interface calls arrive away from the main thread, so the callback is
            // posted to the UI thread.
            Dispatch.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onDomLoaded(webView);
                }
            });
        }
    }
}

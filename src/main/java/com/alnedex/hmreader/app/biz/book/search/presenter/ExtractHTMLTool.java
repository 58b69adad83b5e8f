/*
 * Copies the inner HTML of the page currently shown in a WebView back into Java. The constructor
 * registers an HtmlBridge under the given interface name. queryHtml injects script that passes the
 * html element's innerHTML and a caller tag to that bridge's showSource, and the bridge forwards
 * both to the HtmlSourceCallback.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import android.os.Build;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Description : 通过js方式获取WEB视图的html源码，只能获取html视图层次的html源码
 */
@Keep
public class ExtractHTMLTool {
    private static final String JS_CODE = "javascript:window.HtmlBridge.showSource"
            + "(document.getElementsByTagName('html')[0].innerHTML);";
    private WebView mWebView;
    private String mInterfaceName;

    /**
     * A null tag becomes the JavaScript literal null. Otherwise the tag is quoted, with
     * backslashes, quotes and line breaks escaped; for example a'b becomes 'a\'b'.
     */
    private String buildCode(String extraTag, String interfaceName) {
        // 转义标记中的特殊字符，避免破坏或注入脚本
        String safeTag = extraTag == null ? "null" : "'" + extraTag.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "'";
        // interfaceName must be the same name the bridge was registered under, or window.<name> is
        // undefined in the page.
        return "javascript:window." + interfaceName + ".showSource"
                + "(document.getElementsByTagName('html')[0].innerHTML," + safeTag + ");";
    }

    @Keep
    public static class HtmlBridge {
        private HtmlSourceCallback mContentView;

        public HtmlBridge(HtmlSourceCallback contentView) {
            mContentView = contentView;
        }

        @JavascriptInterface
        public void showSource(String html, String extraTag) {
            if (mContentView != null) {
                mContentView.onSourceReceived(html, extraTag);
            }
        }
    }

    public ExtractHTMLTool(WebView webView, String name,
                           HtmlSourceCallback htmlSourceCallback) {
        mWebView = webView;
        mInterfaceName = name;
        // The injected object appears only in pages loaded after this call, so register it before
        // loading the page whose HTML is wanted.
        mWebView.addJavascriptInterface(new HtmlBridge(htmlSourceCallback), mInterfaceName);
    }

    public interface HtmlSourceCallback {
        void onSourceReceived(String html, String extraTag);
    }

    public final static void executeJS(WebView view, String jsCode) {
        // evaluateJavascript exists only from API 19; older devices run the javascript: URL
        // through loadUrl instead.
        if (Build.VERSION.SDK_INT >= 19) {
            view.evaluateJavascript(jsCode, null);
        } else {
            view.loadUrl(jsCode);
        }
    }

    public void queryHtml(String tag) {
        String jsCode = buildCode(tag, mInterfaceName);
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.evaluateJavascript(jsCode, null);
        } else {
            mWebView.loadUrl(jsCode);
        }
    }
}

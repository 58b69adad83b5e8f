/*
 * Native ad display modes: TEMPLATE renders through getRenderedView, and RAW binds an app
 * container.
 */
package com.veldaro.sdk.ad.nativead;

public enum NativeAdStyle {
    /**
     * 模板渲染
     */
    TEMPLATE,
    /**
     * 自渲染
     */
    RAW
}

package com.mob4399.adunion.listener;

/**
 * Stand-in for the 4399 AdUnion ad SDK, which no registry serves: events of a splash ad. The
 * stand-in only ever reports a failed load.
 */
public interface OnAuSplashAdListener {

    default void onSplashLoadFailed(String message) {
    }
}

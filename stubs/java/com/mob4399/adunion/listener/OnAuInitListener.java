package com.mob4399.adunion.listener;

/**
 * Stand-in for the 4399 AdUnion ad SDK, which no registry serves: the result of its start. The
 * stand-in only ever reports a failure.
 */
public interface OnAuInitListener {

    default void onFailed(String message) {
    }
}

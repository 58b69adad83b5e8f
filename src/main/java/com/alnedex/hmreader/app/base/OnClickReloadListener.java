package com.alnedex.hmreader.app.base;

/**
 * Called when the user taps the load-error view to load again.
 */
public interface OnClickReloadListener {

    void onClickReload();
}

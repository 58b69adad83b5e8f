package com.alnedex.hmreader.app.biz.common.ui;

/**
 * Whether the main screen is up.
 */
public class MainUiState {

    public static boolean active;
}

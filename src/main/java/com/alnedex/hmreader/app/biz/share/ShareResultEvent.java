package com.alnedex.hmreader.app.biz.share;

/**
 * Posted when a share ends; result 1 means it succeeded.
 */
public class ShareResultEvent {

    public int result;
}

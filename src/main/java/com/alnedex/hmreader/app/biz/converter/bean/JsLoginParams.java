package com.alnedex.hmreader.app.biz.converter.bean;

/**
 * H5 页面拉起登录时传入的参数
 */
public class JsLoginParams {

    /** The page's function that gets the user info (or the failure) when login ends. */
    public String callback;
}

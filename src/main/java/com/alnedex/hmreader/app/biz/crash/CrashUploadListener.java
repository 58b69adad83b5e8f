/*
 * Single-method callback that receives one crash record as JSON.
 */
package com.alnedex.hmreader.app.biz.crash;

import org.json.JSONObject;

/**
 * 收到要上传的崩溃记录
 */
public interface CrashUploadListener {

    void onUpload(JSONObject record);
}

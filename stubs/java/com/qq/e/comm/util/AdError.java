package com.qq.e.comm.util;

/**
 * Stand-in for the Tencent GDT ad SDK (not served by any registry): the error every load of the
 * stand-in reports.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

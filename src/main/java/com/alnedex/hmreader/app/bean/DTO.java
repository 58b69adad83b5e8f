/*
 * Carries a result of type T along with failure details, built through chained setters that each
 * return this. A new DTO has errorType 0, so success(data) needs only setData, while error(code)
 * sets the code and leaves data null. copyExtInfo lets a caller pass the same error state and tag
 * on under another data type.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 数据或操作的结果。errorType 0 表示成功，1 表示网络错误，其他为各处自定的错误码。
 */
public class DTO<T> {

    public T data;
    public int errorType;
    /** 业务错误码 */
    public String returnCode;
    /** 业务错误信息 */
    public String message;
    public Throwable exp;
    /** 调用方附带的标记 */
    public Object tag;

    public DTO() {
    }

    public DTO(int errorType) {
        this.errorType = errorType;
    }

    public static <T> DTO<T> success(T data) {
        return new DTO<T>().setData(data);
    }

    public static <T> DTO<T> error(int errorType) {
        return new DTO<T>(errorType);
    }

    public boolean success() {
        return errorType == 0;
    }

    public boolean isNetworkError() {
        return errorType == 1;
    }

    public DTO<T> setData(T data) {
        this.data = data;
        return this;
    }

    public DTO<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DTO<T> setBusiError(String returnCode, String message) {
        this.returnCode = returnCode;
        this.message = message;
        return this;
    }

    public DTO<T> setExp(Throwable exp) {
        this.exp = exp;
        return this;
    }

    /** A result of another data type with this one's error info and tag. */
    public <R> DTO<R> copyExtInfo() {
        // The copy starts with null data; only errorType, returnCode, message, exp and tag carry
        // over.
        DTO<R> copy = new DTO<R>(errorType);
        copy.returnCode = returnCode;
        copy.message = message;
        copy.exp = exp;
        copy.tag = tag;
        return copy;
    }
}

package com.iflytek.lab.callback;

import com.iflytek.lab.exception.IflyException;

/**
 * Callback of an asynchronous action: onStart, then onResponse or onFailure, then onFinish.
 */
public interface ActionCallback<T> {

    void onStart();

    void onResponse(T result);

    void onFailure(IflyException e);

    void onFinish();
}

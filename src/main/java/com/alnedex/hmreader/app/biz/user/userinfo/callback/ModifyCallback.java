/*
 * Reports whether a profile change was accepted, or the error that stopped it.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.callback;

import com.iflytek.lab.exception.IflyException;

public interface ModifyCallback {

    void onSuccess();

    void onError(IflyException e);
}

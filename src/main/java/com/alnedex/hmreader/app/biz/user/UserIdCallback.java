/*
 * Callback for queryNeedUserId: the signed-in user's id, or the not-signed-in error.
 */
package com.alnedex.hmreader.app.biz.user;

import com.iflytek.lab.exception.IflyException;

public interface UserIdCallback {

    void onSuccess(String userId);

    void onError(IflyException e);
}

package com.alnedex.hmreader.app.biz.common.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.update.domain.UpdateMsg;

/**
 * Told on the main thread how an update check ended.
 */
public interface UpdateCallback {

    void onUpdateSuccess(UpdateMsg updateMsg);

    void onUpdateFailure(IflyException e);
}

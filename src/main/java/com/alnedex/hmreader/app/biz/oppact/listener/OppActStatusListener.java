/*
 * Callbacks of OppActStatusRequest, called on the main thread with either the status or an error.
 */
package com.alnedex.hmreader.app.biz.oppact.listener;

import com.alnedex.hmreader.app.biz.oppact.domain.OppActStatus;
import com.iflytek.lab.exception.IflyException;

public interface OppActStatusListener {

    void onResult(OppActStatus status);

    void onError(IflyException e);
}

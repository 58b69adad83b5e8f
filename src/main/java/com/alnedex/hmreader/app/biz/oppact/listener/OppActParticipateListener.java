/*
 * Callbacks of OppActParticipator: onStart before the post, then onSuccess or onFailure on the
 * main thread.
 */
package com.alnedex.hmreader.app.biz.oppact.listener;

import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;
import com.iflytek.lab.exception.IflyException;

public interface OppActParticipateListener {

    void onStart();

    void onSuccess(OppActParticipateResult result);

    void onFailure(IflyException e);
}

/*
 * Carries the joined activity and its result; both public fields stay null until the sender sets
 * them.
 */
package com.alnedex.hmreader.app.event;

import com.alnedex.hmreader.app.biz.oppact.domain.OppAct;
import com.alnedex.hmreader.app.biz.oppact.domain.OppActParticipateResult;

/**
 * 用户参加了一个运营活动
 */
public class OppActParticipatedEvent {

    public OppAct activity;
    public OppActParticipateResult result;
}

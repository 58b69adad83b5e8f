/*
 * Serializable anchor record of an operations activity; @Keep keeps it from being removed or
 * renamed by code shrinking.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 运营活动里的主播
 */
@Keep
public class OppAnchor implements Serializable {

    public String id;
    public int type;
    public String name;
}

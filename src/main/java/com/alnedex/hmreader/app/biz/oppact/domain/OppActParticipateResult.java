/*
 * Outcome of joining an activity: text to show and a gift whose kind is one of the GIFT_TYPE
 * values.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

/**
 * 参加活动的结果与奖品
 */
public class OppActParticipateResult {

    public static final int GIFT_TYPE_MONEY = 1;
    public static final int GIFT_TYPE_VOUCHERS = 2;

    public String description;
    public int giftType;
    public int giftAmount;
}

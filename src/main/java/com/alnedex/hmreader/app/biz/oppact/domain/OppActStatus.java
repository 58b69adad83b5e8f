/*
 * Server answer on the joining state of one activity: a status code and its text.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

/**
 * 用户参加活动的状态：status 为 1 表示未参加
 */
public class OppActStatus {

    public int status;
    public String description;
}

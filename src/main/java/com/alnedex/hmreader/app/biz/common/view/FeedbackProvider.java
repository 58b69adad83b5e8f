package com.alnedex.hmreader.app.biz.common.view;

/**
 * The feedback screen as FeedbackPresenter sees it: what is sent, and how sending went.
 */
public interface FeedbackProvider {

    String getTypeId();

    String getImei();

    String getImsi();

    String getContent();

    String getContact();

    String getOsVersion();

    void onFeedbackStart();

    void onFeedbackSuccess();

    void onFeedbackFailed();

    void onFeedbackEnd();
}

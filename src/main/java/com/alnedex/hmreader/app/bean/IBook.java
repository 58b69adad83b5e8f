/*
 * Declares what any shelf entry offers: identity, display text, charging, audio and reading
 * progress. It extends Serializable, so implementations can only be serialized when the fields
 * they hold, including any attached progress, serialize too.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * 书架上的书：书城书籍 Book、本地书 LocalBook 与网络书 WebBook。
 */
public interface IBook extends Serializable {
    Long getId();
    String getBookId();
    String getName();
    void setName(String name);
    String getGroupName();
    void setGroupName(String groupName);
    String getDescription();
    String getAuthor();
    String getCover();
    int getType();
    String getChargeMode();
    boolean isChargeByBook();
    boolean isFree();
    String getDefaultAnchorId();
    long getDefaultBackAudioId();
    boolean isPublished();
    boolean hasAudio();
    boolean isOffTheShelf();
    boolean isValid();
    IBookProgress getProgress();
    void setProgress(IBookProgress progress);
    String desc();
    boolean sharable();
    boolean canPlay();
}

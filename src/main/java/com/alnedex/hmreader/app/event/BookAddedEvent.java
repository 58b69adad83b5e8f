package com.alnedex.hmreader.app.event;

/**
 * 有书加入了书架
 */
public class BookAddedEvent {
}

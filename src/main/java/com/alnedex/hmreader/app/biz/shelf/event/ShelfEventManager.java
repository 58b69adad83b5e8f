package com.alnedex.hmreader.app.biz.shelf.event;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.event.BookAddedEvent;
import com.iflytek.lab.eventbus.EventBusManager;

/**
 * 书架变化的通知：书架页在通道 4 上接收
 */
public class ShelfEventManager {

    private static final int CHANNEL_SHELF = 4;
    private static final ShelfEventManager INSTANCE = new ShelfEventManager();

    public static ShelfEventManager getInstance() {
        return INSTANCE;
    }

    /** A book was saved to the shelf: an open shelf reloads. */
    public void notifyBookAdded(IBook book) {
        EventBusManager.post(CHANNEL_SHELF, new BookAddedEvent());
    }
}

package com.alnedex.hmreader.common.timer;

/**
 * 听书的定时关闭：到点的定时在检查时清掉
 */
public class PlayTimerManager {

    private static final PlayTimerManager INSTANCE = new PlayTimerManager();

    /** 定时结束的时刻（毫秒），0 为没有定时 */
    private long endTime;

    public static PlayTimerManager getInstance() {
        return INSTANCE;
    }

    /** Clears a timer whose time has passed. */
    public void check() {
        if (endTime > 0 && System.currentTimeMillis() >= endTime) {
            endTime = 0;
        }
    }
}

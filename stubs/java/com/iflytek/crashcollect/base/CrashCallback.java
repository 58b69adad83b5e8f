package com.iflytek.crashcollect.base;

import com.iflytek.crashcollect.entity.CrashSnapshot;

/**
 * Stand-in for the crash SDK's callback (SDK not available): asked for extra data when a crash is
 * caught.
 */
public interface CrashCallback {

    void fillExtraInfo(CrashSnapshot crashSnapshot, CrashInfoFiller crashInfoFiller);

    void doFastWork(CrashSnapshot crashSnapshot, long time);
}

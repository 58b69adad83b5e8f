package com.iflytek.crashcollect.entity;

/**
 * Stand-in for the crash SDK's snapshot of a caught crash (SDK not available).
 */
public class CrashSnapshot {

    /** 1 is a native crash. */
    public int crashType;
    public String crashStack;
}

package com.alnedex.hmreader.constant;

/**
 * 语速相关的常量
 */
public class SpeedConstants {

    /** The highest speed multiple of a user's own voice. */
    public static final float USER_VOICE_MAX_SPEED = 2f;
}

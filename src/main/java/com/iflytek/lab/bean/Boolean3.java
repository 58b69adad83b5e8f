package com.iflytek.lab.bean;

/**
 * A boolean that may also be unknown, e.g. when a check could not be made.
 */
public enum Boolean3 {
    TRUE, FALSE, UNKNOWN
}

/*
 * Parses int, long and float values from trimmed strings, using the caller's default for null or
 * malformed input. Also holds small varargs helpers.
 */
package com.iflytek.lab.util;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public class NumberUtils {

    public static int parseInt(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse as 42. "4.2", "" and out-of-range text such as
            // "3000000000" throw NumberFormatException and give defaultValue.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String s, float defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * True when value equals one of values.
     */
    public static boolean isIn(int value, int... values) {
        // A null or empty values array never matches, so isIn(3) is false.
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The sum of the values.
     */
    public static float plus(float... values) {
        // With no arguments the sum is 0.
        float sum = 0;
        if (values != null) {
            for (float v : values) {
                sum += v;
            }
        }
        return sum;
    }
}

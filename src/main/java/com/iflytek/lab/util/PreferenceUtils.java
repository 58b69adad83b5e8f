/*
 * Gives one shared accessor for the app's default SharedPreferences, with typed getters that
 * return the caller's default when a key is absent. Each call looks the preferences up again
 * through IflyApplication.getApp(), so the application object must exist before any get or put.
 * put* and remove write with commit, while put*Async use apply, which updates memory at once and
 * writes to disk later.
 */
package com.iflytek.lab.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.iflytek.lab.IflyApplication;

/**
 * The app's default SharedPreferences. put* writes at once (commit), put*Async writes in the
 * background (apply).
 */
public class PreferenceUtils {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile PreferenceUtils instance;

    private PreferenceUtils() {
    }

    public static PreferenceUtils getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtils.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new PreferenceUtils();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences().getFloat(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit blocks the calling thread until the write finishes, and its success flag is not
        // passed back to the caller.
        preferences().edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    public void putIntAsync(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void putFloatAsync(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }

    public void putStringAsync(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences().edit().remove(key).commit();
    }

    /** The preferences of the running application. */
    private static SharedPreferences preferences() {
        // No caching here: the default preferences come from the current application context on
        // every call.
        return PreferenceManager.getDefaultSharedPreferences(IflyApplication.getApp());
    }
}

package com.alnedex.hmreader.app.biz.config;

import android.text.TextUtils;

import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.keepvoice.domain.HMUserVoice;
import com.google.gson.Gson;
import com.iflytek.lab.util.PreferenceUtils;

/**
 * Settings kept in the preferences: the site rules from the server (encrypted) and the address
 * they came from, the chosen search engine and the last clipboard text offered.
 */
public class AnchorConfig {

    private static final String KEY_RULES = "web.site.rules";
    private static final String KEY_RULES_URL = "web.site.rules.url";
    private static final String KEY_SEARCH_ENGINE_ID = "web.search.engine.id";
    private static final String KEY_LAST_CLIPBOARD_TEXT = "last.clipboard.text";

    /** The encrypted site rules from the server, or null. */
    public static String getRules() {
        return PreferenceUtils.getInstance().getString(KEY_RULES, null);
    }

    /** Whether the rules of this address are kept already. */
    public static boolean hasRules(String url) {
        return getRules() != null && TextUtils.equals(url, PreferenceUtils.getInstance().getString(KEY_RULES_URL, null));
    }

    public static void saveRules(String url, String rules) {
        PreferenceUtils.getInstance().putString(KEY_RULES, rules);
        PreferenceUtils.getInstance().putString(KEY_RULES_URL, url);
    }

    public static String getSearchEngineId() {
        return PreferenceUtils.getInstance().getString(KEY_SEARCH_ENGINE_ID, null);
    }

    public static void saveSearchEngineId(String id) {
        PreferenceUtils.getInstance().putString(KEY_SEARCH_ENGINE_ID, id);
    }

    public static String getLastClipboardText() {
        return PreferenceUtils.getInstance().getString(KEY_LAST_CLIPBOARD_TEXT, null);
    }

    public static void saveLastClipboardText(String text) {
        PreferenceUtils.getInstance().putString(KEY_LAST_CLIPBOARD_TEXT, text);
    }

    private static final String KEY_SELECTED_VOICE = "anchor.selected.voice";

    /** The user's voice last picked on an H5 page, kept as JSON. */
    public static void saveSelectedVoice(HMUserVoice voice) {
        PreferenceUtils.getInstance().putString(KEY_SELECTED_VOICE, new Gson().toJson(voice));
    }

    private static final String KEY_READ_PERCENT = "read.percent.";
    private static final String KEY_BOOK_STATE = "anchor.book.state.";

    /** Where to open the book, as a share 0..1 of its current chapter; -1 when none is kept. */
    public static float getReadPercent(IBook book) {
        return PreferenceUtils.getInstance().getFloat(KEY_READ_PERCENT + book.getBookId(), -1f);
    }

    /** Whether the book's anchor still has to be confirmed before it reads aloud. */
    public static void updateBookState(IBook book, boolean pending) {
        PreferenceUtils.getInstance().putBoolean(KEY_BOOK_STATE + book.getBookId(), pending);
    }
}

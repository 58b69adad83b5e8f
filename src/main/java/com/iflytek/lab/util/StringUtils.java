package com.iflytek.lab.util;

import android.util.Patterns;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Null-safe string and URL helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, "" and text of whitespace only.
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True when chars holds c.
     */
    public static boolean containsChar(String chars, char c) {
        return chars != null && chars.indexOf(c) >= 0;
    }

    /**
     * True when s equals one of values.
     */
    public static boolean isIn(String s, String... values) {
        if (s == null || values == null) {
            return false;
        }
        for (String value : values) {
            if (s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when s starts with one of the prefixes.
     */
    public static boolean startsWith(String s, String... prefixes) {
        if (s == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && s.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The part from start to end, with both bounds kept inside the string; null for null.
     */
    public static String substring(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        int from = Math.max(0, Math.min(start, s.length()));
        int to = Math.max(from, Math.min(end, s.length()));
        return s.substring(from, to);
    }

    /**
     * The text between the first begin mark and the end mark after it, or null when either is
     * missing.
     */
    public static String substring(String s, String begin, String end) {
        if (s == null || begin == null || end == null) {
            return null;
        }
        int from = s.indexOf(begin);
        if (from < 0) {
            return null;
        }
        from += begin.length();
        int to = s.indexOf(end, from);
        if (to < 0) {
            return null;
        }
        return s.substring(from, to);
    }

    /**
     * The text up to the first line break.
     */
    public static String getFirstLine(String s) {
        if (s == null) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\r') {
                return s.substring(0, i);
            }
        }
        return s;
    }

    public static boolean isHttpUrl(String s) {
        if (s == null) {
            return false;
        }
        String lower = s.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * True for text that is a web address, with or without a scheme.
     */
    public static boolean isUrl(String s) {
        if (isBlank(s)) {
            return false;
        }
        String text = s.trim();
        return isHttpUrl(text) || Patterns.WEB_URL.matcher(text).matches();
    }

    /**
     * The address with "http://" put in front when it has no scheme.
     */
    public static String buildUrl(String s) {
        if (s == null) {
            return null;
        }
        String text = s.trim();
        if (text.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return text;
        }
        return "http://" + text;
    }

    /**
     * The relative address resolved against the base address; an absolute one is kept. Null when
     * either is blank or they can't be resolved.
     */
    public static String toABSUrl(String baseUrl, String relativeUrl) {
        if (isBlank(baseUrl) || isBlank(relativeUrl)) {
            return null;
        }
        String relative = relativeUrl.trim();
        if (isHttpUrl(relative)) {
            return relative;
        }
        try {
            return new URI(baseUrl.trim()).resolve(relative).toURL().toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The address with its query parameters sorted by name, so that the same parameters in
     * another order give the same text. An address without a query is returned as it is.
     */
    public static String reorderUriParameters(String url) {
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        if (queryStart < 0) {
            return url;
        }
        int fragmentStart = url.indexOf('#', queryStart);
        String query = fragmentStart < 0 ? url.substring(queryStart + 1) : url.substring(queryStart + 1, fragmentStart);
        if (query.isEmpty()) {
            return url;
        }
        List<String> params = new ArrayList<>();
        for (String param : query.split("&")) {
            if (!param.isEmpty()) {
                params.add(param);
            }
        }
        Collections.sort(params);
        StringBuilder builder = new StringBuilder(url.substring(0, queryStart + 1));
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                builder.append('&');
            }
            builder.append(params.get(i));
        }
        if (fragmentStart >= 0) {
            builder.append(url.substring(fragmentStart));
        }
        return builder.toString();
    }
}

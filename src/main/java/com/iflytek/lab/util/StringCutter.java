package com.iflytek.lab.util;

import com.iflytek.lab.bean.Range;

/**
 * Cuts text into sentences.
 */
public class StringCutter {

    /** Characters that end a sentence. */
    private static final String SENTENCE_ENDS = "。！？!?；;…\n\r";
    /** Closing quotes that belong to the sentence before them. */
    private static final String CLOSING_QUOTES = "”’\"'」』）)";

    /**
     * The range of the sentence that holds the offset: from after the previous sentence end to
     * and with the next one (and closing quotes after it). Null for no text or an offset outside
     * it.
     */
    public static Range findSentence(String content, int offset) {
        if (content == null || offset < 0 || offset >= content.length()) {
            return null;
        }
        int start = offset;
        while (start > 0 && SENTENCE_ENDS.indexOf(content.charAt(start - 1)) < 0) {
            start--;
        }
        while (start > 0 && start < content.length() && CLOSING_QUOTES.indexOf(content.charAt(start)) >= 0
                && (SENTENCE_ENDS.indexOf(content.charAt(start - 1)) >= 0
                        || CLOSING_QUOTES.indexOf(content.charAt(start - 1)) >= 0)) {
            start++;
        }
        int end = offset;
        while (end < content.length() && SENTENCE_ENDS.indexOf(content.charAt(end)) < 0) {
            end++;
        }
        while (end < content.length() && SENTENCE_ENDS.indexOf(content.charAt(end)) >= 0) {
            end++;
        }
        while (end < content.length() && CLOSING_QUOTES.indexOf(content.charAt(end)) >= 0) {
            end++;
        }
        return new Range(Math.min(start, offset), end);
    }
}

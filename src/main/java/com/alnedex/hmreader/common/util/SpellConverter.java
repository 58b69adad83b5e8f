package com.alnedex.hmreader.common.util;

import java.nio.charset.Charset;

/**
 * Spells Chinese names by the pinyin initials of their characters, for sorting names.
 * The first level of GB2312 (0xB0A1-0xD7F9) holds the common characters in pinyin order, so the
 * code of a character tells its initial.
 */
public class SpellConverter {

    /** GB2312 code of the first character of each initial, from 啊 (A) to 匝 (Z). */
    private static final int[] FIRST_CODES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
            0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};
    private static final char[] INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();
    private static final int LAST_CODE = 0xD7F9;

    private static final SpellConverter INSTANCE = new SpellConverter();

    private final Charset gbk = Charset.forName("GBK");

    public static SpellConverter getInstance() {
        return INSTANCE;
    }

    /**
     * Each common Chinese character becomes its initial (upper case); other characters stay as
     * they are. For example "中国abc.txt" becomes "ZGabc.txt".
     */
    public String getSpell(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder spell = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            spell.append(c < 0x80 ? c : initialOf(c));
        }
        return spell.toString();
    }

    private char initialOf(char c) {
        byte[] bytes = String.valueOf(c).getBytes(gbk);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < FIRST_CODES[0] || code > LAST_CODE) {
            return c;
        }
        int index = 0;
        while (index + 1 < FIRST_CODES.length && code >= FIRST_CODES[index + 1]) {
            index++;
        }
        return INITIALS[index];
    }
}

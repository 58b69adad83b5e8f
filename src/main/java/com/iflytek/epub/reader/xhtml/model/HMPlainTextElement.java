/*
 * Holds one run of text with the innermost tag that wraps it and its style flags; text and tag are
 * fixed at construction, while the style fields are public and may be changed afterwards.
 */
package com.iflytek.epub.reader.xhtml.model;

/**
 * 一段同样式的文字，记下它所在的标签和样式
 */
public class HMPlainTextElement extends HMParagraphElement {

    private final String text;
    /** 包住这段文字的最内层标签名，小写 */
    private final String tag;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikeThrough;
    /** 字号相对正文的倍数 */
    public float fontScale = 1f;

    public HMPlainTextElement(String text, String tag) {
        this.text = text;
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    /** 是否在这个标签里 */
    public boolean isTag(String tagName) {
        // Compares the tag without regard to case; a null argument gives false, and so does a null
        // stored tag, because equalsIgnoreCase(null) returns false.
        return tagName != null && tagName.equalsIgnoreCase(tag);
    }

    /** 上标或下标（脚注号等） */
    public boolean isSupOrSub() {
        return isTag("sup") || isTag("sub");
    }
}

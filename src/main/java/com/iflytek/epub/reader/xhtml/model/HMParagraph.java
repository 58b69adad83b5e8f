/*
 * Ordered elements of one paragraph plus a heading flag; the parser keeps only paragraphs that are
 * not empty, and the layout skips the indent for headings.
 */
package com.iflytek.epub.reader.xhtml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个段落（块级标签）的元素
 */
public class HMParagraph {

    public final List<HMParagraphElement> elements = new ArrayList<>();
    /** 标题段落（h1-h6） */
    public boolean heading;

    /** 没有图片也没有非空白文字 */
    public boolean isEmpty() {
        // Elements other than images and text never make a paragraph non-empty.
        for (HMParagraphElement element : elements) {
            if (element instanceof HMImageElement) {
                return false;
            }
            if (element instanceof HMPlainTextElement
                    && ((HMPlainTextElement) element).getText().trim().length() > 0) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Holds one laid-out glyph, image or paragraph end on a page, with its drawing position, size,
 * font size and style flags. For a glyph, element and offset point back to its source text; for an
 * image, bitmap and imageFilePath are used.
 */
package com.iflytek.epub.bean;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;

/**
 * 页面上排好的一项：一个字、一张图片，或段落末尾的段落结束（不画）
 */
public class EPubPageItem {

    /** 所属元素；段落结束为 null */
    public HMParagraphElement element;
    /** 字在元素文字中的位置 */
    public int offset;
    /** 在本章文字中的位置：每个字、每张图片、每个段落结束各占一个 */
    public int textPosition;
    /** 文字的基线位置，或图片的左下角 */
    public final PointF position = new PointF();
    /**
     * Final, so layout fills in width and height rather than replacing the object.
     */
    public final ItemSize size = new ItemSize();
    /**
     * Font size and the flags below apply to glyph items.
     */
    public float fontSize;
    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderline;
    public boolean isStrikedThrough;
    /** 图片 */
    public Bitmap bitmap;
    /** 图片在 epub 包中的路径 */
    public String imageFilePath;

    /** 一项的宽高 */
    public static class ItemSize {
        public float width;
        public float height;
    }
}

/*
 * Image element whose package path is fixed at construction; the layout reads it to load the
 * bitmap.
 */
package com.iflytek.epub.reader.xhtml.model;

/**
 * 一张图片，图片文件在 epub 包中的路径
 */
public class HMImageElement extends HMParagraphElement {

    private final String imagePath;

    public HMImageElement(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}

/*
 * Base of a paragraph element that holds only the address of the link the element sits in, or null
 * when it is not in a link.
 */
package com.iflytek.epub.reader.xhtml.model;

/**
 * 段落中的一个元素：一段同样式的文字或一张图片
 */
public abstract class HMParagraphElement {

    private String link;

    /** 元素所在链接的地址，不在链接中时为 null */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

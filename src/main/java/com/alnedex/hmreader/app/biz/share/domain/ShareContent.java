/*
 * Content of one share: title, text, link, image and kind; the builder fills only the image and
 * the kind.
 */
package com.alnedex.hmreader.app.biz.share.domain;

import java.io.Serializable;

/**
 * 一次分享的内容：标题、文字、链接、图片，type 为内容的种类
 */
public class ShareContent implements Serializable {

    public String title;
    public String text;
    public String url;
    public String imageUrl;
    public int type;

    public static class ShareBuilder {

        /**
         * build hands out this same instance, so setters called after build also change the built
         * content.
         */
        private final ShareContent content = new ShareContent();

        public ShareBuilder setImageUrl(String imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public ShareBuilder setType(int type) {
            content.type = type;
            return this;
        }

        public ShareContent build() {
            return content;
        }
    }
}

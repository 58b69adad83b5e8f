/*
 * Pairs an anchor with the voice resource used to read a book aloud, and is Serializable so it can
 * be stored or passed as one value.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

import android.text.TextUtils;

import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;

import java.io.Serializable;

/**
 * 朗读一本书所用的主播（虚拟主播或用户自己的声音）及所用的发音资源
 */
public class VirtualResult implements Serializable {

    public VirtualAnchor virtualAnchor;
    public VirtualAnchorIdentifierInfo identifierInfo;

    /** An anchor with a voice to speak with. */
    public boolean isValid() {
        // Both parts must be set and the voice name must be non-empty; for example, an anchor
        // whose identifier has an empty voiceName is not valid.
        return virtualAnchor != null && identifierInfo != null && !TextUtils.isEmpty(identifierInfo.voiceName);
    }
}

/*
 * All anchors from the server, plus groups that list anchors by integer id.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 服务器给出的全部主播，及主播的分组
 */
@Keep
public class VirtualAnchorData {

    public List<VirtualAnchor> anchors;
    public List<VirtualAnchorGroup> groups;
}

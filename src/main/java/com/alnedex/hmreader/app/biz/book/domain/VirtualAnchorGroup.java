/*
 * A named anchor group; members are referenced by id, not held as objects.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 一组主播：组名及组内主播的ID
 */
@Keep
public class VirtualAnchorGroup {

    public int groupId;
    public String groupName;
    public List<Integer> anchorIds;
}

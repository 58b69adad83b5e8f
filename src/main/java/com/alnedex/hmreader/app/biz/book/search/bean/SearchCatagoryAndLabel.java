package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

/**
 * The category and the tag a search keyword names; either may be null.
 */
@Keep
public class SearchCatagoryAndLabel {

    public CategoryKeyword category;

    public SearchTag tag;
}

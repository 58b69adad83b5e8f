/*
 * Serializable holder for one web book source's name, url and site.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import java.io.Serializable;

/**
 * 网页书籍源
 *
 */

public class WebBookSource implements Serializable{

    public String name;
    public String url;
    public String site;

}

/*
 * One catalog entry: a name, an int id, and a chapter number held as text with a numeric form.
 */
package com.alnedex.hmreader.app.bean;

import java.io.Serializable;

/**
 * 目录中的一章
 */
public interface ICatalogItem extends Serializable {

    String getName();

    /** 章节序号，从 1 开始 */
    String getChapterIndex();

    /** 章节序号转为数字，无法转换时为 defaultIndex */
    int getChapterIndex(int defaultIndex);

    int getChapterId();
}

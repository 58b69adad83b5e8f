package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * 一本书的目录
 */
public interface ICatalog<T extends ICatalogItem> {

    /** 按章节顺序排列的目录项 */
    List<T> getCatalog();

    /** 第 index 项（从 0 开始），越界时为 null */
    T get(int index);

    /** 目录项的数量 */
    int size();
}

/*
 * Single-method callback that receives an int count through onDeleteNum.
 */
package com.alnedex.hmreader.app.biz.shelf.listener;

public interface ShelfDeleteListener {
    void onDeleteNum(int num);
}

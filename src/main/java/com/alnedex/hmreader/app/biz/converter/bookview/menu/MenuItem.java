/*
 * Plain holder for one menu entry: a position number and its row label.
 */
package com.alnedex.hmreader.app.biz.converter.bookview.menu;

public class MenuItem {

    public int position;
    public String label;

    public MenuItem(int position, String label) {
        this.position = position;
        this.label = label;
    }
}

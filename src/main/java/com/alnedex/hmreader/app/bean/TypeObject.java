package com.alnedex.hmreader.app.bean;

/**
 * A row of a list that mixes kinds of items: the kind and the item.
 */
public class TypeObject {

    public final int type;

    public final Object data;

    public TypeObject(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}

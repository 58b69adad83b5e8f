package com.iflytek.lab.widget.recyclerview;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ItemDataUtils {

    /**
     * Rows from (type, data) pairs: data that is a collection gives one row per element, other
     * data one row.
     */
    @SafeVarargs
    public static List<ItemData> generateItemDataList(Pair<Object, Object>... pairs) {
        List<ItemData> items = new ArrayList<>();
        if (pairs != null) {
            for (Pair<Object, Object> pair : pairs) {
                int type = (Integer) pair.first;
                if (pair.second instanceof Collection) {
                    for (Object data : (Collection<?>) pair.second) {
                        items.add(new ItemData(type, data));
                    }
                } else {
                    items.add(new ItemData(type, pair.second));
                }
            }
        }
        return items;
    }
}

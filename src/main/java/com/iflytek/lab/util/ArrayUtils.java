/*
 * Treats a null collection the same as an empty one.
 */
package com.iflytek.lab.util;

import java.util.Collection;

public class ArrayUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}

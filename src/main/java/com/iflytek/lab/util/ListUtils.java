package com.iflytek.lab.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    /** Tests one item at its index. */
    public interface Check<T> {
        boolean check(T item, int index);
    }

    /** Turns one item into another value. */
    public interface Converter<I, O> {
        O convert(I input);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * The item at index, or null for a null list or an index out of range.
     */
    public static <T> T getItem(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * The first item that passes the check, or null.
     */
    public static <T> T get(List<T> list, Check<T> check) {
        if (list != null && check != null) {
            for (int i = 0; i < list.size(); i++) {
                T item = list.get(i);
                if (check.check(item, i)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A new list of the items that pass the check; never null.
     */
    public static <T> List<T> filter(List<T> list, Check<T> check) {
        List<T> result = new ArrayList<>();
        if (list != null && check != null) {
            for (int i = 0; i < list.size(); i++) {
                T item = list.get(i);
                if (check.check(item, i)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The converted items joined with commas; "" for an empty list.
     */
    public static <T> String toString(List<T> list, Converter<T, ?> converter) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            boolean first = true;
            for (T item : list) {
                if (!first) {
                    builder.append(',');
                }
                first = false;
                builder.append(converter == null ? item : converter.convert(item));
            }
        }
        return builder.toString();
    }
}

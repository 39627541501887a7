/*
 * Null-safe emptiness check for any collection.
 */
package com.belbetro.jianduixiang.utils;

import java.util.Collection;

public class ListUtils {

    /**
     * null 或没有元素都算空
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}

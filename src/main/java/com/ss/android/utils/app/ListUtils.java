/*
 * Treats a null list the same as an empty one when checking for emptiness.
 */
package com.ss.android.utils.app;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}

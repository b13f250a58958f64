/*
 * True for null or zero-length input; whitespace counts as content.
 */
package com.ss.android.lockscreen.utils;

public class StringUtils {
    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }
}

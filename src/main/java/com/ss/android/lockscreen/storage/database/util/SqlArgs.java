package com.ss.android.lockscreen.storage.database.util;

/**
 * Builds the selection args of a query or delete.
 */
public class SqlArgs {

    public static String[] of(String... args) {
        // Returns the varargs array itself; calling it with no args gives an empty array.
        return args;
    }
}

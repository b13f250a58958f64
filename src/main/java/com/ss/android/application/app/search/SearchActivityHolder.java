/*
 * Static slot for the activity class that search module setup fills in.
 */
package com.ss.android.application.app.search;

public class SearchActivityHolder {
    public static Class<?> activityClass;
}

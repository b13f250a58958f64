package com.ss.android.application.app.network;

/**
 * The API base path the application hands AppData (its stream and service paths hang under it).
 */
public class ApiPaths {
    /**
     * Mutable and null until assigned; readers before that get null.
     */
    public static String basePath;
}

/*
 * Holds two process-wide mutable booleans, both false by default.
 */
package com.ss.android.application.app.core;

public class FeatureFlags {
    public static boolean featureEnabled = false;
    public static boolean featureDebug = false;
}

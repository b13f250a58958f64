package com.ss.android.application.app.debug;

/**
 * Holds the debug screen that the me tab's debug row opens; a debug module registers it.
 */
public class DebugPageRegistry {

    /** The debug screen's activity class; null until a debug module registers one. */
    public static Class<?> debugActivityClass;
}

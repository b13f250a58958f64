package com.ss.android.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Tells whether a page can still be worked on.
 */
public class ActivityUtils {

    private ActivityUtils() {
    }

    /** True for null, and for an activity (or a context wrapping one) that is finishing or destroyed. */
    public static boolean isInvalid(Object context) {
        if (context == null) {
            return true;
        }
        Object c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity a = (Activity) c;
            return a.isFinishing() || a.isDestroyed();
        }
        return false;
    }
}

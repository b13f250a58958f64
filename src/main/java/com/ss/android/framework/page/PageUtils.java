package com.ss.android.framework.page;

import android.content.Context;

import com.ss.android.framework.IntentHelper;

/**
 * Whether the page behind a context can still show things.
 */
public class PageUtils {

    /** False for no context, or an activity that is finishing or destroyed. */
    public static boolean isPageAlive(Context context) {
        // The inverse of IntentHelper's invalid-context check.
        return !IntentHelper.isContextInvalid(context);
    }
}

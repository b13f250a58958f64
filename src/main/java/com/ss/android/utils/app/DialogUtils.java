package com.ss.android.utils.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Dialog and activity helpers: dismissing without crashing on a dead window, dismissing the
 * dialogs still open on a page that goes away, and a few intent and task look-ups.
 */
public class DialogUtils {

    /** Dialogs shown by SafeDialog, held weakly, with the context that shows them. */
    private static final Map<Dialog, Context> SHOWN = Collections.synchronizedMap(new WeakHashMap<Dialog, Context>());

    private DialogUtils() {
    }

    /** Remembers a shown dialog so dismissAll can close it with its page. */
    public static void register(Dialog dialog, Context context) {
        if (dialog != null) {
            SHOWN.put(dialog, context);
        }
    }

    /** Dismisses the dialog when it is showing; a window that is already gone is ignored. */
    public static void dismissSafely(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        SHOWN.remove(dialog);
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
            // the window was already removed
        }
    }

    public static void dismissDialog(Dialog dialog) {
        dismissSafely(dialog);
    }

    /** Dismisses every registered dialog shown on this activity. */
    public static void dismissAll(Activity activity) {
        List<Dialog> mine = new ArrayList<>();
        synchronized (SHOWN) {
            for (Map.Entry<Dialog, Context> e : SHOWN.entrySet()) {
                if (e.getValue() == activity) {
                    mine.add(e.getKey());
                }
            }
        }
        for (Dialog d : mine) {
            dismissSafely(d);
        }
    }

    /** The launcher intent of an installed package, or null. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /** Urls a web view loads itself without the app acting on them: empty, about: and javascript:. */
    public static boolean isIgnoredUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("about:") || lower.startsWith("javascript:");
    }

    /** The recent tasks, or null when the system refuses. */
    @SuppressWarnings("deprecation")
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager am, int maxNum, int flags) {
        if (am == null) {
            return null;
        }
        try {
            return am.getRecentTasks(maxNum, flags);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Reports whether any activity matches an intent, querying the package manager with
 * MATCH_DEFAULT_ONLY. A null or empty match list yields false.
 */
package com.ss.android.framework.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {
    public static boolean isIntentResolvable(Context ctx, Intent intent) {
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.isEmpty()) {
            return false;
        }
        return true;
    }
}

/*
 * Static pass-throughs to AppOpsManager that map a permission to its app-op name and note a
 * proxied op through the context's system service.
 */
package com.bytedance.common.antifraud.appops;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOps {

    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        return context.getSystemService(AppOpsManager.class).noteProxyOp(op, proxiedPackageName);
    }
}

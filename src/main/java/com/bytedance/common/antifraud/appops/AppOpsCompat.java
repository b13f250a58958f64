/*
 * Chooses a delegate once, when the class loads. On API 23 and later the delegate forwards to
 * AppOps. On older releases a fallback returns null for every permission and 1 for every op. Both
 * public methods call that single static delegate, so AppOps and its AppOpsManager methods are
 * only reached on releases where the delegate is the API 23 one.
 */
package com.bytedance.common.antifraud.appops;

import android.content.Context;
import android.os.Build;

public class AppOpsCompat {
    private static class AppOpsFallback {
        public String permissionToOp(String permission) {
            return null;
        }

        public int noteProxyOp(Context context, String op, String proxiedPackageName) {
            // A fixed 1, the value of AppOpsManager.MODE_IGNORED, is returned whatever the op,
            // package or context.
            return 1;
        }
    }

    private static class AppOpsApi23 extends AppOpsCompat.AppOpsFallback {
        private AppOpsApi23() {
            super();
        }

        @Override
        public String permissionToOp(String permission) {
            return AppOps.permissionToOp(permission);
        }

        @Override
        public int noteProxyOp(Context context, String op, String proxiedPackageName) {
            return AppOps.noteProxyOp(context, op, proxiedPackageName);
        }
    }

    private static AppOpsFallback delegate;

    static {
        if (Build.VERSION.SDK_INT >= 23) {
            delegate = new AppOpsCompat.AppOpsApi23();
        } else {
            delegate = new AppOpsCompat.AppOpsFallback();
        }
    }

    public static String permissionToOp(String permission) {
        return delegate.permissionToOp(permission);
    }

    public static int noteProxyOp(Context context, String op, String proxiedPackageName) {
        return delegate.noteProxyOp(context, op, proxiedPackageName);
    }
}

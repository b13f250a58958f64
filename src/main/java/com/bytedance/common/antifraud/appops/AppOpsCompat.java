package com.bytedance.common.antifraud.appops;

import android.content.Context;
import android.os.Build;

public class AppOpsCompat {
    private static class AppOpsFallback {
        public String permissionToOp(String paramString) {
            return null;
        }

        public int noteProxyOp(Context paramContext, String paramString1, String paramString2) {
            return 1;
        }
    }

    private static class AppOpsApi23 extends AppOpsCompat.AppOpsFallback {
        private AppOpsApi23() {
            super();
        }

        @Override
        public String permissionToOp(String paramString) {
            return AppOps.permissionToOp(paramString);
        }

        @Override
        public int noteProxyOp(Context paramContext, String paramString1, String paramString2) {
            return AppOps.noteProxyOp2(paramContext, paramString1, paramString2);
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

    public static String permissionToOp(String paramString) {
        return delegate.permissionToOp(paramString);
    }

    public static int noteProxyOp(Context paramContext, String paramString1, String paramString2) {
        return delegate.noteProxyOp(paramContext, paramString1, paramString2);
    }
}

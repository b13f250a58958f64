package com.bytedance.common.antifraud.appops;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOps {

    public static String permissionToOp(String str) {
        return AppOpsManager.permissionToOp(str);
    }

    public static int noteProxyOp2(Context context, String str, String str2) {
        return context.getSystemService(AppOpsManager.class).noteProxyOp(str, str2);
    }
}

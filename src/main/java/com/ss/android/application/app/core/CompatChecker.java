/*
 * Guards startup by ending the process with System.exit(-1) in two cases. The first is a version
 * code that differs from the value compiled into the check. The second is resources that are
 * missing while only the APK path with the other "-1."/"-2." suffix exists on disk.
 */
package com.ss.android.application.app.core;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.framework.IntentHelper;

import java.io.File;

public class CompatChecker {

    public static void checkCompatibility(final Context context) {
        // the running code must match the installed apk version
        if (IntentHelper.getVersionCode(context) != 830) {
            Logger.error("CompatCheck", "FATAL ERROR! memVerCode != apkVerCode, just exit....");
            System.exit(-1);
            return;
        }

        // resources missing while the apk is being replaced by an update
        if (context.getResources() == null) {
            try {
                // This branch is reached only when getResources() returned null; any exception
                // while probing the files is printed and startup goes on.
                String sourceDir = context.getApplicationInfo().sourceDir;
                File apkFile = new File(sourceDir);
                if (!apkFile.exists()) {
                    File apkFileAlter = new File(swapApkVersionSuffix(sourceDir));
                    if (apkFileAlter.exists()) {
                        Logger.error("CompatCheck", "FATAL ERROR! resources is null during apk update, just exit....");
                        System.exit(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the suffix in every place it occurs, for example "app-1.apk" becomes "app-2.apk" and
     * "app-2.apk" becomes "app-1.apk"; a path with neither suffix comes back unchanged.
     */
    private static String swapApkVersionSuffix(String sourceFile) {
        if (sourceFile.contains("-1.")) {
            return sourceFile.replace("-1.", "-2.");
        } else {
            return sourceFile.replace("-2.", "-1.");
        }
    }
}

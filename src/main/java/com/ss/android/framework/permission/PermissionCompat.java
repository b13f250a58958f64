/*
 * Thin wrappers over the API 23 Activity permission calls. Before handing the request to the
 * system, requestPermissions tells the activity the request code if it implements
 * PermissionRequestListener.
 */
package com.ss.android.framework.permission;

import android.annotation.TargetApi;
import android.app.Activity;

public class PermissionCompat {

    public interface PermissionRequestListener {
        void onPermissionRequestStarted(int requestCode);
    }

    @TargetApi(23)
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    @TargetApi(23)
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The listener hears the code before the system request starts.
        if (activity instanceof PermissionRequestListener) {
            ((PermissionRequestListener) activity).onPermissionRequestStarted(requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }
}

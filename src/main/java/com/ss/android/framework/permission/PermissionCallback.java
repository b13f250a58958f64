/*
 * Base for permission-result listeners. PermissionManager reports to it through notifyResult or
 * dispatchResult, which post onGranted or onDenied to the main looper. The callbacks therefore run
 * on the main thread, after the reporting call has returned. addPendingPermissions records the
 * requested names at registration, and dispatchResult clears them. The reporting methods
 * synchronize on the callback instance.
 */
package com.ss.android.framework.permission;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class PermissionCallback {
    private static final String TAG = "h";
    private final Set<String> pendingPermissions = new HashSet<>(1);
    /**
     * Fixed to the main looper at construction; every Handler below posts to it.
     */
    private Looper looper = Looper.getMainLooper();

    public abstract void onDenied(List<String> list);

    public abstract void onGranted();

    @SuppressLint({"MissingPermission"})
    public PermissionCallback() {
    }

    protected final synchronized boolean notifyResult(List<String> permissions, int grantResult) {
        // A grantResult of 0 maps to GRANTED and any other value to DENIED. For example, -1 ends
        // in onDenied with the given list.
        return dispatchResult(permissions, grantResult == 0 ? Permissions.GRANTED : Permissions.DENIED);
    }

    /**
     * Returns true once a callback is posted. NOT_FOUND is handled exactly like DENIED, passing
     * the same list to onDenied.
     */
    protected final synchronized boolean dispatchResult(final List<String> permissions, Permissions result) {
        this.pendingPermissions.clear();
        if (result == Permissions.GRANTED) {
            if (this.pendingPermissions.isEmpty()) {
                new Handler(this.looper).post(new Runnable() {
                    @Override
                    public void run() {
                        PermissionCallback.this.onGranted();
                    }
                });
                return true;
            }
        } else if (result == Permissions.DENIED) {
            new Handler(this.looper).post(new Runnable() {
                @Override
                public void run() {
                    PermissionCallback.this.onDenied(permissions);
                }
            });
            return true;
        } else if (result == Permissions.NOT_FOUND) {
            new Handler(this.looper).post(new Runnable() {
                @Override
                public void run() {
                    PermissionCallback.this.onDenied(permissions);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Called from PermissionManager's registration with the requested names; repeated names
     * collapse in the set.
     */
    protected final synchronized void addPendingPermissions(String[] permissions) {
        Collections.addAll(this.pendingPermissions, permissions);
    }
}

/*
 * Static helpers for lock-screen checks: whether the feature is on, whether the device has a
 * secure keyguard, and which package names the installed-apps list holds.
 */
package com.ss.android.lockscreen.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.ss.android.lockscreen.LockScreenApps;
import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LockScreenUtils {
    public static boolean isFeatureEnabled() {
        LockScreenHost.HostDelegate hostDelegate = LockScreenManager.getInstance().getHostDelegate();
        if (hostDelegate == null) {
            return false;
        }
        // The feature is on only for a debug host; no host means off.
        return hostDelegate.isDebug();
    }

    public static boolean isDeviceSecure(Context context) {
        // From API 16 the public KeyguardManager answer is used; older releases, or a missing
        // keyguard service, fall through to reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                return keyguardManager.isKeyguardSecure();
            }
        }
        // fall back to the hidden LockPatternUtils via reflection
        boolean secure = false;
        // Any reflection failure, such as the hidden class or method not existing, leaves the
        // result false.
        try {
            Class<?> lockPatternUtilsCls = Class.forName("com.android.internal.widget.LockPatternUtils");
            Constructor<?> lockPatternUtilsCtor = lockPatternUtilsCls.getConstructor(Context.class);
            Object lockPatternUtils = lockPatternUtilsCtor.newInstance(context.getApplicationContext());
            Method method = lockPatternUtilsCls.getMethod("isSecure");
            secure = (Boolean) method.invoke(lockPatternUtils);
        } catch (Exception e) {
            // ignore
        }
        return secure;
    }

    public static List<String> getLockedPackages() {
        List<String> list = new ArrayList<>();
        JSONArray jsonArray = LockScreenApps.getInstalledApps();
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                // Elements that are not JSON objects or lack a package key are skipped, so the
                // list can be shorter than the array.
                String pkgName = ((JSONObject) jsonArray.get(index)).getString("package");
                list.add(pkgName);
            } catch (Exception e) {
                //ignore
            }
        }
        return list;
    }
}

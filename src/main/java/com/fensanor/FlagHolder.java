/*
 * Static stub: isActive and start always return false, setListener ignores its argument, and
 * nothing here reads enabled.
 */
package com.fensanor;

import android.content.Context;

import com.fensanor.sdk.core.auth.PrefKey;

public class FlagHolder {
    public static boolean enabled;

    public static boolean isActive() {
        return false;
    }

    public static boolean start(Context context, Listener listener) {
        return false;
    }

    public static void setListener(PrefKey listener) {
    }

    public interface Listener {
    }
}

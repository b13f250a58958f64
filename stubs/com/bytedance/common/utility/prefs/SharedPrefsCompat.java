// Stand-in for the outside com.bytedance.common.utility.prefs.SharedPrefsCompat: writes an editor asynchronously.
package com.bytedance.common.utility.prefs;

import android.content.SharedPreferences;

public class SharedPrefsCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

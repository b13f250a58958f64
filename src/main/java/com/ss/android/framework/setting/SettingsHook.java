/*
 * Hook with a load step taking a Context and an editor-filling step.
 */
package com.ss.android.framework.setting;

import android.content.Context;
import android.content.SharedPreferences;

public interface SettingsHook {

    void onLoad(Context context);

    void fillEditor(SharedPreferences.Editor editor);
}

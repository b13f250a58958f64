package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the settings screen (the language and region settings, declared in the manifest) from the
 * me tab.
 */
public class SettingNavigator {

    /** LocaleSettingActivity of the locale package beside this one, named so the screen is not compiled with the me tab. */
    private static final String SETTING_ACTIVITY = SettingNavigator.class.getName().replace("SettingNavigator", "locale.LocaleSettingActivity");

    public static void openSettingPage(Context context, String tab, String detailSource) {
        if (context == null) {
            return;
        }
        // The target is looked up by name at run time, derived from this class's name. For
        // example, ...mine.SettingNavigator gives ...mine.locale.LocaleSettingActivity, so moving
        // this class moves the target.
        Intent intent = new Intent().setClassName(context, SETTING_ACTIVITY);
        intent.putExtra("tab", tab);
        intent.putExtra("detail_source", detailSource);
        context.startActivity(intent);
    }
}

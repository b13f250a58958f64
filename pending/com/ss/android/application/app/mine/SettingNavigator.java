package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the settings screen (the language and region settings, declared in the manifest) from the
 * me tab.
 */
public class SettingNavigator {

    private static final String SETTING_ACTIVITY = "com.ss.android.application.app.mine.locale.LocaleSettingActivity";

    public static void openSettingPage(Context context, String tab, String detailSource) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, SETTING_ACTIVITY);
        intent.putExtra("tab", tab);
        intent.putExtra("detail_source", detailSource);
        context.startActivity(intent);
    }
}

package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.Intent;

import com.ss.android.application.app.mine.locale.LocaleSettingActivity;

/**
 * Opens the settings screen (the language and region settings) from the me tab.
 */
public class SettingNavigator {

    public static void openSettingPage(Context context, String tab, String detailSource) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LocaleSettingActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("detail_source", detailSource);
        context.startActivity(intent);
    }
}

package com.ss.android.framework.locale;

import android.text.TextUtils;

import java.util.Locale;

/**
 * One language the server offers (read with Gson from the app settings): its language and region
 * codes and the name to show.
 */
public class SettingLocaleEntity {
    public String language;
    public String region;
    public String display_name;

    /** The lower-case locale key that the supported-locale list holds, e.g. "in_id". */
    public static String toLocaleString(SettingLocaleEntity entity) {
        // Without a language there is no key, even when a region is set.
        if (entity == null || TextUtils.isEmpty(entity.language)) {
            return null;
        }
        // For example, language "in" with region "ID" gives "in_id", and with no region gives
        // "in". English lower-casing keeps the key the same on every device locale.
        String key = TextUtils.isEmpty(entity.region) ? entity.language : entity.language + "_" + entity.region;
        return key.toLowerCase(Locale.ENGLISH);
    }
}

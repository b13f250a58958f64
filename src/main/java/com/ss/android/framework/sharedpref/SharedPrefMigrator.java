/*
 * Moves preference data from a fixed list of per-feature preference files into the single
 * app_setting file, then records that the move has been done. needMigrate reports whether there is
 * data to move, and migrate moves it. For each source file, migrate looks up every entry in the
 * key table, then copies it through putValue or drops it, and clears the source file. putValue
 * renames version_code and uses the value's runtime type to choose the editor setter. Both tables
 * are filled once in static initializers and are only read afterwards.
 */
package com.ss.android.framework.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedPrefMigrator {

    /**
     * Source files in processing order; all entries go into one editor, so when two files hold the
     * same key, the file later in this list wins.
     */
    private static List<String> prefFileNames = new ArrayList<>();
    static {
        prefFileNames.add("push_model");
        prefFileNames.add("badge_model");
        prefFileNames.add("deeplink_model");
        prefFileNames.add("comment_model");
        prefFileNames.add("Jobs");
        prefFileNames.add("detail_model");
        prefFileNames.add("guide_model");
        prefFileNames.add("account_model");
        prefFileNames.add("report_model");
        prefFileNames.add("app_config_model");
        prefFileNames.add("global_config_model");
        prefFileNames.add("net_model");
        prefFileNames.add("setting_model");
        prefFileNames.add("category_model");
        prefFileNames.add("feed_model");
        prefFileNames.add("location_model");
        prefFileNames.add("search_model");
        prefFileNames.add("feedback_model");
        prefFileNames.add("instant_view_model");
        prefFileNames.add("locale_model");
        prefFileNames.add("app_local_setting_model");
        prefFileNames.add("app_model");
        prefFileNames.add("video_model");
        prefFileNames.add("splash_model");
    }

    /**
     * Keys with a special rule, mapped to their VersionedPrefKey; migrate reads only the version
     * of each entry, never its file name, and any key absent from this map is copied unchanged.
     */
    private static Map<String, VersionedPrefKey> keyStrategies = new HashMap<>();
    static {
        keyStrategies.put("push_detail_back_strategy", new VersionedPrefKey("push_model"));
        keyStrategies.put("package_install_check_list", new VersionedPrefKey("net_model"));
        keyStrategies.put("net_sdk_type", new VersionedPrefKey("net_model"));
        keyStrategies.put("show_category_scroll_animation", new VersionedPrefKey("badge_model", 2));
        keyStrategies.put("font_size_pref", new VersionedPrefKey("setting_model", 3));
        keyStrategies.put("ui_style_title_bar", new VersionedPrefKey("feed_model", 2));
        keyStrategies.put("feed_refresh_tip_display", new VersionedPrefKey("feed_model", 3));
        keyStrategies.put("water_fall_show_view_count", new VersionedPrefKey("feed_model", 2));
        keyStrategies.put("ui_style_feed_last_read", new VersionedPrefKey("feed_model", 2));
        keyStrategies.put("stream_title_lines_strategy", new VersionedPrefKey("feed_model", 2));
        keyStrategies.put("ui_style_bottom_tab", new VersionedPrefKey("feed_model", 2));
        keyStrategies.put("comment_login_label", new VersionedPrefKey("comment_model", 3));
        keyStrategies.put("last_upload_token_time", new VersionedPrefKey("Jobs"));
        keyStrategies.put("gcm_wake_job_interval_changed", new VersionedPrefKey("Jobs"));
        keyStrategies.put("gcm_wake_job_interval", new VersionedPrefKey("Jobs"));
        keyStrategies.put("did_show_bottom_tab_refresh_tip", new VersionedPrefKey("guide_model"));
        // A second put for a key already added with badge_model; the HashMap keeps only this later
        // entry, and both entries carry version 2, so the key is dropped either way.
        keyStrategies.put("show_category_scroll_animation", new VersionedPrefKey("guide_model", 2));
        keyStrategies.put("https_retry_http", new VersionedPrefKey("app_config_model"));
        keyStrategies.put("https_retry_http_domains", new VersionedPrefKey("app_config_model"));
        keyStrategies.put("locale", new VersionedPrefKey("locale_model"));
        keyStrategies.put("version_code", new VersionedPrefKey("app_model", 3));
        keyStrategies.put("current_app_active_count", new VersionedPrefKey("app_model", 2));
        keyStrategies.put("last_shrink_db_time", new VersionedPrefKey("app_local_setting_model"));
        keyStrategies.put("is_first_gcm_token_send", new VersionedPrefKey("app_local_setting_model"));
        keyStrategies.put("did_report_deferred_app_link", new VersionedPrefKey("app_local_setting_model"));
        keyStrategies.put("is_first_stream_event", new VersionedPrefKey("app_local_setting_model"));
        keyStrategies.put("is_first_stream_request", new VersionedPrefKey("app_local_setting_model"));
        keyStrategies.put("splash_ad_time_gap", new VersionedPrefKey("splash_model", 3));
    }

    public static boolean needMigrate(Context context) {
        // Build package name check; false for this build
        if (!"com.ss.android.article.topbuzzlite".equals("com.ss.android.article.topbuzzvideo.india")) {
            // The two literals differ, so the negated comparison is true and needMigrate returns
            // false here on every call.
            return false;
        }
        if (LiteMigrateModel.getInstance().lastLiteVersion.getValue() > 0) {
            return false;
        }
        // Migration is wanted only when the app_model file holds at least one entry; a missing or
        // empty file yields an empty map and false.
        SharedPreferences appModel = context.getSharedPreferences("app_model", Context.MODE_PRIVATE);
        return appModel.getAll().size() > 0;
    }

    public static void migrate(Context context) {
        // One editor collects every copied value; nothing reaches app_setting until the single
        // apply after the loop.
        SharedPreferences.Editor target = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
        for (String fileName : prefFileNames) {
            SharedPreferences shared = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            Map<String, ?> srcMap = shared.getAll();
            for (Map.Entry<String, ?> entry : srcMap.entrySet()) {
                String key = entry.getKey();
                // Example: font_size_pref has version 3 and is copied; ui_style_title_bar has
                // version 2 and is dropped; any key not in the table is copied as is.
                VersionedPrefKey prefKey = keyStrategies.get(key);
                if (prefKey != null) {
                    // Known keys are only copied with strategy 3; the others are dropped
                    if (prefKey.version == 3) {
                        putValue(target, key, entry.getValue());
                    }
                } else {
                    putValue(target, key, entry.getValue());
                }
            }
            // Each source file is emptied right after its entries are read; apply writes the
            // cleared file asynchronously.
            shared.edit().clear().apply();
        }
        target.apply();
        // Stores 830 so that needMigrate() returns false on later launches.
        LiteMigrateModel.getInstance().saveLastVersion(830);
    }

    /**
     * Copies int, long, float, string, boolean and string-set values into the target editor.
     */
    public static void putValue(SharedPreferences.Editor target, String key, Object value) {
        // version_code keeps its value under the new name last_version_code; it only gets here
        // because its table entry has version 3.
        if ("version_code".equals(key)) {
            key = "last_version_code";
        }
        // Dispatch on the runtime type; a value of any other type, or null, matches no branch and
        // is skipped without error.
        if (value instanceof Integer) {
            target.putInt(key, (int) value);
        } else if (value instanceof Long) {
            target.putLong(key, (long) value);
        } else if (value instanceof Float) {
            target.putFloat(key, (float) value);
        } else if (value instanceof String) {
            target.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            target.putBoolean(key, (boolean) value);
        } else if (value instanceof Set) {
            // SharedPreferences stores only string sets, so a Set taken from getAll holds Strings
            // and the unchecked cast matches.
            target.putStringSet(key, (Set<String>) value);
        }
    }
}

/*
 * Static entry point over two preference-backed sources: locally stored app settings and
 * server-synced settings. init must run first. Before it the accessors return null and each check
 * falls back to false, or 0 for the strategy type. The overall switch requires the app, server and
 * local switches all to be on.
 */
package com.ss.android.lockscreen.settings;

import android.content.Context;

import com.ss.android.lockscreen.settings.server.ServerSettingsParser;
import com.ss.android.lockscreen.settings.server.ServerSettingsSync;
import com.ss.android.lockscreen.settings.store.AppSettings;
import com.ss.android.lockscreen.settings.store.SettingsStore;

public class LockScreenSettings {

    public static void init(Context context) {
        // Two distinct preference files keep server values apart from local ones.
        SettingsStore.init(context, "lockscreen_settings");
        ServerSettingsSync.init(context, "lockscreen_settings_server");
    }

    public static ServerSettingsParser getServerSettingsParser() {
        return ServerSettingsSync.getParser();
    }

    public static AppSettings getAppSettings() {
        return SettingsStore.getSettings();
    }

    public static void addServerSyncListener(ServerSettingsSync.SettingsCallback callback) {
        ServerSettingsSync.addCallback(callback);
    }

    public static int getLeadingStrategyType() {
        AppSettings settings = getAppSettings();
        if (settings == null) {
            return 0;
        }
        return settings.getLeadingStrategyType();
    }

    public static boolean isAppLockScreenEnabled() {
        AppSettings settings = getAppSettings();
        if (settings == null) {
            return false;
        }
        return settings.isAppLockScreenEnabled();
    }

    public static boolean isLocalLockScreenEnabled() {
        AppSettings settings = getAppSettings();
        if (settings == null) {
            return false;
        }
        return settings.isLocalLockScreenEnabled();
    }

    public static boolean isServerLockScreenEnabled() {
        ServerSettingsParser parser = getServerSettingsParser();
        if (parser == null) {
            return false;
        }
        return parser.isServerLockScreenEnabled();
    }

    /**
     * Short-circuits in this order, so the server and local switches are read only when the app
     * switch is on. Note that the local switch defaults to true.
     */
    public static boolean isLockScreenEnabled() {
        return isAppLockScreenEnabled()
                && isServerLockScreenEnabled()
                && isLocalLockScreenEnabled();
    }

}

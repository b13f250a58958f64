/*
 * Typed accessors over one preference file, each pairing a fixed key with the default returned
 * when nothing is stored. Several keys have only a getter here, so they keep their default unless
 * the file already holds a value for that key.
 */
package com.ss.android.lockscreen.settings.store;

import android.content.Context;

import com.ss.android.lockscreen.http.data.CellKey;
import com.ss.android.lockscreen.settings.store.constants.SettingsConstants;
import com.ss.android.lockscreen.storage.PreferenceHelper;

public class AppSettings {

    PreferenceHelper prefs;

    public AppSettings(Context context, String name) {
        prefs = new PreferenceHelper(context, name);
    }

    public boolean isAppLockScreenEnabled() {
        // Off by default until explicitly enabled.
        return prefs.getBoolean("lock_screen_app_setting", Boolean.valueOf(false));
    }

    public void setAppLockScreenEnabled(boolean appLockScreenEnabled) {
        prefs.setBoolean("lock_screen_app_setting", appLockScreenEnabled);
    }

    public void setLocalLockScreenEnabled(boolean localLockScreenEnabled) {
        prefs.setBoolean("lock_screen_local_setting", localLockScreenEnabled);
    }

    public boolean isLocalLockScreenEnabled() {
        // Unlike the app switch, the local switch defaults to on.
        return prefs.getBoolean("lock_screen_local_setting", Boolean.valueOf(true));
    }

    public void setLastReadGroupId(long groupId) {
        prefs.setLong("lock_last_read_group_id", groupId);
    }

    public long getLastReadGroupId() {
        return prefs.getLong("lock_last_read_group_id", 0L);
    }

    /**
     * Always returns a new CellKey. With nothing stored it carries an empty token and expiry 0, so
     * callers check those fields rather than null.
     */
    public CellKey getOpenApiToken() {
        String token = prefs.getString("lock_open_api_token", "");
        long expiredTime = prefs.getLong("lock_open_api_token_expires", 0L);
        return new CellKey(token, expiredTime);
    }

    /**
     * Defaults to 0; the shown counter is kept under a separate key.
     */
    public int getCloseSettingTipMaxTimes() {
        return prefs.getInt("lock_close_setting_tip_show_max_times", 0);
    }

    public boolean isLittleVideoSupported() {
        return prefs.getBoolean("lock_is_support_little_video", Boolean.valueOf(false));
    }

    public void setCloseSettingTipShowTimes(int closeSettingTipShowTimes) {
        prefs.setInt("lock_close_setting_tip_show_times", closeSettingTipShowTimes);
    }

    public int getCloseSettingTipShowTimes() {
        return prefs.getInt("lock_close_setting_tip_show_times", 0);
    }

    public void setFeedLastRefreshTime(long time) {
        prefs.setLong("lock_feed_last_refresh_time", time);
    }

    public long getFeedLastRefreshTime() {
        return prefs.getLong("lock_feed_last_refresh_time", 0L);
    }

    public long getLastStreamMaxBeHotTime() {
        // The default is computed per call in epoch seconds, ten seconds before now: at
        // 1,700,000,000,000 ms it is 1,699,999,990.
        return prefs.getLong("lock_last_stream_max_be_hot_time",
                System.currentTimeMillis()/1000 - 10);
    }

    public void setLastStreamMaxBeHotTime(long time) {
        prefs.setLong("lock_last_stream_max_be_hot_time", time);
    }

    public int getCloseCardType() {
        return prefs.getInt("lock_close_card_type", 0);
    }

    public int getLeadingStrategyType() {
        return prefs.getInt("lock_setting_leading_strategy_type",0);
    }
    public void setStartGuideViewShowedTimes(int times) {
        prefs.setInt("key_lock_start_guide_view_showed_times", times);
    }

    public int getStartGuideViewShowedTimes() {
        return prefs.getInt("key_lock_start_guide_view_showed_times", 0);
    }

    public int getStartGuideViewShowTimesThreshold() {
        // Defaults to 3 when unset.
        return  prefs.getInt("key_lock_start_guide_view_show_times_threshold", 3);
    }

    public long getLockScreenShowInterval() {
        // Defaults to 14,400 seconds from SettingsConstants.
        return prefs.getLong("key_lock_screen_show_interval", SettingsConstants.SHOW_INTERVAL_SECONDS);
    }

    public void setLockScreenLastShowTime(long time) {
        prefs.setLong("key_lock_screen_last_show_time", time);
    }

    public long getLockScreenLastShowTime() {
        // Returns -1 when never set, so an unset value is distinguishable from a stored 0.
        return prefs.getLong("key_lock_screen_last_show_time", -1L);
    }
}

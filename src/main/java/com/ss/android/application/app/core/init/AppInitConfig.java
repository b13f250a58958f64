/*
 * Keeps one shared set of startup flags backed by the SharedPreferences file
 * code_start_init_config. getInstance builds the single instance, and its constructor reads each
 * key only when the file already holds at least one entry; otherwise the declared field defaults
 * stay. syncFromAppConfig copies live values from AppData and related holders into the fields and
 * then writes them. applyToAppConfig pushes the fields back into AppData and the locale resolver.
 * The mark and set methods write one or a few keys straight to the file.
 */
package com.ss.android.application.app.core.init;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelin.sdk.status.PushNotifyStatusController;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppConfig.FontSetting;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.config.CoreState;
import com.ss.android.application.app.core.settings.PrefUtils;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.AppLocaleResolver;

/**
 * save some flags
 */
public class AppInitConfig extends MultiProcessSharedPrefModel {

  private static AppInitConfig instance;

  @Override
  protected String getPrefName() {
    return "code_start_init_config";
  }

  @Override
  protected int getMigrationVersion() {
    return 0;
  }

  @Override
  protected void onMigrate(int migrationVersion) {
    // Do nothing.
  }

  /**
   * Each field default also serves as the value kept when the file is empty, and it matches the
   * fallback passed to the getter in the constructor.
   */
  public int allowSettingsNotifyEnable = 1;

  public boolean notifyEnabled = true;
  protected int lastVersionCode = 0;

  public long appRegisterTime = 0;
  public long appActiveCount = 0;
  public long currentVersionActiveCount = 0;
  /**
   * 24 * 3600 = 86400; the same product is the read fallback here and the write default in
   * syncFromAppConfig.
   */
  public long gcmTokenUploadInterval = 24 * 3600;

  public boolean appShortcutShown = false;
  public boolean fetchDeeplink = true;
  public boolean fetchFirebaseDynamicLink = true;
  public String internalLanguage = "";
  /**
   * InitTask reads this as a bit mask: the default 7 sets bits 0, 1 and 2.
   */
  public int doubleVideoStyle = 7;
  /**
   * InitTask treats only the value 1 as enabling feed image positioning.
   */
  public int feedImagePositionStyle = 0;
  public boolean videoEndingViewStyle = true;
  public boolean canReportFullyDrawn = true;

  /**
   * 30 * 60 = 1800, likewise reused as read fallback and write default.
   */
  public long metabBadgeUpdateInterval = 30 * 60;

  /**
   * Filled from font_size and font_style only at construction; saveFontSettings writes the file
   * but does not touch this object.
   */
  public FontSetting fontSetting = new FontSetting();

  /**
   * Reads the file through the application object under the same name getPrefName returns, so it
   * relies on BVApplication.getInstance() returning the running application.
   */
  private AppInitConfig() {
    SharedPreferences preferences = BVApplication.getInstance().
        getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE);

    // A size above zero means at least one key exists; a new or empty file skips every read and
    // leaves isConfigLoaded false, which InitTask uses to fall back to AppData.
    hasSavedConfig = preferences.getAll().size() > 0;
    if (hasSavedConfig) {
      allowSettingsNotifyEnable = preferences.getInt("allow_settings_notify_enable", 1);
      // Default here matches the field default, so a file without this key keeps notifications
      // enabled.
      notifyEnabled = preferences.getBoolean("notify_enabled", true);
      appShortcutShown = preferences.getBoolean("app_shortcut_showed", false);
      gcmTokenUploadInterval = preferences.getLong("upload_gcm_token_interval", 24 * 3600);
      fetchDeeplink = preferences.getBoolean("fetch_deeplink", true);
      fetchFirebaseDynamicLink = preferences.getBoolean("fetch_firebase_dynamic_link", true);
      internalLanguage = preferences.getString("internal_language", "");
      // A stored language the resolver does not support is replaced by ko_kr rather than kept.
      if (!AppLocaleResolver.getInstance().isSupportedLanguage(internalLanguage)) {
        internalLanguage = "ko_kr";
      }
      doubleVideoStyle = preferences.getInt("double_video_v410_style", 7);
      feedImagePositionStyle = preferences.getInt("ui_style_feed_image_position", 0);
      videoEndingViewStyle = preferences.getBoolean("video_ending_view_style", true);

      lastVersionCode = preferences.getInt("last_version_code", 0);
      appRegisterTime = preferences.getLong("app_register_time", 0);
      appActiveCount = preferences.getLong("app_active_count", 0);
      currentVersionActiveCount = preferences.getLong("current_version_active_count", 0);

      canReportFullyDrawn = preferences.getBoolean("can_report_fully_drawn", true);
      metabBadgeUpdateInterval = preferences.getLong("update_metab_badge_interval_forsp", 30 * 60);
      // The defaults are size 16 and style medium, the same defaults saveFontSettings writes with.
      fontSetting.setFont(preferences.getInt("font_size", 16),
          preferences.getString("font_style", "medium"));
    }
  }

  /**
   * Double-checked locking: the first caller builds the instance and loads the file once, and
   * later calls return that same object without locking.
   */
  public static AppInitConfig getInstance() {
    if (instance == null) {
      synchronized (AppInitConfig.class) {
        if (instance == null) {
          instance = new AppInitConfig();
        }
      }
    }

    return instance;
  }

  /**
   * Writes the font size and style of the given AppConfig, not of this instance.
   */
  public void saveFontSettings(AppConfig appConfig){
    SharedPreferences.Editor editor = BVApplication.getInstance().
            getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
    PrefUtils.put(editor, "font_style", appConfig.fontSetting.fontStyle, "medium");
    PrefUtils.put(editor, "font_size", appConfig.fontSetting.fontSize, 16);
    editor.apply();
  }

  /**
   * Set once in the constructor and never changed afterwards, so a later sync does not flip
   * isConfigLoaded within the same process.
   */
  private boolean hasSavedConfig;

  public boolean isConfigLoaded() {
    return hasSavedConfig;
  }

  /**
   * Reads the current values from AppData and persists them.
   */
  public void syncFromAppConfig() {
    allowSettingsNotifyEnable = CoreState.allowSettingsNotifyEnable;
    AppData appData = AppData.getInstance();
    notifyEnabled = PushNotifyStatusController.getNotifyEnableVarValue();
    gcmTokenUploadInterval = appData.uploadGcmTokenInterval;
    fetchDeeplink = appData.isFetchDeeplink();
    fetchFirebaseDynamicLink = appData.isFetchFirebaseDynamicLink();
    internalLanguage = AppLocaleResolver.getInstance().getCurrentLanguage();
    doubleVideoStyle = appData.getDoubleVideoV410Style();
    feedImagePositionStyle = appData.getNewVersionFlag();
    videoEndingViewStyle = appData.isVideoEndingViewStyle();

    // These fields are refreshed in memory but are not added to the editor below;
    // markVersionUpgrade is the only shown writer of last_version_code and app_register_time.
    lastVersionCode = appData.getLastVersionCode();
    appRegisterTime = appData.appRegisterTime;
    appActiveCount = appData.appActiveCount;
    currentVersionActiveCount = appData.currentVersionActiveCount;

    metabBadgeUpdateInterval = appData.updateBadgeInterval;

    SharedPreferences.Editor editor = BVApplication.getInstance().
        getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
    PrefUtils.put(editor, "allow_settings_notify_enable", allowSettingsNotifyEnable, 1);
    PrefUtils.put(editor, "fetch_deeplink", fetchDeeplink, true);
    PrefUtils.put(editor, "fetch_firebase_dynamic_link", fetchFirebaseDynamicLink, true);
    // The language and the notify flag use plain put calls, so they are written on every sync
    // whatever their value.
    editor.putString("internal_language", internalLanguage);
    PrefUtils.put(editor, "double_video_v410_style", doubleVideoStyle, 7);
    PrefUtils.put(editor, "ui_style_feed_image_position", feedImagePositionStyle, 0);
    PrefUtils.put(editor, "video_ending_view_style", videoEndingViewStyle, true);

    editor.putBoolean("notify_enabled", notifyEnabled);
    PrefUtils.put(editor, "upload_gcm_token_interval", gcmTokenUploadInterval, 24 * 3600L);
    editor.putLong("app_active_count", appActiveCount);
    editor.putLong("current_version_active_count", currentVersionActiveCount);
    PrefUtils.put(editor, "update_metab_badge_interval_forsp", metabBadgeUpdateInterval, 30 * 60L);
    // apply updates the in-memory preferences at once and writes to disk in the background,
    // without reporting failure.
    editor.apply();
  }

  /**
   * Pushes the stored values into AppData.
   */
  public void applyToAppConfig(AppData appData) {
    // Only fields that are read back from the file are pushed; allowSettingsNotifyEnable,
    // fontSetting and canReportFullyDrawn stay here.
    PushNotifyStatusController.setNotifyEnableVarValue(notifyEnabled);
    appData.uploadGcmTokenInterval = gcmTokenUploadInterval;
    appData.appShortcutShowed = appShortcutShown;
    appData.fetchDeeplink = fetchDeeplink;
    appData.fetchFirebaseDynamicLink = fetchFirebaseDynamicLink;
    // The language goes to the resolver rather than to AppData, the reverse of the read in
    // syncFromAppConfig.
    AppLocaleResolver.getInstance().setCurrentLanguage(internalLanguage);
    appData.doubleVideoV410Style = doubleVideoStyle;
    appData.newVersionFlag = feedImagePositionStyle;
    appData.videoEndingViewStyle = videoEndingViewStyle;

    appData.lastVersionCode = lastVersionCode;
    appData.appRegisterTime = appRegisterTime;
    appData.appActiveCount = appActiveCount;
    appData.currentVersionActiveCount = currentVersionActiveCount;

    appData.updateBadgeInterval = metabBadgeUpdateInterval;
  }

  /**
   * Writes true to the file only; the appShortcutShown field keeps its loaded value until the next
   * construction.
   */
  public void markAppShortcutShown() {
    SharedPreferences.Editor editor = BVApplication.getInstance().
        getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
    editor.putBoolean("app_shortcut_showed", true);
    editor.apply();
  }

  /**
   * Updates the field and the file together, so reads through this instance and the next
   * constructor agree.
   */
  public void setNotifyEnabled(boolean enabled) {
    this.notifyEnabled = enabled;
    SharedPreferences.Editor editor = BVApplication.getInstance().
        getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
    editor.putBoolean("notify_enabled", notifyEnabled);
    editor.apply();
  }

  public void markVersionUpgrade() {
    // 830 is the code this build records, and any other stored code, such as 0 on a new file,
    // triggers a single write of that code. The write also stores the current time in milliseconds
    // as the register time and a zero active count. Only lastVersionCode changes in memory, so a
    // second call in the same process does nothing.
    if (lastVersionCode != 830) {
      lastVersionCode = 830;
      SharedPreferences.Editor editor = BVApplication.getInstance().
          getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
      editor.putInt("last_version_code", lastVersionCode);
      editor.putLong("app_register_time", System.currentTimeMillis());
      editor.putLong("current_version_active_count", 0);
      editor.apply();
    }
  }

  public void setCanReportFullyDrawn(boolean bool) {
    // commit writes synchronously on the calling thread, unlike the apply calls elsewhere, and the
    // canReportFullyDrawn field is not updated.
    BVApplication.getInstance().getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit()
        .putBoolean("can_report_fully_drawn", bool).commit();
  }

  public static long tempLong = 0;
}

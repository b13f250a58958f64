/*
 * Holds app-local flags, counters and timestamps in the shared-preference store
 * "app_local_setting_model", with one typed preference object per key. The single instance is
 * built in the static initializer, so every field initializer runs when the class first loads. The
 * first-run flags read AppData at that moment, so AppData must already be usable by then. Most
 * fields are public and are read or written directly. A few have getter and setter wrappers, and
 * the notification counts are kept as JSON behind a private field.
 */
package com.ss.android.application.app.display;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.notification.NotificationCounts;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class AppLocalSettingModel extends MultiProcessSharedPrefModel {
  /**
   * The three first-time flags default to true on a new install and false otherwise; the default
   * applies only until a value is written.
   */
  public BooleanPreference isFirstStreamRequest = new BooleanPreference("is_first_stream_request",
          AppData.getInstance().isNewInstall(), true);
  public BooleanPreference isFirstStreamEvent = new BooleanPreference("is_first_stream_event",
          AppData.getInstance().isNewInstall(), true);
  public BooleanPreference isFirstGcmTokenSend = new BooleanPreference("is_first_gcm_token_send",
          AppData.getInstance().isNewInstall(), true);
  /**
   * The default is the inverse of the new-install state: false on a new install, true on any other
   * install.
   */
  public BooleanPreference didReportDeferredAppLink = new BooleanPreference("did_report_deferred_app_link",
          !AppData.getInstance().isNewInstall(), true);
  /**
   * Badge counters start at 0 when nothing is stored.
   */
  public IntPreference meTabBadgeForSavedStatus = new IntPreference("me_tab_badge_for_saved_status",0);
  public IntPreference meTabBadgeForLikedStatus = new IntPreference("me_tab_badge_for_liked_status",0);
  public IntPreference meTabBadgeForNotificationedStatus = new IntPreference("me_tab_badge_for_notificationed_status",0);
  public IntPreference meTabBadgeForFeedbackedStatus = new IntPreference("me_tab_badge_for_feedbacked_status", 0);
  /**
   * Timestamps default to 0L until their first write.
   */
  public LongPreference lastShrinkDbTime = new LongPreference("last_shrink_db_time", 0L);

  // 展开的通知设置
  public BooleanPreference showSettingsNotificationLike = new BooleanPreference("show_settings_notification_like", true);
  public BooleanPreference showSettingsNotificationComment = new BooleanPreference("show_settings_notification_comment", true);
  public BooleanPreference showSettingsNotificationViewCount = new BooleanPreference("show_settings_notification_view_count", true);
  public BooleanPreference showSettingsNotificationIncome = new BooleanPreference("show_settings_notification_income", true);
  public BooleanPreference showSettingsNotificationInviteIncome = new BooleanPreference("show_settings_notification_invite_income", true);

  public IntPreference showSettingsShowLanguageDialog = new IntPreference("show_settings_show_language_dialog", 0);

  /**
   * store the time of the last nr db shrink.
   */
  public LongPreference lastShrinkNrDbTime = new LongPreference("last_shrink_nr_db_time", 0L);

  public IntPreference userGenderId = new IntPreference("user_gender_id", 0);

  public IntPreference showFeedLanguageCard = new IntPreference("show_feed_language_card", 0);

  // 记录上次显示发现提示的时间
  public LongPreference lastDiscoverTipShowTime = new LongPreference("last_discover_tip_show_time", 0L);

  public IntPreference followRequestCount = new IntPreference("follow_request_count", 0);
  //是否允许上报定位
  public BooleanPreference gdprLocationAllowed = new BooleanPreference("gdpr_location_allowed", true);
  public BooleanPreference hasShownUserInfoCollectionDialog = new BooleanPreference("has_shown_user_info_collection_dialog", false);

  /**
   * refresh tip frequency control check point
   */
  public LongPreference refreshTipCheckPoint = new LongPreference("refresh_tip_check_point", 0L);
  public LongPreference mainFeedViewTime = new LongPreference("main_feed_view_time", 0L);


  /**
   * Kept as JSON and starting from an empty NotificationCounts default; the TypeToken lets Gson
   * rebuild the concrete type.
   */
  private JsonPreference<NotificationCounts> lastNotificationCount =
          new JsonPreference<>("last_notification_count",
                  new NotificationCounts(), new Lazy() {
            @Override
            protected Object create() {
              return createTypeToken();
            }

            protected TypeToken<NotificationCounts> createTypeToken() {
              return new TypeToken<NotificationCounts>(){};
            }
          });

  /**
   * Created eagerly in the static block, which JVM class initialization runs once, so getInstance
   * needs no locking.
   */
  private static AppLocalSettingModel instance;
  static {
    instance = new AppLocalSettingModel();
  }

  public static AppLocalSettingModel getInstance() {
    return instance;
  }

  private AppLocalSettingModel() {

  }

  /**
   * Yields null only when the preference field itself is null; otherwise it returns whatever the
   * JSON preference holds.
   */
  public NotificationCounts getLastNotificationCount() {
    if (lastNotificationCount != null) {
      return lastNotificationCount.getValue();
    }
    return null;
  }

  public void setLastNotificationCount(NotificationCounts counts) {
    if (lastNotificationCount != null){
      lastNotificationCount.setValue(counts);
    }
  }

  public long getMainFeedViewTime() {
    return mainFeedViewTime.get();
  }

  public void setMainFeedViewTime(long time) {
    mainFeedViewTime.setValue(time);
  }

  public int getUserGenderId(){
    return userGenderId.get();
  }

  /**
   * Compares against the stored id, which is 0 when unset: with nothing stored, an id of 2 gives
   * true and an id of 0 gives false.
   */
  public boolean isUserGenderIdDifferent(int id) {
    return id != userGenderId.get();
  }

  public long getRefreshTipCheckPoint() {
    return refreshTipCheckPoint.get();
  }

  public void setRefreshTipCheckPoint(long checkPoint) {
    refreshTipCheckPoint.setValue(checkPoint);
  }


  @Override
  protected String getPrefName() {
    return "app_local_setting_model";
  }

  @Override
  protected int getMigrationVersion() {
    return 0;
  }

  @Override
  protected void onMigrate(int previousVersion) {

  }
}

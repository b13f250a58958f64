/*
 * Holds home-page display settings in one singleton, backed by the "home_show_init_config"
 * preference file in two ways. Plain fields are read from the file once, in the constructor, and
 * written back by saveToPrefs, which first copies the current values out of AppData; applyTo
 * pushes them the other way into AppData. Preference objects from MultiProcessSharedPrefModel
 * (auto refresh, bottom tab, notification alert type) are read and written through that base
 * class, and applyServerConfig fills them from a server AppConfig in one bulk edit. The file also
 * keeps a launch counter for the introduction.
 */
package com.ss.android.application.app.core.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.settings.PrefUtils;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.framework.compat.SharedPrefsApplier;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class HomeShowConfig extends MultiProcessSharedPrefModel {
    private static HomeShowConfig instance;
    /**
     * Read from the file only in loadFromPrefs; setLastRead writes the file and leaves this field
     * as it was.
     */
    public String lastRead = "";
    public String searchButtonVersion;
    public boolean didClickVideoTab = false;
    public boolean feedRefreshTipDisplayed = false;
    /**
     * Preference objects like this one are stored through the base class, under the file name that
     * getPrefName returns.
     */
    public final StringPreference autoRefreshStrategy = new StringPreference("auto_refresh_strategy", "");

    /**
     * Guards saveToPrefs so that count plus one is written at most once per instance.
     */
    private boolean introductionCounted;
    /**
     * If AppInitConfig has not loaded its config, no file is read and every field keeps its
     * initializer default.
     */
    private HomeShowConfig() {
        if (AppInitConfig.getInstance().isConfigLoaded()) {
            loadFromPrefs();
        }
    }

    /**
     * Created lazily under a class lock with a second null check, so concurrent first callers
     * share one instance and the constructor's file read runs once.
     */
    public static HomeShowConfig getInstance() {
        if (instance == null) {
            synchronized (HomeShowConfig.class) {
                if (instance == null) {
                    instance = new HomeShowConfig();
                }
            }
        }
        return instance;
    }

    private void loadFromPrefs() {
        SharedPreferences preferences = BVApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE);
        lastRead = preferences.getString("sp_key_last_read", "");
        // The read defaults match the field initializers and the save defaults, so a missing key
        // and a never-saved value agree; search_button_version falls back to "none".
        searchButtonVersion = preferences.getString("search_button_version", defaultSearchButtonVersion());
        didClickVideoTab = preferences.getBoolean("did_click_video_tab", false);
        maxGuideCount = preferences.getInt("max_guide_count", 1);
        didShowPullToRefreshGuide = preferences.getBoolean("did_show_pull_to_refresh_guide", false);
        pullToRefreshGuideEnable = preferences.getBoolean("pull_to_refresh_guide_enable", true);
        // Holds the count stored in the file at load time; the increment code below writes count
        // plus one to the file but never changes this field.
        showIntroductionCount = preferences.getInt("show_introduction_count", 0);
        pullToRefreshGuideLaunchTimes = preferences.getInt("pull_to_refresh_guide_launch_times", 2);
        lastReadRefresh = preferences.getInt("last_read_refresh", 1);
        gifClickToDetail = preferences.getInt("gif_click_to_detail", 1);
        gifAutoplayFeedDefault = preferences.getInt("gif_autoplay_feed_default_pref", 1);
        gifAutoplayDefault = preferences.getInt("gif_autoplay_default_pref", 1);
        videoAutoplayDefault = preferences.getInt("video_autoplay_default_pref", 2);
        videoAutoplayUser = preferences.getInt("video_autoplay_user_pref", -1);
        gifAutoplayUser = preferences.getInt("gif_autoplay_user_pref", -1);
        // The read default here is true, like the field initializer and the save default.
        showVideoShareCount = preferences.getBoolean("show_video_share_count", true);
        showUndigForListVideo = preferences.getBoolean("show_undig_for_list_video", true);
        showCommentForListVideo = preferences.getBoolean("show_comment_for_list_video", true);
        videoListTitleRobot = preferences.getBoolean("video_list_title_robot", false);
        pullToRefreshGuideAnimationRepeatTimes = preferences.getInt("pull_to_refresh_guide_animation_repeat_times", 2);
        pullToRefreshGuideStyle = preferences.getInt("pull_to_refresh_guide_style", 1);
    }

    public void saveToPrefs() {
        // The fields are refreshed from AppData before writing, so the values in AppData are what
        // get saved. lastRead is not saved here at all; it goes through setLastRead. The four
        // list-video flags are saved as this object holds them.
        AppData appData = AppData.getInstance();
        searchButtonVersion = appData.getSearchButtonVersion();
        didClickVideoTab = appData.didClickVideoTab;
        maxGuideCount = appData.getMaxGuideCount();
        didShowPullToRefreshGuide = appData.didShowPullGuide;
        pullToRefreshGuideEnable = appData.pullGuideEnabled;
        showIntroductionCount = appData.getShowIntroductionCount();
        pullToRefreshGuideLaunchTimes = appData.pullGuideLaunchTimes;
        lastReadRefresh = appData.lastReadRefresh;
        gifClickToDetail = appData.gifClickToDetail;
        gifAutoplayFeedDefault = appData.gifAutoplayFeedDefaultPref;
        gifAutoplayDefault = appData.gifAutoplayDefaultPref;
        videoAutoplayDefault = appData.videoAutoplayDefaultPref;
        videoAutoplayUser = appData.videoAutoplayUserPref;
        gifAutoplayUser = appData.gifAutoplayUserPref;
        pullToRefreshGuideAnimationRepeatTimes = appData.pullGuideAnimationRepeatTimes;
        pullToRefreshGuideStyle = appData.pullGuideStyle;

        SharedPreferences preferences = BVApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Each PrefUtils.put gets the key, the value and that key's default; the defaults repeat
        // the ones in loadFromPrefs.
        PrefUtils.put(editor, "search_button_version", searchButtonVersion, defaultSearchButtonVersion());
        PrefUtils.put(editor, "did_click_video_tab", didClickVideoTab, false);
        PrefUtils.put(editor, "max_guide_count", maxGuideCount, 1);
        PrefUtils.put(editor, "did_show_pull_to_refresh_guide", didShowPullToRefreshGuide, false);
        PrefUtils.put(editor, "pull_to_refresh_guide_enable", pullToRefreshGuideEnable, true);
        PrefUtils.put(editor, "pull_to_refresh_guide_launch_times", pullToRefreshGuideLaunchTimes, 2);
        PrefUtils.put(editor, "last_read_refresh", lastReadRefresh, 1);
        PrefUtils.put(editor, "gif_click_to_detail", gifClickToDetail, 1);
        PrefUtils.put(editor, "gif_autoplay_feed_default_pref", gifAutoplayFeedDefault, 1);
        PrefUtils.put(editor, "gif_autoplay_default_pref", gifAutoplayDefault, 1);
        PrefUtils.put(editor, "video_autoplay_default_pref", videoAutoplayDefault, 2);
        PrefUtils.put(editor, "video_autoplay_user_pref", videoAutoplayUser, -1);
        PrefUtils.put(editor, "gif_autoplay_user_pref", gifAutoplayUser, -1);
        PrefUtils.put(editor, "show_video_share_count", showVideoShareCount, true);
        PrefUtils.put(editor, "show_undig_for_list_video", showUndigForListVideo, true);
        PrefUtils.put(editor, "show_comment_for_list_video", showCommentForListVideo, true);
        PrefUtils.put(editor, "video_list_title_robot", videoListTitleRobot, false);
        PrefUtils.put(editor, "pull_to_refresh_guide_animation_repeat_times", pullToRefreshGuideAnimationRepeatTimes, 2);
        PrefUtils.put(editor, "pull_to_refresh_guide_style", pullToRefreshGuideStyle, 1);
        // Counted once per instance, and only while the count is below Integer.MAX_VALUE - 1, so
        // the stored value never goes past Integer.MAX_VALUE - 1. A loaded count of 4 writes 5,
        // and a second save in the same process writes no new count.
        if (!introductionCounted && showIntroductionCount < Integer.MAX_VALUE - 1) {
            introductionCounted = true;
            editor.putInt("show_introduction_count", showIntroductionCount + 1);
        }
        // The feed_refresh_tip_display key is removed on every save.
        editor.remove("feed_refresh_tip_display");
        // apply queues the disk write and returns without waiting for it.
        editor.apply();
    }

    /**
     * Writes count plus one under the same bound but does not set introductionCounted. Both this
     * method and saveToPrefs write the unchanged field plus one, so calling both in one process
     * still raises the stored count by one: 4 becomes 5, not 6.
     */
    public void incrementIntroductionCount() {
        if (!introductionCounted && showIntroductionCount < Integer.MAX_VALUE - 1) {
            SharedPreferences preferences = BVApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("show_introduction_count", showIntroductionCount + 1);
            editor.apply();
        }
    }

    /**
     * Writes the key straight to the file through SharedPrefsApplier; the lastRead field is not
     * updated.
     */
    public void setLastRead(String lastRead) {
        SharedPreferences preferences = BVApplication.getInstance().getSharedPreferences("home_show_init_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sp_key_last_read", lastRead);
        SharedPrefsApplier.apply(editor);
    }

    /**
     * Copies the sixteen loaded values into AppData, the reverse of the copy at the start of
     * saveToPrefs; lastRead and the four list-video flags are not copied.
     */
    public void applyTo(AppData appData) {
        appData.searchButtonVersion = searchButtonVersion;
        appData.didClickVideoTab = didClickVideoTab;
        appData.maxGuideCount = maxGuideCount;
        appData.didShowPullGuide = didShowPullToRefreshGuide;
        appData.pullGuideEnabled = pullToRefreshGuideEnable;
        appData.showIntroductionCount = showIntroductionCount;
        appData.pullGuideLaunchTimes = pullToRefreshGuideLaunchTimes;
        appData.lastReadRefresh = lastReadRefresh;
        appData.gifClickToDetail = gifClickToDetail;
        appData.gifAutoplayFeedDefaultPref = gifAutoplayFeedDefault;
        appData.gifAutoplayDefaultPref = gifAutoplayDefault;
        appData.videoAutoplayDefaultPref = videoAutoplayDefault;
        appData.videoAutoplayUserPref = videoAutoplayUser;
        appData.gifAutoplayUserPref = gifAutoplayUser;
        appData.pullGuideAnimationRepeatTimes = pullToRefreshGuideAnimationRepeatTimes;
        appData.pullGuideStyle = pullToRefreshGuideStyle;
    }

    public StringPreference categoryAutoRefreshInvoke = new StringPreference("category_auto_refresh_invoke", "");

    /**
     * Matches the file name used by the direct SharedPreferences reads and writes in this class,
     * so both kinds of setting live in one file.
     */
    @Override
    protected String getPrefName() {
        return "home_show_init_config";
    }

    @Override
    protected void onMigrate(int oldVersion) {
        //currently nothing to migrate
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    public StringPreference bottomTabBdSavedIcon = new StringPreference("bottom_tab_bd_saved_icon", "");
    /**
     * Stored as JSON with a null default; the anonymous TypeToken subclass keeps BottomTabConfig's
     * generic type for Gson.
     */
    public JsonPreference<AppConfig.BottomTabConfig> bottomTabBd =
            new JsonPreference<>(
                    "bottom_tab_bd",
                    null,
                    new Lazy<TypeToken<AppConfig.BottomTabConfig>>() {
                        @Override
                        protected TypeToken<AppConfig.BottomTabConfig> getType() {
                            return new TypeToken<AppConfig.BottomTabConfig>() {
                            };
                        }
                    }
            );

    /**
     * All sets that receive edit go into one BulkEdit; a null config changes nothing.
     */
    public void applyServerConfig(final AppConfig config) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit edit) {
                if (config == null) {
                    return;
                }
                // A null server value leaves the stored one in place instead of clearing it.
                if (config.categoryRefreshInvoke != null) {
                    categoryAutoRefreshInvoke.set(config.categoryRefreshInvoke, edit);
                }

                AppConfig.BottomTabConfig bottomTabBD = config.bottomTabBD;
                if (bottomTabBD != null) {
                    bottomTabBd.set(bottomTabBD, edit);
                    final String tabIcon = bottomTabBD.tabIcon;
                    // The icon is fetched only for a valid config whose icon differs from the
                    // saved one. The callback saves the icon without the bulk edit, whether or not
                    // the load succeeded, so a later config with the same icon does not fetch it
                    // again.
                    if (bottomTabBD.isValid() && !TextUtils.equals(bottomTabBdSavedIcon.get(), tabIcon)) {
                        GlideImageLoader2.loadImage(BVApplication.getInstance(), tabIcon, new GlideImageLoader2.DrawableCallback() {
                            @Override
                            public void onResult(boolean successful, Drawable drawable) {
                                bottomTabBdSavedIcon.set(tabIcon);
                            }
                        });
                    }

                    // Set only when the config carries a bottom tab config, since this line sits
                    // inside that check.
                    notificationAlertType.set(config.mNotificationAlertType, edit);
                }
            }
        });
    }

    private String defaultSearchButtonVersion() {
        return "none";
    }

    /**
     * The fields from here down hold the defaults that loadFromPrefs and saveToPrefs also use;
     * those defaults stay in force whenever the file was not read.
     */
    public boolean didShowPullToRefreshGuide = false;

    public boolean pullToRefreshGuideEnable = true;

    public int showIntroductionCount = 0;

    public int pullToRefreshGuideLaunchTimes = 2;

    public int pullToRefreshGuideAnimationRepeatTimes = 2;

    public int pullToRefreshGuideStyle = 1;

    public int lastReadRefresh = 1;

    public int gifClickToDetail = 1;

    public int gifAutoplayDefault = 1;

    public int videoAutoplayDefault = 2;

    public int videoAutoplayUser = -1;

    public int gifAutoplayUser = -1;

    public int gifAutoplayFeedDefault = 1;

    public boolean showVideoShareCount = true;
    public boolean showUndigForListVideo = true;
    public boolean showCommentForListVideo = true;

    public boolean videoListTitleRobot = false;


    public int maxGuideCount = 1;

    /**
     * Notification alert type from the server config, with default 0.
     */
    public IntPreference notificationAlertType = new IntPreference("notification_alert_type", 0);

}

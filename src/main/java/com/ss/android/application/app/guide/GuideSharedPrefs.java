/*
 * A multi-process preference store named "guide_model" that holds guide settings: the bottom-tab
 * refresh tip's shown flag, switch, load-more count and duration, the cap on guide count, the
 * login profile-dialog flag, and a stored sign-in event. applyConfig writes server config values
 * in one bulk edit. shouldModifyProfile combines the dialog flag, the login state and the stored
 * event to decide whether to prompt.
 */
package com.ss.android.application.app.guide;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.social.SignInEvent;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class GuideSharedPrefs extends MultiProcessSharedPrefModel {
    private static GuideSharedPrefs instance = new GuideSharedPrefs();

    private GuideSharedPrefs() {
        super(true);
    }

    public static GuideSharedPrefs getInstance() {
        return instance;
    }

    @Override
    protected String getPrefName() {
        return "guide_model";
    }

    @Override
    protected void onMigrate(int version) {

    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    /**
     * Defaults to true on upgrades and false on new installs, so only new users start with the tip
     * unseen.
     */
    public BooleanPreference refreshTipShown = new BooleanPreference("did_show_bottom_tab_refresh_tip", !AppData.getInstance().isNewInstall(), true);
    public BooleanPreference refreshTipEnabled = new BooleanPreference("bottom_tab_refresh_tip_enable", false);
    public IntPreference loadMoreTimes = new IntPreference("bottom_tab_refresh_tip_load_more_times", 3);
    public PrefFloat refreshTipDuration = new PrefFloat("bottom_tab_refresh_tip_duration", 15f);

    public IntPreference maxGuideCount = new IntPreference("max_guide_count", 1);

    public IntPreference commentLoginModifyDialog = new IntPreference("comment_login_modify_profile_dialog", 1);

    private BooleanPreference showTopicGuide = new BooleanPreference("key_show_article_detail_topic_guide", true);

    public void applyConfig(final AppConfig config) {
        bulk(new BulkAction() {
            @Override
            public void run(BulkEdit batch) {
                // The tip settings and maxGuideCount are written only when the config has a
                // bottom-tab tip block; otherwise their stored values stay as they are.
                if (config.bottomTabRefreshTip != null) {
                    refreshTipEnabled.setValue(config.bottomTabRefreshTip.enable, batch);
                    loadMoreTimes.setValue(config.bottomTabRefreshTip.loadMoreTimes, batch);
                    refreshTipDuration.setValue(config.bottomTabRefreshTip.duration, batch);
                    maxGuideCount.setValue(config.maxGuideCount, batch);
                }
                // Written on every call, whatever the tip block holds.
                commentLoginModifyDialog.setValue(config.mLoginModifyProfile, batch);
            }
        });
    }

    public int getCommentLoginModifyFlag() {
        return commentLoginModifyDialog.getValue();
    }

    public JsonPreference<SignInEvent> modifyProfileDialog = new JsonPreference<>("key_guide_modify_profile_dialog", new SignInEvent(), new Lazy<TypeToken<SignInEvent>>() {
        @Override
        protected TypeToken<SignInEvent> create() {
            return new TypeToken<SignInEvent>() {};
        }
    });

    public boolean shouldModifyProfile() {
        int flag = getCommentLoginModifyFlag();
        // Only flag 1 enables the prompt, and it then needs a logged-in user whose id differs from
        // the stored event's, e.g. a stored userid of 17 against a signed-in user 42 gives true.
        if (flag == 1) {
            SignInEvent avatarEvent = modifyProfileDialog.get();
            return SocialAccountManager.getInstance().isLoggedIn()
                    && avatarEvent.userid != SocialAccountManager.getInstance().getUserId();
        }
        return false;
    }


}

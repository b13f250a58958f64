package com.ss.android.application.app.mine.tpoints.data;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

/**
 * The points feature's stored switches: whether the task list is offered, the points an invite
 * earns, and when the invite screen last offered its dialog by itself.
 */
public class TPointsSettings extends MultiProcessSharedPrefModel {
    private static final TPointsSettings INSTANCE = new TPointsSettings();
    /** The invite screen offers its dialog by itself at most once a day. */
    private static final long INVITE_DIALOG_INTERVAL = 24L * 60 * 60 * 1000;

    public static TPointsSettings getInstance() {
        return INSTANCE;
    }

    private TPointsSettings() {
    }

    /**
     * Off until a stored value says otherwise.
     */
    public BooleanPreference taskEnabled = new BooleanPreference("tpoint_task_enabled", false);
    /** The points an accepted invite earns. */
    public IntPreference inviteRewardSetting = new IntPreference("invite_reward", 0);
    /**
     * Epoch milliseconds; the default 0 makes shouldShowInviteDialog true until a time is stored.
     */
    public LongPreference lastInviteDialogTime = new LongPreference("last_invite_dialog_time", 0L);

    public boolean isTaskEnabled() {
        return taskEnabled.getValue();
    }

    /**
     * True once a full day has passed; with the clock set back the difference is negative and it
     * stays false until that day has passed again.
     */
    public boolean shouldShowInviteDialog() {
        return System.currentTimeMillis() - lastInviteDialogTime.getValue() >= INVITE_DIALOG_INTERVAL;
    }

    @Override
    protected String getPrefName() {
        return "tpoints_settings";
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 with an empty onMigrate keeps stored values as they are.
        return 0;
    }

    @Override
    protected void onMigrate(int version) {
    }
}

/*
 * Multi-process shared-preference store named Alarm_Push_Model, holding the last reported alarm
 * time, log time, zone offset and zone name that AlarmPushConfig compares against and overwrites.
 */
package com.jalnelin.alarm.clock;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class AlarmPushModel extends MultiProcessSharedPrefModel {
    private static final String PREF_NAME = "Alarm_Push_Model";
    private static volatile AlarmPushModel sInstance;

    public MultiProcessSharedPrefModel.LongPreference mAlarmTime;
    public MultiProcessSharedPrefModel.LongPreference mLogTime;
    public MultiProcessSharedPrefModel.IntPreference mTzOffset;
    public MultiProcessSharedPrefModel.StringPreference mTzName;

    {
        // Both times default to -1, which AlarmPushConfig reads on mAlarmTime as nothing reported
        // yet; the offset defaults to 0 and the name to null, so a non-empty zone name always
        // differs on the first comparison.
        mAlarmTime = new LongPreference("alarm_push_alarm_time", -1L);
        mLogTime = new LongPreference("alarm_push_log_time", -1L);
        mTzOffset = new IntPreference("alarm_push_tz_offset", 0);
        mTzName = new StringPreference("alarm_push_tz_name", null);
    }

    /**
     * Lazily created single instance, guarded by double-checked locking on the volatile field.
     */
    public static AlarmPushModel getInstance() {
        if (sInstance == null) {
            synchronized (AlarmPushModel.class) {
                if (sInstance == null) {
                    sInstance = new AlarmPushModel();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {

    }

    @Override
    protected String getPrefName() {
        return PREF_NAME;
    }
}

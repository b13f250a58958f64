/*
 * Multi-process shared preference model named app_log_v3_model, holding app log values that arrive
 * from server data. Global config, app log config and fetched settings each write their fields in
 * one bulk edit through applyGlobalConfig, applyAppConfig and applySettings. A single instance is
 * exposed by getInstance and read mostly by AppLogManager. It also keeps a persisted count of
 * cached events behind synchronized accessors.
 */
package com.ss.android.framework.applog;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.setting.SettingsFetchThread;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.common.applog.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLogSettings extends MultiProcessSharedPrefModel {

    private static final AppLogSettings sInstance = new AppLogSettings();

    public static AppLogSettings getInstance() {
        return sInstance;
    }

    @Override
    protected String getPrefName() {
        return "app_log_v3_model";
    }

    /**
     * Version 0 together with an empty onMigrate means that no migration step runs.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {
        // do nothing
    }

    /**
     * Stored as JSON and decoded with the type token that createType builds. The default is an
     * empty list until a global config writes a value.
     */
    @Deprecated
    public JsonPreference<List<String>> fbReadPermissions = new JsonPreference<List<String>>(
            "fb_read_permissions",
            new ArrayList<String>(),
            new Lazy<TypeToken<List<String>>>() {
                @Override
                protected TypeToken<List<String>> createType() {
                    return new TypeToken<List<String>>() {};
                }
            });

    /**
     * The default is null, so getObject yields null until a global config supplies a value.
     */
    public JsonPreference<AppConfig.HttpEventConfig> httpEventConfig = new JsonPreference<AppConfig.HttpEventConfig>(
            "http_event_config",
            null,
            new Lazy<TypeToken<AppConfig.HttpEventConfig>>() {
                @Override
                protected TypeToken<AppConfig.HttpEventConfig> createType() {
                    return new TypeToken<AppConfig.HttpEventConfig>() {};
                }
            });

    /**
     * Filled from the config's appEventsBlackList; the default is an empty map.
     */
    public JsonPreference<Map<String, AppLog.BlackListConfig>> appEventConfig = new JsonPreference<Map<String, AppLog.BlackListConfig>>(
            "app_event_config",
            new HashMap<String, AppLog.BlackListConfig>(),
            new Lazy<TypeToken<Map<String, AppLog.BlackListConfig>>>() {
                @Override
                protected TypeToken<Map<String, AppLog.BlackListConfig>> createType() {
                    return new TypeToken<Map<String, AppLog.BlackListConfig>>() {
                    };
                }
            });

    public StringPreference serverUserId = new StringPreference(
            "server_user_id",
            null
    );
    public StringPreference uninstallSurveyUrl = new StringPreference(
            "uninstall_survey_url",
            null
    );

    /**
     * The defaults are 60 for the interval and 0 for the launch flag until an app log config
     * writes them.
     */
    public LongPreference batchEventInterval = new LongPreference(
            "batch_event_interval",
            60L);
    public IntPreference sendLaunchTimely = new IntPreference(
            "send_launch_timely",
            0);

    /**
     * A persisted counter that the event count methods below read and write.
     */
    public LongPreference eventV1CacheCount = new LongPreference(
            "event_v1_cache_count",
            0L
    );
    public StringPreference appLogAbVersion = new StringPreference(
            "app_log_setting_ab_version", null
    );

    private AppLogSettings() { }

    /**
     * All five fields go through one PrefEditor inside bulk. The uninstall survey url is then also
     * copied into AppData, outside that edit.
     */
    public void applyGlobalConfig(final AppConfig config) {
        bulk(new PrefTask() {
            @Override
            public void run(PrefEditor intents) {
                fbReadPermissions.setValue(config.fbReadPermissions, intents);
                httpEventConfig.setValue(config.httpEventConfig, intents);
                appEventConfig.setValue(config.appEventsBlackList, intents);
                uninstallSurveyUrl.setValue(config.uninstallSurveyUrl, intents);
                appLogAbVersion.setValue(config.mAbVersion, intents);
            }
        });

        // Also write into AppData
        AppData.getInstance().setUninstallSurveyUrl(config.uninstallSurveyUrl);
    }

    /**
     * Persists both values in one bulk edit. AppLogConfigListener calls this before
     * AppLogManager.applyLogConfig pushes the same values to the SDK.
     */
    public void applyAppConfig(final AppLogConfig config) {
        bulk(new PrefTask() {
            @Override
            public void run(PrefEditor intents) {
                batchEventInterval.setValue(config.batchEventInterval, intents);
                sendLaunchTimely.setValue(config.sendLaunchTimely, intents);
            }
        });
    }

    public void applySettings(final SettingsFetchThread.SettingsData settingsData) {
        bulk(new PrefTask() {
            @Override
            public void run(PrefEditor intents) {
                serverUserId.setValue(settingsData.userId, intents);
            }
        });
    }

    /**
     * Writes zero back to the persisted count.
     */
    public void resetEventCount() {
        setEventCount(0L);
    }

    /**
     * Reads the stored count and writes back one more, so 4 becomes 5.
     */
    public void incrementEventCount() {
        setEventCount(getEventCount() + 1L);
    }

    /**
     * The getter and setter both lock on this instance, so each read or write of the count is
     * serialized with the others.
     */
    public synchronized long getEventCount() {
        return eventV1CacheCount.getValue();
    }

    private synchronized void setEventCount(long value) {
        eventV1CacheCount.setValue(value);
    }

    /**
     * True once the count reaches the threshold: a count of 5 with a threshold of 5 gives true,
     * and 4 gives false.
     */
    public boolean isEventCountAtLeast(int count) {
        return getEventCount() >= count;
    }
}

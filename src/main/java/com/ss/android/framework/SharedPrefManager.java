package com.ss.android.framework;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Holds the SharedPrefConfig that SharedPrefInitializer sets at start, for the preference models,
 * the preference provider and the MMKV migration.
 */
public class SharedPrefManager {
    private static final SharedPrefManager INSTANCE = new SharedPrefManager();

    /**
     * Volatile, so a config set by init on one thread is seen by readers on others.
     */
    private volatile SharedPrefConfig mConfig;

    public static SharedPrefManager getInstance() {
        return INSTANCE;
    }

    public void init(SharedPrefConfig config) {
        mConfig = config;
    }

    private SharedPrefConfig config() {
        // Every getter fails fast until init has run.
        if (mConfig == null) {
            throw new IllegalStateException("SharedPrefInitializer.initConfig was not called");
        }
        return mConfig;
    }

    public Context getContext() {
        return config().context;
    }

    public Gson getGson() {
        return config().gson;
    }

    public boolean isMainProcess() {
        // With no process state given, every process counts as the main one.
        return config().appState == null || config().appState.isMainProcess();
    }

    public String getDefaultAuthority() {
        return config().providerName;
    }
}

package com.ss.android.application.app.debug;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

/**
 * Debug switches of the push filters: each one, when set, lets a push through the filter it
 * names (both off by default).
 */
public class DebugSettings extends MultiProcessSharedPrefModel {
    /**
     * Both getters are static and read this single instance.
     */
    private static final DebugSettings INSTANCE = new DebugSettings();

    /**
     * Default false keeps the filter on. Setting the switch lets pushes past it.
     */
    private final BooleanPreference multiPushFilterDisabled = new BooleanPreference("multi_push_filter_disabled", false);
    private final BooleanPreference imprFilterDisabled = new BooleanPreference("impr_filter_disabled", false);

    public static boolean isMultiPushFilterDisabled() {
        return INSTANCE.multiPushFilterDisabled.getValue();
    }

    public static boolean isImprFilterDisabled() {
        return INSTANCE.imprFilterDisabled.getValue();
    }

    @Override
    protected String getPrefName() {
        return "push_debug_settings";
    }

    @Override
    protected int getMigrationVersion() {
        // Version 1 with an empty onMigrate: no stored value needs converting.
        return 1;
    }

    @Override
    protected void onMigrate(int version) {
    }
}

package com.ss.android.wenda.utils;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

/** The Q&A pages' settings, in the preference file "wenda_settings". */
public class WendaSettings extends MultiProcessSharedPrefModel {
    /**
     * Built when the class loads and shared by all callers.
     */
    private static final WendaSettings instance = new WendaSettings();

    /** Whether the answer editor goes without its keyboard helper (EditorHelper). */
    private final BooleanPreference editorHelperDisabled = new BooleanPreference("editor_helper_disabled", false);

    public static WendaSettings getInstance() {
        return instance;
    }

    /**
     * false when no value is stored.
     */
    public boolean isEditorHelperDisabled() {
        return editorHelperDisabled.getValue();
    }

    @Override
    protected String getPrefName() {
        // Must stay the same, or values stored under the old name stop being read.
        return "wenda_settings";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int version) {
    }
}

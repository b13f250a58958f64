/*
 * Moves SharedPreferences data into MMKV and records, per preference name, that the move happened.
 * A separate multi-process MMKV named by migratePrefName holds one boolean per migrated name;
 * isMigrated reads it and migrate sets it. putObject writes a single value according to its
 * runtime type.
 */
package com.ss.android.framework.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.framework.SharedPrefManager;
import com.tencent.mmkv.MMKV;

public class SpMigrator {
    private static String migratePrefName = "sp_migrate";

    /**
     * Returns false for any name that migrate has not flagged.
     */
    public static boolean isMigrated(String name) {
        MMKV mmkv = MMKV.mmkvWithID(migratePrefName, MMKV.MULTI_PROCESS_MODE);
        return mmkv.getBoolean(name, false);
    }

    // Copies the named SharedPreferences into the given MMKV and marks it as migrated.
    public static void migrate(MMKV mmkv, String name) {
        Context context = SharedPrefManager.getInstance().getContext();
        // Outside the main process nothing is copied or flagged, so isMigrated stays false for
        // that name there.
        if(SharedPrefManager.getInstance().isMainProcess()) {
            SharedPrefProvider.PrefStore prefStore = new SharedPrefProvider.PrefStore(context);
            SharedPreferences sp = prefStore.getPrefs(name);                        
            mmkv.importFromSharedPreferences(sp);
            // The source is emptied after the import, and the flag is written last.
            sp.edit().clear().apply();
            MMKV.mmkvWithID(migratePrefName, MMKV.MULTI_PROCESS_MODE).putBoolean(name, true);
        }
    }

    /**
     * Null and types other than these five match no branch and are dropped without error.
     */
    public static void putObject(MMKV mmkv, String key, Object object) {
        if(object instanceof Boolean) {
            mmkv.putBoolean(key, (Boolean)object);
        }else if(object instanceof Integer) {
            mmkv.putInt(key, (Integer)object);
        }else if(object instanceof Long) {
            mmkv.putLong(key, (Long)object);
        }else if(object instanceof String) {
            mmkv.putString(key, (String)object);
        }else if(object instanceof Float) {
            mmkv.putFloat(key, (Float)object);
        }
    }
}

package com.ss.android.framework.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test shadow for MMKV, whose native library is built for Android devices only: each store keeps
 * its values in memory, so the preference models that enable MMKV (MultiProcessSharedPrefModel)
 * work under Robolectric. Use with @Config(shadows = ShadowMMKV.class).
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    /**
     * There is one MMKV per id, as mmkvWithID returns. The map is static, guarded by its own lock,
     * and emptied by reset.
     */
    private static final Map<String, MMKV> STORES = new HashMap<>();

    @RealObject
    private MMKV real;
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Robolectric calls this between tests, so stored values never carry over.
     */
    @Resetter
    public static void reset() {
        synchronized (STORES) {
            STORES.clear();
        }
    }

    @Implementation
    protected static String initialize(Context context) {
        // Only a path is returned, and nothing is created on disk.
        return context.getFilesDir() + "/mmkv";
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, int mode) {
        synchronized (STORES) {
            MMKV store = STORES.get(id);
            if (store == null) {
                // Each new store gets the next handle number, 1, 2, 3 …, from the store count.
                store = ReflectionHelpers.callConstructor(MMKV.class,
                        ReflectionHelpers.ClassParameter.from(long.class, (long) (STORES.size() + 1)));
                STORES.put(id, store);
            }
            return store;
        }
    }

    private synchronized <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        // A value of another type gives the default instead of a ClassCastException. For example,
        // putInt("a", 1) then getLong("a", 5) returns 5.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    private synchronized SharedPreferences.Editor put(String key, Object value) {
        values.put(key, value);
        // The MMKV object is itself the Editor, so chained calls come back to this shadow.
        return real;
    }

    @Implementation
    protected String getString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    @Implementation
    protected boolean getBoolean(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    @Implementation
    protected int getInt(String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    @Implementation
    protected long getLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    @Implementation
    protected float getFloat(String key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    @Implementation
    protected SharedPreferences.Editor putString(String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected SharedPreferences.Editor putBoolean(String key, boolean value) {
        return put(key, value);
    }

    @Implementation
    protected SharedPreferences.Editor putInt(String key, int value) {
        return put(key, value);
    }

    @Implementation
    protected SharedPreferences.Editor putLong(String key, long value) {
        return put(key, value);
    }

    @Implementation
    protected SharedPreferences.Editor putFloat(String key, float value) {
        return put(key, value);
    }

    @Implementation
    protected synchronized SharedPreferences.Editor remove(String key) {
        values.remove(key);
        return real;
    }

    @Implementation
    protected synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    @Implementation
    protected SharedPreferences.Editor edit() {
        // Writes take effect at once, which leaves apply and commit nothing to do.
        return real;
    }

    @Implementation
    protected void apply() {
    }

    @Implementation
    protected boolean commit() {
        // commit always reports success.
        return true;
    }

    @Implementation
    protected synchronized int importFromSharedPreferences(SharedPreferences preferences) {
        // Every entry is copied as it is and overwrites a key of the same name. The count of
        // entries read is returned.
        Map<String, ?> all = preferences.getAll();
        values.putAll(all);
        return all.size();
    }
}

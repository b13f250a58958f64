package testsupport;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

/** MMKV's store in memory, as its native library does not load on a desktop JVM; only the calls the app makes. */
@Implements(MMKV.class)
public class ShadowMMKV {
    private static final Map<String, Map<String, Object>> stores = new HashMap<>();
    @RealObject
    private MMKV real;
    private Map<String, Object> values;

    @Resetter
    public static void reset() {
        stores.clear();
    }

    @Implementation
    protected static String initialize(Context context) {
        return context.getFilesDir() + "/mmkv";
    }

    @Implementation
    protected static MMKV mmkvWithID(String id, int mode) {
        MMKV mmkv = Shadow.newInstance(MMKV.class, new Class<?>[] {long.class}, new Object[] {1L});
        ShadowMMKV shadow = Shadow.extract(mmkv);
        shadow.values = stores.computeIfAbsent(id, k -> new HashMap<>());
        return mmkv;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T defValue) {
        Object value = values.get(key);
        return value != null ? (T) value : defValue;
    }

    private SharedPreferences.Editor put(String key, Object value) {
        values.put(key, value);
        return real;
    }

    @Implementation
    protected boolean getBoolean(String key, boolean defValue) {
        return get(key, defValue);
    }

    @Implementation
    protected int getInt(String key, int defValue) {
        return get(key, defValue);
    }

    @Implementation
    protected long getLong(String key, long defValue) {
        return get(key, defValue);
    }

    @Implementation
    protected float getFloat(String key, float defValue) {
        return get(key, defValue);
    }

    @Implementation
    protected String getString(String key, String defValue) {
        return get(key, defValue);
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
    protected SharedPreferences.Editor putString(String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        values.putAll(all);
        return all.size();
    }
}

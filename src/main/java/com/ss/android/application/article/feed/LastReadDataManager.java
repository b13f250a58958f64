/*
 * Keeps one last-read record per feed category in a map and writes every change back as a JSON
 * array string. The map is loaded once, when the instance is built. It is read from HomeShowConfig
 * once AppInitConfig reports its config loaded, and from SharedPreferences otherwise. updateEntry
 * and removeEntry reserialize the whole map and write it to both places. The singleton is held
 * only weakly, so a later getInstance may build a fresh instance that rereads storage.
 */
package com.ss.android.application.article.feed;

import android.content.SharedPreferences;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.init.AppInitConfig;
import com.ss.android.application.app.core.init.HomeShowConfig;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.framework.compat.SharedPrefsApplier;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastReadDataManager {

    private static final String TAG = "LastReadDataManager";
    private static final String SP_KEY_LAST_READ = "sp_key_last_read";

    /**
     * Weak so the manager can be collected once no caller holds it; the next getInstance then
     * builds a new one from stored data.
     */
    private static WeakReference<LastReadDataManager> sInstance;
    private static Object sLock = new Object();

    private SharedPreferences mPreferences;
    /**
     * Keyed by categoryId; removeEntry leaves a key mapped to null instead of dropping it.
     */
    private HashMap<String, LastReadEntry> mEntries; // categoryId -> entry

    private LastReadDataManager(SharedPreferences sharedPreferences) {
        mPreferences = sharedPreferences;
        loadEntries();
    }

    /**
     * Double-checked creation: the reference is read again inside sLock so two threads cannot both
     * build an instance. The argument is used only when a new instance is built; calls that find a
     * live one ignore it.
     */
    public static LastReadDataManager getInstance(SharedPreferences sharedPreferences) {
        LastReadDataManager instance = sInstance == null ? null : sInstance.get();
        if (instance == null) {
            synchronized (sLock) {
                instance = sInstance == null ? null : sInstance.get();
                if (instance == null) {
                    instance = new LastReadDataManager(sharedPreferences);
                    sInstance = new WeakReference<>(instance);
                }
            }
        }
        // The instance is held in a local strong reference, so it cannot be collected before it
        // is returned.
        return instance;
    }

    private void loadEntries() {
        // Both sources carry the same JSON string, because updateEntry and removeEntry write it to
        // preferences and to HomeShowConfig.
        mEntries = parseEntries(
                AppInitConfig.getInstance().isConfigLoaded() ? HomeShowConfig.getInstance().lastRead
                        : mPreferences.getString(SP_KEY_LAST_READ, "")
        );
        // parseEntries returns null for empty, empty-array or malformed input, so an empty map
        // takes its place and later methods can use mEntries without null checks.
        if (mEntries == null) mEntries = new HashMap<>();
    }


    private static String serializeEntries(HashMap<String, LastReadEntry> entries) {
        // An empty string is what parseEntries later reads back as no entries.
        if (entries == null || entries.size() == 0) return "";

        JSONArray jsonArray = new JSONArray();
        JSONObject json;
        for (LastReadEntry entry : entries.values()) {
            // toJson returns null for null values left by removeEntry, for time <= 0 and for an
            // empty categoryId, so those are left out of the array.
            if (null != (json = LastReadEntry.toJson(entry))) {
                jsonArray.put(json);
            }
        }
        String all = jsonArray.toString();
        Logger.log(TAG, "serilizeAll:" + all);
        return all;
    }

    private static HashMap<String, LastReadEntry> parseEntries(String jsonString) {
        Logger.log(TAG, "parseAll:" + jsonString);
        if (StringUtils.isEmpty(jsonString)) return null;

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int len = jsonArray.length();
            if (len == 0) {
                return null;
            }

            HashMap<String, LastReadEntry> result = new HashMap<>();
            LastReadEntry entry;
            for (int index = 0; index < len; index++) {
                // A later element with the same categoryId overwrites an earlier one, and invalid
                // objects are skipped. An element that is not an object makes getJSONObject throw,
                // which discards the whole parse.
                if (null != (entry = LastReadEntry.fromJson(jsonArray.getJSONObject(index)))) {
                    result.put(entry.categoryId, entry);
                }
            }

            Logger.log(TAG, "解析成功,有 " + result.size() + " 个元素");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException.
        return null;
    }


    public LastReadEntry getEntry(String categoryId) {
        if (StringUtils.isEmpty(categoryId)) return null;
        // Returns null both for unknown categories and for ones cleared by removeEntry.
        return mEntries.get(categoryId);
    }

    public void updateEntry(String categoryId, long time, long pendingTime, long behotTime) {
        // Negative time or behotTime is ignored, but pendingTime is not checked. A time of 0
        // passes this check and stays in memory, yet toJson drops it, so updateEntry("x", 0, 0, 0)
        // is never written to storage.
        if (StringUtils.isEmpty(categoryId) || time < 0 || behotTime < 0) return;
        // A fresh entry replaces the old one, so a cellKey read from storage is not carried over.
        LastReadEntry readEntry = new LastReadEntry();
        readEntry.time = time;
        readEntry.pendingTime = pendingTime;
        readEntry.behotTime = behotTime;
        readEntry.categoryId = categoryId;

        mEntries.put(categoryId, readEntry);
        final String all = serializeEntries(mEntries);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(SP_KEY_LAST_READ, all);
        SharedPrefsApplier.applyEditor(editor);
        HomeShowConfig.getInstance().setLastRead(all);
    }

    public void removeEntry(String categoryId) {
        if (StringUtils.isEmpty(categoryId)) return;
        if (mEntries.containsKey(categoryId)) {
            // serializeEntries skips the null value, so the category disappears from storage while
            // its key stays in the map.
            mEntries.put(categoryId, null);
        }

        // Storage is rewritten even when the category was not present.
        final String all = serializeEntries(mEntries);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(SP_KEY_LAST_READ, all);
        SharedPrefsApplier.applyEditor(editor);
        HomeShowConfig.getInstance().setLastRead(all);
    }

    public boolean isNonWaterfallCategory(String categoryId, int position) {
        CategoryItem item = CategoryManager.getInstance()
                .getCategoryItem(categoryId, position);
        // A missing category item gives false.
        return item != null && !"waterfall".equals(item.getListStyle());
    }

    public static class LastReadEntry {
        public long time;
        public long behotTime;
        public long pendingTime;
        public String cellKey;
        private String categoryId;

        private static LastReadEntry fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            long time = json.optLong("time");
            long pendingTime = json.optLong("pendingTime", 0);
            long behotTime = json.optLong("behot_time", 0);
            String cellKey = json.optString("cellKey");
            String categoryId = json.optString("categoryId");
            // optLong yields 0 for a missing time, so objects without a positive time or without a
            // categoryId are dropped.
            if (time <= 0 || StringUtils.isEmpty(categoryId)) {
                return null;
            }
            LastReadEntry entry = new LastReadEntry();
            entry.time = time;
            entry.pendingTime = pendingTime;
            entry.behotTime = behotTime;
            entry.cellKey = cellKey;
            entry.categoryId = categoryId;
            return entry;
        }

        private static JSONObject toJson(LastReadEntry entry) {
            if (entry == null || entry.time <= 0 || StringUtils.isEmpty(entry.categoryId)) {
                return null;
            }

            JSONObject json = new JSONObject();
            try {
                json.put("time", entry.time);
                json.put("pendingTime", entry.pendingTime);
                json.put("behot_time", entry.behotTime);
                json.put("cellKey", entry.cellKey);
                json.put("categoryId", entry.categoryId);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}

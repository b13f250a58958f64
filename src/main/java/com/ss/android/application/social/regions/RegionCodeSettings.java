/*
 * Holds per-region lists of allowed code types and a list of allowed URL path prefixes.
 * loadSettings parses a JSON array into RegionEntry objects, replaces the current set and persists
 * it to the phone_login_settings preferences. isUrlAllowed and isUriAllowed match a URL's path
 * against allowedPaths. The single instance keeps the application context and opens its
 * preferences lazily on the first save.
 */
package com.ss.android.application.social.regions;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.framework.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains settings of what code verification method is allowed for given region.
 *
 */

public class RegionCodeSettings {
    private static volatile RegionCodeSettings instance;

    List<String> allowedPaths = new ArrayList<>();
    String[] regionNamesCache;

    RegionEntry[] regions;
    private Context context;
    SharedPreferences prefs;

    private RegionCodeSettings(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("phone_login_settings", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Double-checked locking on the volatile field creates one instance per process from
     * AppContextHolder's context.
     */
    public static RegionCodeSettings getInstance() {
        if (instance == null) {
            synchronized (RegionCodeSettings.class) {
                if (instance == null) {
                    instance = new RegionCodeSettings(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Load setting from a JsonArray instance.
     * @param array settings json array
     */
    public void loadSettings(JSONArray array) {
        if (array == null) {
            return;
        }
        try {
            // Entries are built into a local array first. If any item is malformed, the
            // JSONException skips the assignment below, leaving the previous regions and saved
            // settings untouched.
            RegionEntry[] regions = new RegionEntry[array.length()];

            for (int i = 0; i < array.length(); i++) {
                RegionEntry entry = new RegionEntry();

                JSONObject json = array.getJSONObject(i);

                // Each item needs a string region and an int array code_types. For example,
                // {"region":"x","code_types":[1,2]} gives region x with codeTypes {1, 2}. A
                // missing key throws and aborts the whole load.
                entry.region = json.getString("region");

                JSONArray codesJsonArr = json.getJSONArray("code_types");

                int[] codeTypes = new int[codesJsonArr.length()];
                for (int j = 0; j < codesJsonArr.length(); j++) {
                    codeTypes[j] = codesJsonArr.getInt(j);
                }

                entry.codeTypes = codeTypes;
                regions[i] = entry;
            }

            this.regions = regions;
            // The names cache is cleared whenever the regions change, so no cached names outlive
            // the entries they came from.
            this.regionNamesCache = null;
            saveSettings();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save settings to local storage.
     */
    private void saveSettings() {
        if (this.regions == null) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // An entry that fails to serialize is logged and left out, while the others are still
        // saved.
        for (RegionEntry region : this.regions) {
            JSONObject json = new JSONObject();
            try {
                json.put("region", region.region);
                JSONArray typeArr = new JSONArray();
                for (int code : region.codeTypes) {
                    typeArr.put(code);
                }

                // Codes are stored under type_array, and the whole list is written as one string
                // under setting_items.
                json.put("type_array", typeArr);

                jsonArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // apply() writes to disk asynchronously, so this returns without waiting for the save.
        getPrefs().edit()
                .putString("setting_items", jsonArray.toString())
                .apply();
    }

    public boolean isUrlAllowed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Empty or null URLs are rejected before parsing.
        return isUriAllowed(Uri.parse(url));
    }

    public boolean isUriAllowed(Uri url) {
        String path = url.getPath();
        // getPath() is null for opaque URIs such as mailto:x, so those are rejected.
        if (path == null) {
            return false;
        }
        // With an empty allowedPaths, every path is rejected. Matching is by plain string prefix,
        // so the entry "/a" also matches "/abc".
        for (String allowedPath : allowedPaths) {
            // Checks whether the path starts with an allowed entry. For example, the
            // allowed entry "/a" matches the path "/a/b" as well.
            if (path.startsWith(allowedPath)) {
                return true;
            }
        }
        return false;
    }

    static final class RegionEntry {
        String region;
        int[] codeTypes;
    }
}

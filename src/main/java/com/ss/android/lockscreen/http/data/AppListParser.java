/*
 * Maps each key of the response's "app_list" object to its integer value, optionally merged with
 * debug extras. It never returns null, and a parse failure keeps the entries read before it.
 */
package com.ss.android.lockscreen.http.data;

import java.util.Iterator;

import com.ss.android.lockscreen.LockScreenApps;

import org.json.JSONObject;

public class AppListParser {

    public static androidx.collection.ArrayMap<String, Integer> parseAppList(JSONObject json) {
        androidx.collection.ArrayMap<String, Integer> list = new androidx.collection.ArrayMap<>();
        try {
            JSONObject obj = json.optJSONObject("app_list");
            if (obj != null) {
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // getInt throws for a non-numeric value; the catch then returns the keys
                    // already added.
                    list.put(key, obj.getInt(key));
                }
                if (LockScreenApps.debugEnabled) {
                    final java.util.Map<String, Integer> extraPackages = LockScreenApps.extraPackages;
                    if (extraPackages != null) {
                        // Extras override equal keys from the response, and they are added only
                        // when "app_list" exists.
                        list.putAll(extraPackages);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}

package com.bytedance.common.antifraud.appinfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the risk list kept by AntiFraudConfig, a JSON object of name to path ("{}" when empty).
 */
public class AppInfoParser {

    /** An empty map for a null or malformed list. */
    public static Map<String, AppInfoEntry> parse(String json) {
        Map<String, AppInfoEntry> result = new HashMap<>();
        // Null or empty text gives an empty map without parsing.
        if (json == null || json.length() == 0) {
            return result;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // Non-string values are taken in their string form as the path.
                result.put(name, new AppInfoEntry(name, object.optString(name)));
            }
        } catch (Exception ignored) {
            // Any parse error empties the map, so a partly read list is never returned.
            result.clear();
        }
        return result;
    }
}

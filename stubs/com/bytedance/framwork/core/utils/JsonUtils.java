// Stand-in for the monitor library's JSON helpers (outside code): only the members the monitor calls.
package com.bytedance.framwork.core.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /** The non-empty strings of the array under key, or null when there is no such array. */
    public static List<String> optStringList(JSONObject object, String key) {
        if (object == null || TextUtils.isEmpty(key)) {
            return null;
        }
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i, null);
            if (!TextUtils.isEmpty(value)) {
                result.add(value);
            }
        }
        return result;
    }

    /** Like optStringList, but null also for an empty array. */
    public static List<String> getStringList(JSONObject object, String key) {
        List<String> result = optStringList(object, key);
        return result == null || result.isEmpty() ? null : result;
    }

    /** The array's entries compiled as regular expressions; entries that are not valid ones are left out. */
    public static List<Pattern> getPatternList(JSONObject object, String key) {
        List<String> values = getStringList(object, key);
        if (values == null) {
            return null;
        }
        List<Pattern> result = new ArrayList<>();
        for (String value : values) {
            try {
                result.add(Pattern.compile(value));
            } catch (PatternSyntaxException ignored) {
            }
        }
        return result.isEmpty() ? null : result;
    }

    /** Whether the text contains one of the plain entries or one of the patterns is found in it. */
    public static boolean matches(String text, List<String> values, List<Pattern> patterns) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (values != null) {
            for (String value : values) {
                if (!TextUtils.isEmpty(value) && text.contains(value)) {
                    return true;
                }
            }
        }
        if (patterns != null) {
            for (Pattern pattern : patterns) {
                if (pattern != null && pattern.matcher(text).find()) {
                    return true;
                }
            }
        }
        return false;
    }
}

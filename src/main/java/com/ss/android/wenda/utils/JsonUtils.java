package com.ss.android.wenda.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /** The string under key in a JSON object's text; "" when the text is empty, not JSON or lacks the key. */
    public static String optString(String json, String key) {
        // Null and "" never reach the parser.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            // A missing key gives "" as well, so it reads the same as an empty value.
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}

package com.ss.android.lockscreen.utils;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

    /**
     * A cell's schema_url holds one url or a JSON array of urls to try in order; blank entries are
     * dropped.
     */
    public static List<String> getSchemaUrls(String schemaUrl) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(schemaUrl)) {
            return urls;
        }
        String value = schemaUrl.trim();
        // Only a value that starts with "[" after trimming is parsed as JSON.
        if (value.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    String url = array.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                }
            } catch (Exception e) {
                // A malformed array yields an empty list, not the raw string.
                LogUtils.handleThrowable(e);
            }
            return urls;
        }
        urls.add(value);
        return urls;
    }
}

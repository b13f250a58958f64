package com.ss.android.buzz;

import android.text.TextUtils;

import com.ss.android.utils.GsonHolder;

/**
 * Reads the author's verify info that an item carries as a JSON string.
 */
public class UserAuthorParser {
    /** Null for an empty or malformed string. */
    public static UserAuthorInfo parseUserAuthorInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonHolder.getGson().fromJson(json, UserAuthorInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

package com.ss.android.media.bgm.model;

import org.json.JSONObject;

/**
 * A background-music collection (one tab of the music picker).
 */
public class CollectionInfo {

    public long id;
    public String name;

    /**
     * Missing fields become 0 and an empty name.
     */
    public static CollectionInfo fromJson(JSONObject json) {
        CollectionInfo info = new CollectionInfo();
        info.id = json.optLong("id");
        info.name = json.optString("name");
        return info;
    }
}

package com.ss.android.application.app.feedback;

import org.json.JSONObject;

/**
 * One message of the feedback thread: the user's (view type 0), a reply (1) or the default item (2).
 * Status 1 marks a reply not read yet.
 */
public class FeedItem {
    public long id;
    public int status;
    public int viewType;
    public int itemType;
    public String content;
    public String avatarUrl;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public long createTime;
    /** The item as the server sent it, kept so the store can rebuild it. */
    public String json;

    public FeedItem(long id) {
        this.id = id;
    }

    /**
     * Missing keys never throw: opt* gives an empty string or 0 in their place.
     */
    public void extractFields(JSONObject obj) {
        json = obj.toString();
        content = obj.optString("content");
        createTime = obj.optLong("timestamp");
        itemType = obj.optInt("type");
        // viewType starts out equal to the server's type, so a missing type reads as 0, the user's
        // own message.
        viewType = itemType;
        status = obj.optInt("status");
        avatarUrl = obj.optString("avatar_url");
        imageUrl = obj.optString("image_url");
        imageWidth = obj.optInt("image_width");
        imageHeight = obj.optInt("image_height");
    }
}

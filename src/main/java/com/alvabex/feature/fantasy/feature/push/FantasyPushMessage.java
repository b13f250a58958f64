package com.alvabex.feature.fantasy.feature.push;

import org.json.JSONObject;

/**
 * One game reminder pop from the settings: what to show and when. {@link #message} is the item's
 * own JSON, which travels in the pop broadcast and is parsed again by the receiver.
 */
public class FantasyPushMessage {
    public final long id;
    public final int type;
    public final String title;
    public final String content;
    public final String reward;
    public final long startTime;
    public final long delayRange;
    public final long activityId;
    public final long showTime;
    public final int style;
    public final int userType;
    public final String extra;
    public final String message;

    public FantasyPushMessage(long id, int type, String title, String content, String reward, long startTime,
                              long delayRange, long activityId, long showTime, int style, int userType, String extra) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.content = content;
        this.reward = reward;
        this.startTime = startTime;
        this.delayRange = delayRange;
        this.activityId = activityId;
        this.showTime = showTime;
        this.style = style;
        this.userType = userType;
        this.extra = extra;
        // Built last, after every field is set, because toJson reads them.
        this.message = toJson().toString();
    }

    public long getShowTime() {
        return showTime;
    }

    public static FantasyPushMessage parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static FantasyPushMessage parse(JSONObject json) {
        // show_time is required. Other missing keys default to 0 or an empty string.
        if (json == null || !json.has("show_time")) {
            return null;
        }
        return new FantasyPushMessage(json.optLong("id"), json.optInt("type"), json.optString("title"),
                json.optString("content"), json.optString("reward"), json.optLong("start_time"),
                json.optLong("delay_range"), json.optLong("activity_id"), json.optLong("show_time"),
                json.optInt("style"), json.optInt("user_type"), json.optString("extra"));
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Same keys as parse reads, so parse(message) gives back these fields when the strings
            // are not null.
            json.put("id", id).put("type", type).put("title", title).put("content", content)
                    .put("reward", reward).put("start_time", startTime).put("delay_range", delayRange)
                    .put("activity_id", activityId).put("show_time", showTime).put("style", style)
                    .put("user_type", userType).put("extra", extra);
        } catch (Exception ignored) {
        }
        // If a put fails, the object is only partly filled and message carries that partial JSON.
        return json;
    }
}

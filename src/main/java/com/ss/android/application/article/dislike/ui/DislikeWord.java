/*
 * Holds one dislike word. It is filled by parseJson or through Gson using the SerializedName keys,
 * compared by word_type, word_id, word_str and gid, and written back by toJson.
 */
package com.ss.android.application.article.dislike.ui;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.statistic.event.ConfigState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 不喜欢 word
 */
public class DislikeWord extends ConfigState {
    @SerializedName("word_type") public int word_type;
    @SerializedName("word_id") public int word_id;
    @SerializedName("word_str") public String word_str;
    @SerializedName("gid") public long gid;
    @SerializedName("info") public JSONObject info;

    /**
     * Only keys present in the JSON overwrite fields, so missing keys keep their earlier values.
     * The level is always set to 5, which the adapter uses as this word's view type.
     */
    public void parseJson(JSONObject json) {
        if (json.has("word_type")) {
            word_type = json.optInt("word_type");
        }

        if (json.has("word_id")) {
            word_id = json.optInt("word_id");
        }

        if (json.has("gid")) {
            gid = json.optLong("gid");
        }

        if (json.has("word_str")) {
            word_str = json.optString("word_str");
        }

        if (json.has("info")) {
            info = json.optJSONObject("info");
        }

        setLevel(5);
    }

    /**
     * Equality checks type, id, text and gid but not info. A null word_str only equals a null
     * word_str.
     */
    @Override public boolean equals(Object object) {
        if (!(object instanceof DislikeWord)) {
            return false;
        }

        DislikeWord word = (DislikeWord) object;
        if (word.word_type != word_type) {
            return false;
        }
        if (word.word_id != word_id) {
            return false;
        }
        if (word.word_str == null ? word_str != null : !word.word_str.equals(word_str)) {
            return false;
        }
        if (word.gid != gid) {
            return false;
        }
        return true;
    }

    /**
     * A JSONException is printed, and the object built so far is returned. A null word_str or info
     * is left out, because putting null removes the key.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("word_type", word_type);
            jsonObject.put("word_id", word_id);
            jsonObject.put("word_str", word_str);
            jsonObject.put("gid", gid);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}

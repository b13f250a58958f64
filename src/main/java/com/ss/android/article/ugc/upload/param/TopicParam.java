package com.ss.android.article.ugc.upload.param;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The topic a video is posted to, sent with the upload as JSON.
 */
public class TopicParam {

    @SerializedName("title")
    public String title;

    @SerializedName("topic_ids")
    public List<Long> topicIds;

    @Override
    public String toString() {
        // A new Gson on each call; the JSON keys are title and topic_ids, and null fields are left
        // out.
        return new Gson().toJson(this);
    }
}

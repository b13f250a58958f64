/*
 * Gson request body that sends a list of message ids as a JSON array under the "message_ids" key.
 */
package com.ss.android.application.article.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageIdsRequest {
    @SerializedName("message_ids")
    private List<java.lang.Long> mMsgIds;

    public MessageIdsRequest(List<Long> msgIds) {
        this.mMsgIds = msgIds;
    }
}

package com.alvabex.feature.fantasy.model;

import com.alvabex.feature.fantasy.pb.Common;

/**
 * One comment of the live room's comment list: who wrote it, in which room, when, and what.
 */
public class CommentItem {
    public Common.UserStruct user;
    public int roomId;
    public long timestamp;
    public String content;

    public CommentItem() {
    }

    /** A comment the player has just written, stamped now. */
    public CommentItem(String userId, String content) {
        this.user = new Common.UserStruct();
        this.user.userId = Long.parseLong(userId);
        this.content = content;
        this.timestamp = System.currentTimeMillis();
    }
}

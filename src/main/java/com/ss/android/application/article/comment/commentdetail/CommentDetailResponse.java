/*
 * Parses the comment-detail JSON into the root comment, optional article fields, digg users, hot
 * replies, replies and paging state. merge folds a later page into this instance. The comment,
 * diggs, hot_reply, reply, reply_has_more and reply_cursor keys are required, and a missing one
 * throws JSONException; article is optional. merge keeps the existing lists, removes incoming
 * entries whose id is already present, appends the rest, and takes paging state from the newer
 * page. It changes the lists of both objects in place.
 */
package com.ss.android.application.article.comment.commentdetail;

import com.ss.android.application.article.comment.CommentItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailResponse {
    /**
     * Final references, but merge adds to these lists, so they must be mutable.
     */
    public final List<DiggUser> diggs;
    public final List<CommentItem> hotReplies;
    public final List<CommentItem> replies;
    private CommentItem comment;
    private String thumbnail;
    private String title;
    private String link;
    private boolean hasMoreReplies;
    /**
     * Cursor reported by the most recently parsed or merged page.
     */
    private int replyCursor;

    public CommentDetailResponse(CommentItem commentItem, String thumbnail, String title, String link,
                                 List<DiggUser> diggs, List<CommentItem> hotReplies, List<CommentItem> replies
            , boolean hasMoreReplies, int replyCursor) {
        comment = commentItem;
        this.thumbnail = thumbnail;
        this.title = title;
        this.link = link;
        this.diggs = diggs;
        this.hotReplies = hotReplies;
        this.replies = replies;
        this.hasMoreReplies = hasMoreReplies;
        this.replyCursor = replyCursor;
    }

    public static CommentDetailResponse fromJson(JSONObject json) throws JSONException {
        // getJSONObject throws when "comment" is absent, so no response is built without a root
        // comment.
        JSONObject commentJson = json.getJSONObject("comment");
        CommentItem commentItem = new CommentItem();
        commentItem.parseFromJson(commentJson);
        JSONObject articleJson;
        String thumbnail;
        String title;
        String link;
        if (json.has("article")) {
            articleJson = json.getJSONObject("article");
            // optString returns "" for missing keys. An article object without these keys
            // therefore gives empty strings, not null.
            thumbnail = articleJson.optString("thumbnail");
            title = articleJson.optString("title");
            link = articleJson.optString("link");
            // Article ids are copied onto the root comment only when present, otherwise
            // parseFromJson's values stay.
            if (articleJson.has("group_id")) {
                commentItem.mGroupId = articleJson.getLong("group_id");
            }
            if (articleJson.has("item_id")) {
                commentItem.mItemId = articleJson.getLong("item_id");
            }
            if (articleJson.has("aggr_type")) {
                commentItem.mAggrType = articleJson.getInt("aggr_type");
            }
        } else {
            thumbnail = null;
            title = null;
            link = null;
        }
        // Each list key uses getJSONArray and throws if absent; an empty array yields an empty
        // list.
        JSONArray jsonArray = json.getJSONArray("diggs");
        List diggs = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            diggs.add(DiggUser.fromJson(jsonArray.getJSONObject(i)));
        }
        jsonArray = json.getJSONArray("hot_reply");
        List hotReplies = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            CommentItem hotReply = new CommentItem();
            hotReply.parseFromJson(jsonArray.getJSONObject(i));
            hotReplies.add(hotReply);
        }
        jsonArray = json.getJSONArray("reply");
        List replies = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            CommentItem reply = new CommentItem();
            reply.parseFromJson(jsonArray.getJSONObject(i));
            replies.add(reply);
        }
        // getBoolean and getInt throw when the paging keys are missing.
        return new CommentDetailResponse(commentItem, thumbnail, title, link, diggs, hotReplies, replies,
                                         json.getBoolean("reply_has_more"),
                                         json.getInt("reply_cursor"));
    }

    public CommentItem getComment() {
        return comment;
    }

    public void setComment(CommentItem commentItem) {
        comment = commentItem;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public boolean isReplyHasMore() {
        return hasMoreReplies;
    }

    public int getReplyCursor() {
        return replyCursor;
    }

    public void merge(CommentDetailResponse newer) {
        // The root comment is replaced only by one with a non-zero id.
        if (!(newer.comment == null || newer.comment.mId == 0)) {
            comment = newer.comment;
        }
        // Null fields come only from a page without an article and keep the old values. Empty
        // strings from an article missing those keys do overwrite them.
        if (newer.thumbnail != null) {
            thumbnail = newer.thumbnail;
        }
        if (newer.title != null) {
            title = newer.title;
        }
        if (newer.link != null) {
            link = newer.link;
        }
        // Diggs match on userId alone.
        removeDuplicates(diggs, newer.diggs, new Comparator<DiggUser>() {
            public int compare(DiggUser first, DiggUser second) {
                return Long.compare(first.userId, second.userId);
            }
        });
        // newer.diggs has already been shrunk to users not yet present, so only new users are
        // appended.
        diggs.addAll(newer.diggs);
        Comparator comparator = new Comparator<CommentItem>() {
            public int compare(CommentItem first, CommentItem second) {
                return Long.compare(first.mId, second.mId);
            }
        };
        // Hot replies and replies both match on comment id, and each is checked only against its
        // own existing list.
        removeDuplicates(hotReplies, newer.hotReplies, comparator);
        hotReplies.addAll(newer.hotReplies);
        removeDuplicates(replies, newer.replies, comparator);
        replies.addAll(newer.replies);
        // Paging state always comes from the newer page.
        hasMoreReplies = newer.hasMoreReplies;
        replyCursor = newer.replyCursor;
    }

    /**
     * Removes from incoming every element that matches one in existing by the comparator. It walks
     * backwards so removals don't shift unvisited indices. This is O(n·m).
     */
    private static <T> void removeDuplicates(List<T> existing, List<T> incoming, Comparator<T> comparator) {
        // Example: existing ids [1,2] and incoming [2,3,1]. Index 2 (id 1) is removed, index 1 (id
        // 3) stays and index 0 (id 2) is removed, leaving [3]. Duplicates inside incoming itself
        // are not removed.
        int size = incoming.size() - 1;
        while (size >= 0) {
            T candidate = incoming.get(size);
            for (T kept : existing) {
                if (comparator.compare(kept, candidate) == 0) {
                    incoming.remove(size);
                    break;
                }
            }
            size--;
        }
    }

    public String getLink() {
        return link;
    }

    public static class DiggUser {
        public final String authInfo;
        public final long userId;
        public final String userName;
        public final String profileImageUrl;
        public final boolean verified;

        public DiggUser(long userId, String userName, String profileImageUrl, boolean verified, String authInfo) {
            this.userId = userId;
            this.userName = userName;
            this.profileImageUrl = profileImageUrl;
            this.verified = verified;
            this.authInfo = authInfo;
        }

        /**
         * The id, name, image URL and verified keys are required; a missing auth info becomes "".
         */
        public static DiggUser fromJson(JSONObject json) throws JSONException {
            return new DiggUser(json.getLong("user_id"), json.getString("user_name")
                    , json.getString("user_profile_image_url")
                    , json.getBoolean("user_verified"),
                                json.optString("user_auth_info", ""));
        }
    }
}

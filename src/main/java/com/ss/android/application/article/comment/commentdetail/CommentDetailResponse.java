package com.ss.android.application.article.comment.commentdetail;

import com.ss.android.application.article.comment.CommentItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment detail page: the root comment, article metadata, likers, hot replies and a cursor-paged
 * reply list. Further pages are appended through merge.
 */
public class CommentDetailResponse {
    public final List<DiggUser> diggs;
    public final List<CommentItem> hotReplies;
    public final List<CommentItem> replies;
    private CommentItem comment;
    private String thumbnail;
    private String title;
    private String link;
    private boolean hasMoreReplies;
    private int replyCursor;

    public CommentDetailResponse(CommentItem commentItem, String str, String str2, String str3,
                                 List<DiggUser> list, List<CommentItem> list2, List<CommentItem> list3
            , boolean z, int i) {
        comment = commentItem;
        thumbnail = str;
        title = str2;
        link = str3;
        diggs = list;
        hotReplies = list2;
        replies = list3;
        hasMoreReplies = z;
        replyCursor = i;
    }

    public static CommentDetailResponse fromJson(JSONObject jSONObject) throws JSONException {
        // comment, diggs, hot_reply, reply, reply_has_more and reply_cursor are required, and a
        // missing one throws JSONException. article and its fields are optional.
        JSONObject jSONObject2 = jSONObject.getJSONObject("comment");
        CommentItem commentItem = new CommentItem();
        commentItem.parseFromJson(jSONObject2);
        JSONObject jSONObject3;
        String str;
        String str2;
        String str3;
        if (jSONObject.has("article")) {
            jSONObject3 = jSONObject.getJSONObject("article");
            str = jSONObject3.optString("thumbnail");
            str2 = jSONObject3.optString("title");
            str3 = jSONObject3.optString("link");
            // Article ids are copied onto the root comment only when present, otherwise
            // parseFromJson's values stay.
            if (jSONObject3.has("group_id")) {
                commentItem.mGroupId = jSONObject3.getLong("group_id");
            }
            if (jSONObject3.has("item_id")) {
                commentItem.mItemId = jSONObject3.getLong("item_id");
            }
            if (jSONObject3.has("aggr_type")) {
                commentItem.mAggrType = jSONObject3.getInt("aggr_type");
            }
        } else {
            str = null;
            str2 = null;
            str3 = null;
        }
        JSONArray jSONArray = jSONObject.getJSONArray("diggs");
        List arrayList = new ArrayList(jSONArray.length());
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(DiggUser.fromJson(jSONArray.getJSONObject(i)));
        }
        jSONArray = jSONObject.getJSONArray("hot_reply");
        List arrayList2 = new ArrayList(jSONArray.length());
        for (int i2 = 0; i2 < jSONArray.length(); i2++) {
            CommentItem commentItem2 = new CommentItem();
            commentItem2.parseFromJson(jSONArray.getJSONObject(i2));
            arrayList2.add(commentItem2);
        }
        jSONArray = jSONObject.getJSONArray("reply");
        List arrayList3 = new ArrayList(jSONArray.length());
        for (int i3 = 0; i3 < jSONArray.length(); i3++) {
            CommentItem commentItem3 = new CommentItem();
            commentItem3.parseFromJson(jSONArray.getJSONObject(i3));
            arrayList3.add(commentItem3);
        }
        return new CommentDetailResponse(commentItem, str, str2, str3, arrayList, arrayList2, arrayList3,
                                         jSONObject.getBoolean("reply_has_more"),
                                         jSONObject.getInt("reply_cursor"));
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

    /**
     * Takes newer scalar fields only when they are set, and appends lists without duplicates.
     * Entries already here are removed from the argument's lists, so the argument is changed.
     * Example: current replies {1,2} merged with {2,3} give {1,2,3}.
     */
    public void merge(CommentDetailResponse commentDetailResponse) {
        CommentDetailResponse commentDetailResponse2 = commentDetailResponse;
        // A comment with id 0 counts as absent, so the current one is kept.
        if (!(commentDetailResponse2.comment == null || commentDetailResponse2.comment.mId == 0)) {
            comment = commentDetailResponse2.comment;
        }
        if (commentDetailResponse2.thumbnail != null) {
            thumbnail = commentDetailResponse2.thumbnail;
        }
        if (commentDetailResponse2.title != null) {
            title = commentDetailResponse2.title;
        }
        if (commentDetailResponse2.link != null) {
            link = commentDetailResponse2.link;
        }
        removeDuplicates(diggs, commentDetailResponse2.diggs, new Comparator<DiggUser>() {
            public int compare(DiggUser diggUser, DiggUser diggUser2) {
                return Long.compare(diggUser.userId, diggUser2.userId);
            }
        });
        diggs.addAll(commentDetailResponse2.diggs);
        Comparator comparator = new Comparator<CommentItem>() {
            public int compare(CommentItem commentItem, CommentItem commentItem2) {
                return Long.compare(commentItem.mId, commentItem2.mId);
            }
        };
        removeDuplicates(hotReplies, commentDetailResponse2.hotReplies, comparator);
        hotReplies.addAll(commentDetailResponse2.hotReplies);
        removeDuplicates(replies, commentDetailResponse2.replies, comparator);
        replies.addAll(commentDetailResponse2.replies);
        // Paging state always comes from the newer response, even though its lists may have become
        // empty.
        hasMoreReplies = commentDetailResponse2.hasMoreReplies;
        replyCursor = commentDetailResponse2.replyCursor;
    }

    /**
     * Removes from list2 every element that matches one in list by the comparator. It walks
     * backwards so removals don't shift unvisited indices. This is O(n·m).
     */
    private static <T> void removeDuplicates(List<T> list, List<T> list2, Comparator<T> comparator) {
        int size = list2.size() - 1;
        while (size >= 0) {
            T t = list2.get(size);
            for (T compare : list) {
                if (comparator.compare(compare, t) == 0) {
                    list2.remove(size);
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

        public DiggUser(long j, String str, String str2, boolean z, String str3) {
            userId = j;
            userName = str;
            profileImageUrl = str2;
            verified = z;
            authInfo = str3;
        }

        /**
         * Id, name, image and verified flag are required. Auth info defaults to "".
         */
        public static DiggUser fromJson(JSONObject jSONObject) throws JSONException {
            return new DiggUser(jSONObject.getLong("user_id"), jSONObject.getString("user_name")
                    , jSONObject.getString("user_profile_image_url")
                    , jSONObject.getBoolean("user_verified"),
                                jSONObject.optString("user_auth_info", ""));
        }
    }
}

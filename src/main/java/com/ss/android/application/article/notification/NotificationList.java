/*
 * Gson-mapped page of notifications: the items, a has-more flag and the behot-time cursor range
 * the server returns. Pages are combined with mergeFrom, which de-duplicates by message id, and
 * the result is flattened into a FollowStatusList for the follow list screen. Each
 * NotificationItem converts itself to a FollowUserInfo, and toFollowList applies that conversion
 * to every item in order.
 */
package com.ss.android.application.article.notification;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.article.notification.epoxy.detail.FollowUserInfo;
import com.ss.android.application.social.FollowState;
import com.ss.android.application.social.FollowStatusList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificationList {
    @SerializedName("data")
    public List<NotificationItem> mNotifications = new ArrayList<>();

    @SerializedName("has_more")
    public boolean mHasMore = false;

    /**
     * When the JSON has no max_behot_time, Long.MIN_VALUE stays here as a sentinel.
     */
    @SerializedName("max_behot_time")
    public long mMaxBehotTime = Long.MIN_VALUE;

    /**
     * When the JSON has no min_behot_time, Long.MAX_VALUE stays here. A caller that copies it as a
     * paging cursor gets that value.
     */
    @SerializedName("min_behot_time")
    public long mMinBehotTime = Long.MAX_VALUE;

    /**
     * Items order by message id alone; no other field takes part in the comparison.
     */
    public static class NotificationItem implements Comparable {
        public class ContentMedia {
            @SerializedName("ref_thumb_url")
            public String mRefThumbUrl;
        }

        @SerializedName("user")
        public NotificationUser mUser;

        @SerializedName("content")
        public String mContent;

        @SerializedName("icon_type")
        public int mIconType;

        @SerializedName("content_media")
        public ContentMedia mContentMedia;

        @SerializedName("link")
        public String mLink;

        @SerializedName("create_time")
        public long mCreateTime;

        @SerializedName("msg_id")
        public long mMsgId;

        @SerializedName("status")
        public long mStatus;

        @SerializedName("type")
        public int mType;

        @SerializedName("log_pb")
        public String mLogPb;

        /**
         * The raw Comparable signature casts the argument, so comparing against anything other
         * than a NotificationItem throws ClassCastException.
         */
        @Override
        public int compareTo(Object o) {
            return compareMsgId((NotificationItem) o);
        }

        /**
         * Uses explicit comparisons rather than subtracting the longs, so the result keeps the
         * right sign at any magnitude. For example, ids 7 and 9 give -1, and 9 and 7 give 1.
         */
        public int compareMsgId(NotificationItem item) {
            if (this.mMsgId < item.mMsgId) {
                return -1;
            } else if (this.mMsgId == item.mMsgId) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * The hash is the message id narrowed to int, which keeps only its low 32 bits.
         */
        @Override
        public int hashCode() {
            return (int)mMsgId;
        }

        public static class NotificationUser {
            @SerializedName("user_id")
            public long mUserId;

            @SerializedName("screen_name")
            public String mScreenName;

            @SerializedName("avatar_url")
            public String mAvatarUrl;

            @SerializedName("link")
            public String mLink;

            @SerializedName("has_follow")
            public Boolean mHasFollowed;

            @SerializedName("user_auth_info")
            public String  mUserVerify;
        }

        /**
         * Reads mUser without a null check, so the item must carry a user. A missing has_follow
         * becomes false.
         */
        public FollowUserInfo toDetailItem() {
            FollowUserInfo followUserInfo = new FollowUserInfo();
            followUserInfo.avatarUrl = mUser.mAvatarUrl;
            followUserInfo.screenName = mUser.mScreenName;
            followUserInfo.hasFollowed = mUser.mHasFollowed == null ? false : mUser.mHasFollowed;
            followUserInfo.msgId = this.mMsgId;
            followUserInfo.userId = String.valueOf(mUser.mUserId);
            ((FollowState) followUserInfo).userId = mUser.mUserId;
            followUserInfo.link = mUser.mLink;
            followUserInfo.logPb = mLogPb;
            followUserInfo.userVerify = mUser.mUserVerify;
            return followUserInfo;
        }
    }

    public static class NotificationExtra {

    }

    /**
     * Mutates this list and returns it. Incoming ids replace existing entries with the same id.
     * Example: existing [1,2,3] merged with incoming [3,4] gives [1,2,3,4] when appending and
     * [3,4,1,2] when prepending. The cursor fields are left untouched.
     */
    public NotificationList mergeFrom(NotificationList incoming, boolean append) {
        // de-duplicate
        Map<Long, NotificationItem> incomingMsgIds = new HashMap<Long, NotificationItem>();
        // A page with no data list leaves this list unchanged, including mHasMore.
        if (incoming.mNotifications == null) {
            return this;
        }
        for (NotificationItem item : incoming.mNotifications) {
            incomingMsgIds.put(item.mMsgId, item);
        }

        // Existing copies are removed, not the incoming ones, so each duplicated id keeps the
        // newer item at the incoming item's position.
        Iterator<NotificationItem> iterator = this.mNotifications.iterator();
        while (iterator.hasNext()) {
            NotificationItem item = (NotificationItem)iterator.next();
            if (incomingMsgIds.containsKey(item.mMsgId)) {
                iterator.remove();
            }
        }

        // Inserting at index size() appends the incoming items; inserting at index 0 puts them in
        // front.
        this.mNotifications.addAll(append ? this.mNotifications.size() : 0,
            incoming.mNotifications);

        // has_more comes only from the newest page, because that page decides whether more can be
        // fetched.
        this.mHasMore = incoming.mHasMore;
        return this;
    }

    /**
     * Keeps item order and the has-more flag. Each item must have a non-null user, because
     * toDetailItem dereferences it.
     */
    public FollowStatusList toFollowList() {
        FollowStatusList followStatusList = new FollowStatusList();
        List<FollowUserInfo> detailItems =  new ArrayList<>(mNotifications.size());
        for (NotificationItem notificationItem :  mNotifications) {
            detailItems.add(notificationItem.toDetailItem());
        }
        followStatusList.items = detailItems;
        followStatusList.hasMore = this.mHasMore;
        return followStatusList;
    }
}

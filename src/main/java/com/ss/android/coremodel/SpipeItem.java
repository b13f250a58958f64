/*
 * Extends the item ids with a feed item's type, tag, timing, share URL, counters and the user's
 * own reactions. updateFromJson fills these from a server JSON object and derives locale-formatted
 * display strings, copying the comment figures into mCommentInfo. mergeFrom folds another copy of
 * the same item into this one, mostly keeping the larger counts and later timestamps and resolving
 * digg and bury conflicts. Parcelling writes the base ids first, then the fields here in a fixed
 * order that the Parcel constructor reads back.
 */
package com.ss.android.coremodel;

import android.content.Context;
import android.os.Parcel;

import com.ss.android.buzz.RichSpan;
import com.ss.android.utils.app.CountFormatter;

import java.util.Locale;

import org.json.JSONObject;

public class SpipeItem extends ItemIdInfo {
    public static final String KEY_TAG = "tag";
    public static final String KEY_BEHOT_TIME = "behot_time";
    public static final String KEY_SHARE_URL = "share_url";

    public static final String KEY_COMMENT_COUNT = "comment_count";
    public static final String KEY_DIGG_COUNT = "digg_count";
    public static final String KEY_BURY_COUNT = "bury_count";
    public static final String KEY_REPIN_COUNT = "repin_count";
    public static final String KEY_USER_LIKE_COUNT = "like_count";
    public static final String KEY_USER_DIGG = "user_digg";
    public static final String KEY_USER_BURY = "user_bury";
    public static final String KEY_USER_LIKE = "user_like";

    public static final String KEY_IMPR_ID = "impr_id";
    public static final String KEY_USER_SUBSCRIBE = "user_subscription";

    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_ITEM_ID = "item_id";

    public static final String KEY_AGGR_TYPE = "aggr_type";

    public static final String KEY_INFO_FLAG = "info_flag";
    public static final String KEY_SMART_VIEW_TYPE = "smart_view_type";
    public static final String KEY_IMPRESSION_TIMESTAMP = "impression_timestamp";
    public static final String KEY_DETAIL_TYPE = "detail_type";

    /**
     * Single-bit masks, so they combine with OR: 1 | 4 = 5 marks like and twitter.
     */
    public static final int MASK_SHOW_LIKE = 1;
    public static final int MASK_SHOW_FACEBOOK = 2;
    public static final int MASK_SHOW_TWITTER = 4;

    /**
     * Final and set by each constructor; it is null when a parcel carried -1 or a caller passed
     * null.
     */
    public final ItemType mItemType;
    public String mTag;
    public int mLevel;
    public long mBehotTime;
    public String mShareUrl;

    public int mCommentCount;
    public int mDiggCount;
    public int mBuryCount;
    public int mRepinCount;
    public int mLikeCount;
    public boolean mUserDigg;
    public boolean mUserBury;
    public boolean mUserRepin;
    public boolean mUserLike;
    public long mUserRepinTime;
    public long mStatsTimestamp;
    public long mReadTimestamp;
    public long mImpressionTimestamp;
    public boolean mUserDislike;
    public boolean mBanComment = false;
    public boolean mDeleted = false;
    public String displayCommentCount;
    public String displayDiggCount;
    public String displayBuryCount;

    /**
     * The rich title, the rich span and mCommentInfo are not parcelled, so an unparcelled item
     * holds "", null and a fresh CommentInfo with count 0 here.
     */
    public String mRichTitle = "";
    public RichSpan mRichSpan = null;
    public CommentInfo mCommentInfo = new CommentInfo();

    public boolean mFromPush;

    protected SpipeItem(ItemType itemType, long groupId) {
        super(groupId);
        this.mItemType = itemType;
    }

    public SpipeItem(ItemType itemType, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        this.mItemType = itemType;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    /**
     * Unlike the base key, there is no prefix and the tag is appended: item 0, group 42 and tag
     * "news" give "42news", while a null tag adds nothing.
     */
    @Override
    public String buildKey() {
        String tag = mTag == null ? "" : mTag;
        long id = mItemId > 0 ? mItemId : mGroupId;
        return id + tag;
    }

    public void updateFromJson(Context context, JSONObject jo, Locale locale) {
        mTag = jo.optString(KEY_TAG, "");
        // behot_time arrives in seconds, possibly fractional, and is stored in milliseconds, so
        // 1.5 becomes 1500. A missing key gives NaN from optDouble, and casting NaN to long yields
        // 0.
        mBehotTime = (long) (jo.optDouble(KEY_BEHOT_TIME) * 1000);
        // A missing key gives an empty string, not null.
        mShareUrl = jo.optString(KEY_SHARE_URL);
        mCommentCount = jo.optInt(KEY_COMMENT_COUNT);
        mDiggCount = jo.optInt(KEY_DIGG_COUNT);
        mBuryCount = jo.optInt(KEY_BURY_COUNT);
        mRepinCount = jo.optInt(KEY_REPIN_COUNT);
        mLikeCount = jo.optInt(KEY_USER_LIKE_COUNT);
        // Any positive int counts as true; a missing key reads as 0, so false.
        mUserDigg = jo.optInt(KEY_USER_DIGG) > 0;
        mUserBury = jo.optInt(KEY_USER_BURY) > 0;
        mUserLike = jo.optInt(KEY_USER_LIKE) > 0;
        // Display strings are formatted only here; mergeFrom copies them from the other item
        // instead of formatting them again.
        displayCommentCount = CountFormatter.formatCount(context, mCommentCount, locale);
        displayDiggCount = CountFormatter.formatCount(context, mDiggCount, locale);
        displayBuryCount = CountFormatter.formatCount(context, mBuryCount, locale);
        mCommentInfo.commentCount = mCommentCount;
        mCommentInfo.displayCommentCount = displayCommentCount;
    }

    /**
     * A null argument leaves this item unchanged. Each field has its own merge rule, and the later
     * steps correct the digg and bury state set by the earlier ones, so the order matters.
     */
    protected void mergeFrom(SpipeItem o) {
        if (o == null) {
            return;
        }
        if (o.mStatsTimestamp > mStatsTimestamp) {
            mStatsTimestamp = o.mStatsTimestamp;
        }
        // Level and share URL are taken from o unconditionally, even when o's URL is null.
        mLevel = o.mLevel;
        if (o.mBehotTime > 0) {
            mBehotTime = o.mBehotTime;
        }
        mShareUrl = o.mShareUrl;

        // The user's own digg or bury on this item wins; o's choice is adopted only when this item
        // has neither.
        if (mUserDigg == false && mUserBury == false) {
            mUserDigg = o.mUserDigg;
            mUserBury = o.mUserBury;
        }
        // Counts only grow, and each display string moves with its number so the two stay paired.
        if (mBuryCount < o.mBuryCount) {
            mBuryCount = o.mBuryCount;
            displayBuryCount = o.displayBuryCount;
        }
        if (mDiggCount < o.mDiggCount) {
            mDiggCount = o.mDiggCount;
            displayDiggCount = o.displayDiggCount;
        }
        // Digg and bury exclude each other; when both end up set, digg wins.
        if (mUserDigg && mUserBury) {
            mUserBury = false;
        }
        // A reaction by the user implies a count of at least 1: mUserDigg true with mDiggCount 0
        // becomes 1.
        if (mUserDigg && mDiggCount <= 0) {
            mDiggCount = 1;
        }
        if (mUserBury && mBuryCount <= 0) {
            mBuryCount = 1;
        }
        // Unlike digg and bury, the like state always follows o.
        mUserLike = o.mUserLike;
        if (mLikeCount < o.mLikeCount) {
            mLikeCount = o.mLikeCount;
        }
        if (mUserLike && mLikeCount <= 0) {
            mLikeCount = 1;
        }
        // Repin and comment counts are replaced outright, even by smaller values, and the comment
        // display string goes with them.
        mRepinCount = o.mRepinCount;
        mCommentCount = o.mCommentCount;
        displayCommentCount = o.displayCommentCount;
        // Dislike and repin are sticky: o can set them but never clear them, and o's repin time is
        // used only when it is positive.
        if (o.mUserDislike) {
            mUserDislike = o.mUserDislike;
        }

        if (o.mUserRepin) {
            mUserRepin = o.mUserRepin;
            if (o.mUserRepinTime > 0) {
                mUserRepinTime = o.mUserRepinTime;
            }
        }
        // Read and impression times keep the later of the two values, as the stats timestamp does
        // above.
        if (mReadTimestamp < o.mReadTimestamp) {
            mReadTimestamp = o.mReadTimestamp;
        }
        if (mImpressionTimestamp < o.mImpressionTimestamp) {
            mImpressionTimestamp = o.mImpressionTimestamp;
        }
    }

    /**
     * Must write exactly the sequence the Parcel constructor reads. The type goes as its ordinal,
     * not getValue(), so VIDEO is written as 1, not 2.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // -1 marks a missing item type
        dest.writeInt(this.mItemType == null ? -1 : this.mItemType.ordinal());
        dest.writeString(this.mTag);
        dest.writeInt(this.mLevel);
        dest.writeLong(this.mBehotTime);
        dest.writeString(this.mShareUrl);
        dest.writeInt(this.mCommentCount);
        dest.writeInt(this.mDiggCount);
        dest.writeInt(this.mBuryCount);
        dest.writeInt(this.mRepinCount);
        dest.writeInt(this.mLikeCount);
        dest.writeByte(this.mUserDigg ? (byte)1 : (byte)0);
        dest.writeByte(this.mUserBury ? (byte)1 : (byte)0);
        dest.writeByte(this.mUserRepin ? (byte)1 : (byte)0);
        dest.writeByte(this.mUserLike ? (byte)1 : (byte)0);
        dest.writeLong(this.mUserRepinTime);
        dest.writeLong(this.mStatsTimestamp);
        dest.writeLong(this.mReadTimestamp);
        dest.writeLong(this.mImpressionTimestamp);
        dest.writeByte(this.mUserDislike ? (byte)1 : (byte)0);
        dest.writeByte(this.mBanComment ? (byte)1 : (byte)0);
        dest.writeByte(this.mDeleted ? (byte)1 : (byte)0);
        dest.writeString(this.displayCommentCount);
        dest.writeString(this.displayDiggCount);
        dest.writeString(this.displayBuryCount);
        dest.writeByte(this.mFromPush ? (byte)1 : (byte)0);
    }

    /**
     * An item type int other than -1 that falls outside 0 to 5 makes values()[...] throw
     * ArrayIndexOutOfBoundsException.
     */
    protected SpipeItem(Parcel in) {
        super(in);
        this.mBanComment = false;
        this.mDeleted = false;
        int tmpMItemType = in.readInt();
        this.mItemType = tmpMItemType == -1 ? null : ItemType.values()[tmpMItemType];
        this.mTag = in.readString();
        this.mLevel = in.readInt();
        this.mBehotTime = in.readLong();
        this.mShareUrl = in.readString();
        this.mCommentCount = in.readInt();
        this.mDiggCount = in.readInt();
        this.mBuryCount = in.readInt();
        this.mRepinCount = in.readInt();
        this.mLikeCount = in.readInt();
        this.mUserDigg = in.readByte() != 0;
        this.mUserBury = in.readByte() != 0;
        this.mUserRepin = in.readByte() != 0;
        this.mUserLike = in.readByte() != 0;
        this.mUserRepinTime = in.readLong();
        this.mStatsTimestamp = in.readLong();
        this.mReadTimestamp = in.readLong();
        this.mImpressionTimestamp = in.readLong();
        this.mUserDislike = in.readByte() != 0;
        this.mBanComment = in.readByte() != 0;
        this.mDeleted = in.readByte() != 0;
        this.displayCommentCount = in.readString();
        this.displayDiggCount = in.readString();
        this.displayBuryCount = in.readString();
        this.mFromPush = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a plain SpipeItem, so a subclass instance read back through this creator comes
     * back as the base type.
     */
    public static final Creator<SpipeItem> CREATOR = new Creator<SpipeItem>() {
        public SpipeItem createFromParcel(Parcel source) {
            return new SpipeItem(source);
        }

        public SpipeItem[] newArray(int size) {
            return new SpipeItem[size];
        }
    };
}

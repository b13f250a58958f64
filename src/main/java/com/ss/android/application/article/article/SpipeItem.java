/*
 * Extends the id holder with an item's type, tag, counters, user actions and timestamps.
 * updateFromJson fills these from a server JSON object, and mergeFrom reconciles them with a
 * second copy. mergeFrom keeps the larger digg, bury and like counts and the later timestamps, and
 * keeps local digg or bury choices over incoming ones. The full state is written to a Parcel after
 * the inherited id fields and read back in the same order by the Parcel constructor, so both lists
 * must change together.
 */
package com.ss.android.application.article.article;

import android.os.Parcel;

import com.ss.android.coremodel.CommentInfo;

import org.json.JSONObject;

public class SpipeItem extends ItemIdInfo {

    public static final String KEY_TAG = "tag";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_LIST_STYLE = "list_style";
    public static final String KEY_BEHOT_TIME = "behot_time";
    public static final String KEY_AGGR_TYPE = "aggr_type";
    public static final String KEY_COMMENT_COUNT = "comment_count";
    public static final String KEY_DIGG_COUNT = "digg_count";
    public static final String KEY_BURY_COUNT = "bury_count";
    public static final String KEY_REPIN_COUNT = "repin_count";
    public static final String KEY_USER_LIKE_COUNT = "like_count";
    public static final String KEY_USER_DIGG = "user_digg";
    public static final String KEY_USER_BURY = "user_bury";
    public static final String KEY_USER_LIKE = "user_like";
    public static final String KEY_USER_SUBSCRIBE = "user_subscription";
    public static final String KEY_IMPRESSION_TIMESTAMP = "impression_timestamp";
    public static final String KEY_SHARE_URL = "share_url";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_INFO_FLAG = "info_flag";
    public static final String KEY_DETAIL_TYPE = "detail_type";
    public static final String KEY_SMART_VIEW_TYPE = "smart_view_type";

    /**
     * These are distinct single-bit values, so several can be combined in one int with | and
     * tested with &.
     */
    public static final int MASK_SHOW_LIKE = 1;
    public static final int MASK_SHOW_FACEBOOK = 2;
    public static final int MASK_SHOW_TWITTER = 4;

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

    public String displayCommentCount;
    public String displayDiggCount;
    public String displayBuryCount;

    public boolean mUserDislike;

    /**
     * Starts non-null. updateFromJson copies the comment count and its display text into it.
     */
    public CommentInfo mCommentInfo = new CommentInfo();
    public boolean mBanComment = false;
    public boolean mDeleted = false;
    public boolean mFromPush = false;

    protected SpipeItem(Parcel in) {
        super(in);
        int tmpItemType = in.readInt();
        // The type is stored as its enum ordinal, not its getValue code, with -1 for null. IMAGE
        // is parceled as 0 even though its value is 1, so reordering ItemType's constants changes
        // what parceled data reads back as.
        this.mItemType = tmpItemType == -1 ? null : ItemType.values()[tmpItemType];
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

    /**
     * Item id, aggregation type and comment id stay at zero, so getIdKey falls back to the group
     * id.
     */
    protected SpipeItem(ItemType type, long gid) {
        super(gid);
        this.mItemType = type;
    }

    public SpipeItem(ItemType type, long groupId, long itemId, int aggrType) {
        super(groupId, itemId, aggrType);
        this.mItemType = type;
    }

    public ItemType getItemType() {
        return mItemType;
    }

    @Override
    public String getIdKey() {
        // A null tag becomes empty so the key does not end in "null". For example, item 0, group 7
        // and tag "x" give "7x". Unlike the parent, the key has no "i_" or "g_" prefix.
        String tag = mTag == null ? "" : mTag;
        return (mItemId > 0 ? mItemId : mGroupId) + tag;
    }

    /**
     * init object info, including user comment info and statistics
     *
     * @param json json object
     */
    public void updateFromJson(JSONObject json) {
        // Missing keys fall back to defaults: an empty tag and share URL, zero counts and false
        // flags.
        mTag = json.optString(KEY_TAG, "");
        // behot_time is read as possibly fractional seconds and converted to milliseconds, so 1.5
        // becomes 1500. A missing key makes optDouble return NaN, which the cast turns into 0.
        mBehotTime = (long) (1000 * json.optDouble(KEY_BEHOT_TIME));
        mShareUrl = json.optString(KEY_SHARE_URL);

        mCommentCount = json.optInt(KEY_COMMENT_COUNT);
        mDiggCount = json.optInt(KEY_DIGG_COUNT);
        mBuryCount = json.optInt(KEY_BURY_COUNT);
        mRepinCount = json.optInt(KEY_REPIN_COUNT);
        mLikeCount = json.optInt(KEY_USER_LIKE_COUNT);
        // Any positive value means the user acted; zero, negative or missing means false.
        mUserDigg = json.optInt(KEY_USER_DIGG) > 0;
        mUserBury = json.optInt(KEY_USER_BURY) > 0;
        mUserLike = json.optInt(KEY_USER_LIKE) > 0;

        // The display strings come from the counts just parsed, so each pair matches right after
        // this call.
        displayCommentCount = ArticleUtils.formatCount(mCommentCount);
        displayDiggCount = ArticleUtils.formatCount(mDiggCount);
        displayBuryCount = ArticleUtils.formatCount(mBuryCount);

        // Keeps the nested comment info in step with the item's own comment count.
        mCommentInfo.commentCount = mCommentCount;
        mCommentInfo.displayCommentCount = displayCommentCount;
    }

    protected void mergeFrom(SpipeItem other) {
        // A null source leaves this item unchanged.
        if (other == null) {
            return;
        }

        // The stats timestamp only moves forward.
        if (other.mStatsTimestamp > mStatsTimestamp) {
            mStatsTimestamp = other.mStatsTimestamp;
        }

        mLevel = other.mLevel;

        // A zero or negative behot time in the source counts as unset and does not replace the
        // current one.
        if (other.mBehotTime > 0) {
            mBehotTime = other.mBehotTime;
        }
        mShareUrl = other.mShareUrl;

        // If the user already digged or buried locally, both local flags are kept; the source
        // flags are taken only when neither is set.
        if (mUserDigg || mUserBury) {
            // do not overwrite user ops
        } else {
            mUserDigg = other.mUserDigg;
            mUserBury = other.mUserBury;
        }
        // Bury and digg counts only grow, and each display string is copied together with its
        // count so the two stay paired. For example, local 5 against source 3 keeps 5 and its
        // text.
        if (mBuryCount < other.mBuryCount) {
            mBuryCount = other.mBuryCount;
            displayBuryCount = other.displayBuryCount;
        }

        if (mDiggCount < other.mDiggCount) {
            mDiggCount = other.mDiggCount;
            displayDiggCount = other.displayDiggCount;
        }
        // Overwrite wrong stats
        if (mUserDigg && mUserBury) {
            // Digg and bury exclude each other, so when both are set, digg wins.
            mUserBury = false;
        }
        // A user digg implies at least one digg, so a count of zero or below is raised to 1. The
        // same holds for bury below.
        if (mUserDigg && mDiggCount <= 0) {
            mDiggCount = 1;
        }
        if (mUserBury && mBuryCount <= 0) {
            mBuryCount = 1;
        }

        // Unlike digg and bury, the like flag is always taken from the source, even when it is
        // false.
        mUserLike = other.mUserLike;

        // The like count only grows, and a liked item with no count is raised to 1 just after.
        if (mLikeCount < other.mLikeCount) {
            mLikeCount = other.mLikeCount;
        }

        if (mUserLike && mLikeCount <= 0) {
            mLikeCount = 1;
        }

        // Repin and comment counts are overwritten unconditionally, so they can decrease.
        mRepinCount = other.mRepinCount;
        mCommentCount = other.mCommentCount;
        displayCommentCount = other.displayCommentCount;

        // Dislike and repin flags can only be turned on by the source; a false source never clears
        // them.
        if (other.mUserDislike) {
            mUserDislike = other.mUserDislike;
        }

        if (other.mUserRepin) {
            mUserRepin = other.mUserRepin;
            // Repin time is taken only when the source has the repin flag set and a positive time.
            if (other.mUserRepinTime > 0) {
                mUserRepinTime = other.mUserRepinTime;
            }
        }

        // Read and impression timestamps each keep the later of the two values.
        if (mReadTimestamp < other.mReadTimestamp) {
            mReadTimestamp = other.mReadTimestamp;
        }

        if (mImpressionTimestamp < other.mImpressionTimestamp) {
            mImpressionTimestamp = other.mImpressionTimestamp;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's four id fields go first, matching super(in) in the Parcel constructor,
        // which reads them before the fields below.
        super.writeToParcel(dest, flags);
        // Ordinal with -1 for null, matching the decoding in the Parcel constructor.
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
        // Each boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.mUserDigg ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mUserBury ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mUserRepin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mUserLike ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mUserRepinTime);
        dest.writeLong(this.mStatsTimestamp);
        dest.writeLong(this.mReadTimestamp);
        dest.writeLong(this.mImpressionTimestamp);
        dest.writeByte(this.mUserDislike ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mBanComment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDeleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayCommentCount);
        dest.writeString(this.displayDiggCount);
        dest.writeString(this.displayBuryCount);
        dest.writeByte(this.mFromPush ? (byte) 1 : (byte) 0);
    }

    /**
     * This class declares its own CREATOR, so a Parcel holding a SpipeItem restores every field
     * listed above rather than only the parent's ids.
     */
    public static final Creator<SpipeItem> CREATOR = new Creator<SpipeItem>() {
        @Override
        public SpipeItem createFromParcel(Parcel source) {return new SpipeItem(source);}
                @Override
                public SpipeItem[] newArray(int size) {return new SpipeItem[size];}
            };
        }

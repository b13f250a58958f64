/*
 * Identifies a content item by group id, item id, aggregation type and comment id, all final; the
 * shorter constructors set each field they don't take to zero. buildKey derives a string key from
 * the ids. The object travels as a Parcel of four fields in a fixed order, and subclasses extend
 * it by writing their own fields after these.
 */
package com.ss.android.coremodel;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemIdInfo implements Parcelable {
    public final long mGroupId;
    public final long mItemId;
    public final int mAggrType;
    public final long mCommentId;

    public ItemIdInfo(long groupId) {
        this.mGroupId = groupId;
        this.mItemId = 0L;
        this.mAggrType = 0;
        this.mCommentId = 0L;
    }

    public ItemIdInfo(long groupId, long itemId, int aggrType) {
        this.mGroupId = groupId;
        this.mItemId = itemId;
        this.mAggrType = aggrType;
        this.mCommentId = 0L;
    }

    public ItemIdInfo(long groupId, long itemId, int aggrType, long commentId) {
        this.mGroupId = groupId;
        this.mItemId = itemId;
        this.mAggrType = aggrType;
        this.mCommentId = commentId;
    }

    /**
     * A positive item id wins: item 7 with group 42 gives "i_7", while item 0 or a negative item
     * id with group 42 gives "g_42".
     */
    public String buildKey() {
        return this.mItemId > 0L ? "i_" + this.mItemId : "g_" + this.mGroupId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mGroupId);
        dest.writeLong(this.mItemId);
        dest.writeInt(this.mAggrType);
        dest.writeLong(this.mCommentId);
    }

    /**
     * Must read in exactly the order writeToParcel writes; SpipeItem calls this first and then
     * reads its own fields.
     */
    protected ItemIdInfo(Parcel in) {
        this.mGroupId = in.readLong();
        this.mItemId = in.readLong();
        this.mAggrType = in.readInt();
        this.mCommentId = in.readLong();
    }

    public static final Creator<ItemIdInfo> CREATOR = new Creator<ItemIdInfo>() {
        public ItemIdInfo createFromParcel(Parcel source) {
            return new ItemIdInfo(source);
        }

        public ItemIdInfo[] newArray(int size) {
            return new ItemIdInfo[size];
        }
    };
}

/*
 * Holds an immutable set of ids for a content item and carries them across Android Parcels: group
 * id, item id, aggregation type and comment id. Constructors with fewer arguments set the missing
 * ids to zero. writeToParcel and the Parcel constructor must write and read the four fields in the
 * same order.
 */
package com.ss.android.application.article.article;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemIdInfo implements Parcelable {

    public final long mGroupId;
    public final long mItemId;
    public final int mAggrType;
    public final long mCommentId;

    public ItemIdInfo(long groupId) {
        this.mGroupId = groupId;
        mItemId = 0;
        mAggrType = 0;
        mCommentId = 0;
    }

    public ItemIdInfo(long groupId, long itemId, int aggrType) {
        this.mGroupId = groupId;
        this.mItemId = itemId;
        this.mAggrType = aggrType;
        mCommentId = 0;
    }

    public ItemIdInfo(long groupId, long itemId, int aggrType, long commentId) {
        this.mGroupId = groupId;
        this.mItemId = itemId;
        this.mAggrType = aggrType;
        this.mCommentId = commentId;
    }

    public String getIdKey() {
        // An item id above zero wins. For example, item 42 with group 7 gives "i_42", while item 0
        // with group 7 gives "g_7".
        return mItemId > 0 ? "i_" + mItemId : "g_" + mGroupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor below reads these fields in this same order, so reorder both
        // together or values land in the wrong fields.
        dest.writeLong(mGroupId);
        dest.writeLong(mItemId);
        dest.writeInt(mAggrType);
        dest.writeLong(mCommentId);
    }

    protected ItemIdInfo(Parcel in) {
        this.mGroupId = in.readLong();
        this.mItemId = in.readLong();
        this.mAggrType = in.readInt();
        this.mCommentId = in.readLong();
    }

    public static final Creator<ItemIdInfo> CREATOR = new Creator<ItemIdInfo>() {
        @Override
        public ItemIdInfo createFromParcel(Parcel source) {return new ItemIdInfo(source);}
                @Override
                public ItemIdInfo[] newArray(int size) {return new ItemIdInfo[size];}
            };
        }

/*
 * Holds the title, text, image URL, link and source used when sharing, and parcels these five
 * strings in declaration order.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable {
    public String title;

    public String content;

    public String image_url;

    public String share_url;

    public String share_source;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.image_url);
        dest.writeString(this.share_url);
        dest.writeString(this.share_source);
    }

    /**
     * Creates an empty instance with every field null, for callers that fill the fields one by one
     * rather than reading a Parcel.
     */
    public ShareInfo() {
    }

    /**
     * Each readString matches the writeString at the same position, and a null written there is
     * read back as null.
     */
    protected ShareInfo(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.image_url = in.readString();
        this.share_url = in.readString();
        this.share_source = in.readString();
    }

    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}

/*
 * Carries a title and a URL string, written to a Parcel and read back from it in that same order
 * by writeToParcel and the Parcel constructor.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FoldReason implements Parcelable {

    public String title;

    public String open_url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.open_url);
    }

    /**
     * Reads title before open_url to match the write order; CREATOR builds instances through this
     * constructor.
     */
    protected FoldReason(Parcel in) {
        this.title = in.readString();
        this.open_url = in.readString();
    }

    public static final Parcelable.Creator<FoldReason> CREATOR = new Parcelable.Creator<FoldReason>() {
        @Override
        public FoldReason createFromParcel(Parcel source) {
            return new FoldReason(source);
        }

        @Override
        public FoldReason[] newArray(int size) {
            return new FoldReason[size];
        }
    };
}

/*
 * A Parcelable holding a single schema string, written to and read back from a Parcel as one
 * string.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultBuzzQA implements Parcelable {

    public String schema;

    protected DefaultBuzzQA(Parcel in) {
        this.schema = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.schema);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the object from a Parcel through the protected constructor.
     */
    public static final Creator<DefaultBuzzQA> CREATOR = new Creator<DefaultBuzzQA>() {
        @Override
        public DefaultBuzzQA createFromParcel(Parcel source) {
            return new DefaultBuzzQA(source);
        }

        @Override
        public DefaultBuzzQA[] newArray(int size) {
            return new DefaultBuzzQA[size];
        }
    };
}

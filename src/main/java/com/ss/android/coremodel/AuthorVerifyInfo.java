/*
 * Carries an author's verification type and details, filled from the JSON keys auth_type and
 * auth_info through Gson's @SerializedName mapping, or rebuilt from an Android Parcel.
 * writeToParcel and the Parcel constructor handle the two strings in the same order, type then
 * info, and must stay in step. equals compares both fields and treats two nulls as equal.
 */
package com.ss.android.coremodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AuthorVerifyInfo implements Parcelable {
    @SerializedName("auth_type")
    public String auth_type = "12";
    @SerializedName("auth_info")
    public String auth_info;

    public AuthorVerifyInfo() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them.
     */
    protected AuthorVerifyInfo(Parcel in) {
        this.auth_type = in.readString();
        this.auth_info = in.readString();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            AuthorVerifyInfo that = (AuthorVerifyInfo)other;
            // auth_type may be null, which the no-arg constructor never produces but a
            // parcel or Gson can.
            if (this.auth_type == null ? that.auth_type != null : !this.auth_type.equals(that.auth_type)) {
                return false;
            } else {
                // Likewise auth_info may be null, its default after the no-arg
                // constructor.
                return this.auth_info == null ? that.auth_info == null : this.auth_info.equals(that.auth_info);
            }
        } else {
            return false;
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.auth_type);
        dest.writeString(this.auth_info);
    }

    public static final Creator<AuthorVerifyInfo> CREATOR = new Creator<AuthorVerifyInfo>() {
        public AuthorVerifyInfo createFromParcel(Parcel source) {
            return new AuthorVerifyInfo(source);
        }

        public AuthorVerifyInfo[] newArray(int size) {
            return new AuthorVerifyInfo[size];
        }
    };
}

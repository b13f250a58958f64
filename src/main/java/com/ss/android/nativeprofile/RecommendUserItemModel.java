/*
 * Extends the profile model with a second avatar URL read from the "avatar_url" key, kept
 * alongside the base class's "icon_url" value. Reads prefer the base value and fall back to this
 * one, while writes set both. Parceling appends this field after everything the base class writes,
 * and the Parcel constructor reads it last in the same order.
 */
package com.ss.android.nativeprofile;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RecommendUserItemModel extends ProfileInfoModel {

    @SerializedName("avatar_url")
    private String mAvatarUrl;

    /**
     * Example: with icon_url empty and avatar_url "a.png", this returns "a.png"; TextUtils.isEmpty
     * also treats a null base value as empty.
     */
    @Override
    public String getAvatarUrl() {
        return !TextUtils.isEmpty(super.getAvatarUrl()) ? super.getAvatarUrl() : mAvatarUrl;
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
        super.setAvatarUrl(avatarUrl);
        mAvatarUrl = avatarUrl;
    }

    public RecommendUserItemModel() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mAvatarUrl);
    }

    protected RecommendUserItemModel(Parcel in) {
        super(in);
        this.mAvatarUrl = in.readString();
    }

    public static final Parcelable.Creator<RecommendUserItemModel> CREATOR = new Parcelable.Creator<RecommendUserItemModel>() {
        @Override
        public RecommendUserItemModel createFromParcel(Parcel source) {
            return new RecommendUserItemModel(source);
        }

        @Override
        public RecommendUserItemModel[] newArray(int size) {
            return new RecommendUserItemModel[size];
        }
    };
}

/*
 * Wraps the list of recommended users that Gson fills from the "follow_recommends_list" key, and
 * makes it parcelable. The list is written as a typed list and rebuilt with
 * RecommendUserItemModel's CREATOR, so each item round-trips through the base profile fields plus
 * its own extra avatar field.
 */
package com.ss.android.nativeprofile;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecommendFollowModel implements Parcelable, Serializable {

    @SerializedName("follow_recommends_list")
    private List<RecommendUserItemModel> follow_recommends_list;

    public List<RecommendUserItemModel> getFollowRecommendsList() {
        return follow_recommends_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.follow_recommends_list);
    }

    public RecommendFollowModel() {
    }

    protected RecommendFollowModel(Parcel in) {
        this.follow_recommends_list = in.createTypedArrayList(RecommendUserItemModel.CREATOR);
    }

    public static final Parcelable.Creator<RecommendFollowModel> CREATOR = new Parcelable.Creator<RecommendFollowModel>() {
        @Override
        public RecommendFollowModel createFromParcel(Parcel source) {
            return new RecommendFollowModel(source);
        }

        @Override
        public RecommendFollowModel[] newArray(int size) {
            return new RecommendFollowModel[size];
        }
    };
}

/*
 * Holds one per-category flag, read from JSON under "show_double_digg", and carries it between
 * Android components as a Parcelable. The flag travels as one byte, 1 or 0, and any non-zero byte
 * reads back as true.
 */
package com.ss.android.application.article.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Extra configuration for category.
 */
public class CategoryConfigExtra implements Parcelable {
    /**
     * Whether double tap to digg is enabled.
     */
    @SerializedName("show_double_digg")
    public boolean enableDoubleTapToDigg;

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeByte(this.enableDoubleTapToDigg ? (byte) 1 : (byte) 0);
    }

    public CategoryConfigExtra() {
    }

    protected CategoryConfigExtra(Parcel in) {
        this.enableDoubleTapToDigg = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel reads this static field to rebuild instances, and each one comes from the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<CategoryConfigExtra> CREATOR = new Parcelable.Creator<CategoryConfigExtra>() {

        @Override
        public CategoryConfigExtra createFromParcel(Parcel source) {
            return new CategoryConfigExtra(source);
        }

        @Override
        public CategoryConfigExtra[] newArray(int size) {
            return new CategoryConfigExtra[size];
        }
    };
}

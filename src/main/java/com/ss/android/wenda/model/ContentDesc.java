/*
 * Carries a question's description text together with its large and thumbnail image lists. They
 * are written to a Parcel in the order the Parcel constructor reads them back.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.framework.image.Image;

import java.util.ArrayList;

public class ContentDesc implements Parcelable {
    /**
     * The overridden Creator methods delegate to create and newArrayOf.
     */
    public static final Creator<ContentDesc> CREATOR = new Creator<ContentDesc>() {
        public ContentDesc create(Parcel source) {
            return new ContentDesc(source);
        }

        public ContentDesc[] newArrayOf(int size) {
            return new ContentDesc[size];
        }

        @Override
        public ContentDesc createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public ContentDesc[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    public String text;
    public ArrayList<Image> large_image_list;
    public ArrayList<Image> thumb_image_list;

    /**
     * Order must mirror writeToParcel: text, then large images, then thumbnails.
     */
    protected ContentDesc(Parcel in) {
        this.text = in.readString();
        this.large_image_list = in.createTypedArrayList(Image.CREATOR);
        this.thumb_image_list = in.createTypedArrayList(Image.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeTypedList(this.large_image_list);
        dest.writeTypedList(this.thumb_image_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

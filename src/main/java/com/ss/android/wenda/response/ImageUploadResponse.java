/*
 * Holds the result of an image upload: a message and an UploadImageInfo with the stored image's
 * web_uri and its list of URL items. IWendaApi returns it bare rather than inside
 * SimpleApiResponse, so it has no err_no of its own. The outer class and the nested class each
 * parcel their fields in matching order.
 */
package com.ss.android.wenda.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.framework.image.Image;

import java.util.List;

/**
 * 问答图片上传
 */

public class ImageUploadResponse implements Parcelable {

    public String message;
    public UploadImageInfo data;

    protected ImageUploadResponse(Parcel in) {
        message = in.readString();
        // Uses UploadImageInfo's class loader to find the nested type; data written as null comes
        // back as null.
        data = in.readParcelable(UploadImageInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeParcelable(data, flags);
    }

    public static final Creator<ImageUploadResponse> CREATOR = new Creator<ImageUploadResponse>() {
        @Override
        public ImageUploadResponse createFromParcel(Parcel in) {
            return new ImageUploadResponse(in);
        }

        @Override
        public ImageUploadResponse[] newArray(int size) {
            return new ImageUploadResponse[size];
        }
    };

    /**
     * Describes the uploaded image: web_uri as a string plus the URL items that point at it.
     */
    public static class UploadImageInfo implements Parcelable {

        public String web_uri;
        public List<Image.UrlItem> url_list;

        protected UploadImageInfo(Parcel in) {
            web_uri = in.readString();
            // Elements are rebuilt with Image.UrlItem.CREATOR; a list written as null is restored
            // as null, not as an empty list.
            url_list = in.createTypedArrayList(Image.UrlItem.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the Parcel constructor: web_uri first, then the list.
            dest.writeString(web_uri);
            dest.writeTypedList(url_list);
        }

        public static final Creator<UploadImageInfo> CREATOR = new Creator<UploadImageInfo>() {
            @Override
            public UploadImageInfo createFromParcel(Parcel in) {
                return new UploadImageInfo(in);
            }

            @Override
            public UploadImageInfo[] newArray(int size) {
                return new UploadImageInfo[size];
            }
        };
    }
}

package com.ss.android.framework.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An image as the Q&A and feedback APIs send it (read with Gson): its uri, size, the urls it is
 * served from and a local copy when there is one.
 */
public class Image implements Parcelable {
    public String uri;
    public int width;
    public int height;
    /**
     * Starts empty, but a list written as null comes back from a parcel as null.
     */
    public List<UrlItem> url_list = new ArrayList<>();
    public String local_uri;

    public Image() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; change both together.
     */
    protected Image(Parcel in) {
        uri = in.readString();
        width = in.readInt();
        height = in.readInt();
        url_list = in.createTypedArrayList(UrlItem.CREATOR);
        local_uri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeInt(width);
        dest.writeInt(height);
        // Each item is written through its own writeToParcel and read back with UrlItem.CREATOR.
        dest.writeTypedList(url_list);
        dest.writeString(local_uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * One url the image is served from.
     */
    public static class UrlItem implements Parcelable {
        public String url;

        public UrlItem() {
        }

        protected UrlItem(Parcel in) {
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UrlItem> CREATOR = new Creator<UrlItem>() {
            @Override
            public UrlItem createFromParcel(Parcel in) {
                return new UrlItem(in);
            }

            @Override
            public UrlItem[] newArray(int size) {
                return new UrlItem[size];
            }
        };
    }
}

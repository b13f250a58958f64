package com.ss.android.framework.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * An image of an article or a user as the server describes it: its uri, the urls it is served
 * from, its size, and a local copy when there is one.
 */
public class ImageInfo implements Parcelable {
    public String mUri;
    /** Cache key of the image: the md5 of its uri. */
    public String mKey;
    /** The url to show. */
    public String mImageInfoUrl;
    public List<String> mUrlList = new ArrayList<>();
    public String mLocalUri;
    public int mWidth;
    public int mHeight;
    /** Whether a list cell has shown this image at its full height (not kept in a parcel). */
    public boolean mIsExpanded;

    /**
     * An image at uri; other is a second place of the same image: a local path, or another url.
     */
    public ImageInfo(String uri, String other) {
        mUri = uri;
        // A null uri gives a null key.
        mKey = md5(uri);
        mImageInfoUrl = uri;
        // An empty uri is kept in mUri but not put in the url list.
        if (!TextUtils.isEmpty(uri)) {
            mUrlList.add(uri);
        }
        if (!TextUtils.isEmpty(other)) {
            // A path starting with "/" or "file:" is the local copy; anything else is another url
            // of the image.
            if (other.startsWith("/") || other.startsWith("file:")) {
                mLocalUri = other;
            } else {
                mUrlList.add(other);
            }
        }
    }

    /**
     * Reads {"uri", "width", "height", "url_list": [{"url"}]}; null when it names no image.
     * isLarge says whether it is the article's large image; both kinds read the same fields.
     */
    public static ImageInfo fromJson(JSONObject json, boolean isLarge) {
        if (json == null) {
            return null;
        }
        // The null fallback makes a missing uri null rather than an empty string.
        ImageInfo info = new ImageInfo(json.optString("uri", null), null);
        // A missing width or height reads as 0.
        info.mWidth = json.optInt("width");
        info.mHeight = json.optInt("height");
        JSONArray urls = json.optJSONArray("url_list");
        if (urls != null) {
            // A url_list replaces the uri in the list; when none of its entries is usable, the
            // list stays empty and the url to show stays the uri.
            info.mUrlList.clear();
            for (int i = 0; i < urls.length(); i++) {
                JSONObject item = urls.optJSONObject(i);
                // Entries may be {"url": ...} objects or plain strings: ["a", {"url": "b"}] gives
                // [a, b], and empty entries are skipped.
                String url = item != null ? item.optString("url", null) : urls.optString(i, null);
                if (!TextUtils.isEmpty(url)) {
                    info.mUrlList.add(url);
                }
            }
            if (!info.mUrlList.isEmpty()) {
                info.mImageInfoUrl = info.mUrlList.get(0);
            }
        }
        // Null only when there is neither a uri nor any url.
        if (TextUtils.isEmpty(info.mUri) && info.mUrlList.isEmpty()) {
            return null;
        }
        return info;
    }

    public static ImageInfo fromJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Read as a small image; both kinds read the same fields.
            return fromJson(new JSONObject(json), false);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The url to load: the local copy when asked for and present, else the first url. */
    public static String getUrlFromImageInfo(ImageInfo info, boolean preferLocal) {
        if (info == null) {
            return null;
        }
        if (preferLocal && !TextUtils.isEmpty(info.mLocalUri)) {
            return info.mLocalUri;
        }
        if (!TextUtils.isEmpty(info.mImageInfoUrl)) {
            return info.mImageInfoUrl;
        }
        // Reached only when the url to show is empty.
        return info.mUrlList.isEmpty() ? info.mUri : info.mUrlList.get(0);
    }

    private static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the key is 32 characters; the
                // byte -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the uri itself is the key.
            return s;
        }
    }

    /**
     * Read in writeToParcel's order; mIsExpanded starts false.
     */
    protected ImageInfo(Parcel in) {
        mUri = in.readString();
        mKey = in.readString();
        mImageInfoUrl = in.readString();
        // Fills the list made by the field initializer, so the list is never null here.
        in.readStringList(mUrlList);
        mLocalUri = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUri);
        dest.writeString(mKey);
        dest.writeString(mImageInfoUrl);
        dest.writeStringList(mUrlList);
        dest.writeString(mLocalUri);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}

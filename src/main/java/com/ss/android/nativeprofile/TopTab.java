/*
 * Describes one profile tab as Gson maps it from JSON: an id, whether it is the default tab, a
 * display name and a URL. Each string starts empty and the flag starts false, so keys missing from
 * the JSON leave those values. It is only Java-serializable, not parcelable.
 */
package com.ss.android.nativeprofile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopTab implements Serializable {

    @SerializedName("id")
    private String mId = "";

    @SerializedName("is_default")
    private boolean mIsDefault = false;

    @SerializedName("show_name")
    private String mShowName = "";

    @SerializedName("url")
    private String mUrl = "";


    public TopTab() {
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public boolean getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    public String getShowName() {
        return mShowName;
    }

    public void setShowName(String showName) {
        mShowName = showName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * The prefix comes from getClass(), so it reads "class" followed by the fully qualified name,
     * then each field.
     */
    @Override
    public String toString() {
        return this.getClass() + " : [ mId = " + mId +
                ",mIsDefault = " + mIsDefault + ",mShowName = " + mShowName +
                ",mUrl = " + mUrl + "]";
    }
}

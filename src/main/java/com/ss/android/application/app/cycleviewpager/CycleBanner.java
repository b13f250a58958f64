package com.ss.android.application.app.cycleviewpager;

import com.google.gson.annotations.SerializedName;

/** One banner of the dashboard's pager: its picture and the page a tap opens. */
public class CycleBanner {
    /**
     * Gson leaves either field null when its key is absent.
     */
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("direct_url")
    public String directUrl;
}

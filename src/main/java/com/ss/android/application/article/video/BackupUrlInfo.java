/*
 * Holds one entry that Gson parses from the JSON keys url, id and type; the class has no behavior
 * of its own.
 */
package com.ss.android.application.article.video;

import com.google.gson.annotations.SerializedName;

public class BackupUrlInfo {

    @SerializedName("url")
    public String mBackUrl;

    @SerializedName("id")
    public String mVid;

    @SerializedName("type")
    public int mDegradeType;
}

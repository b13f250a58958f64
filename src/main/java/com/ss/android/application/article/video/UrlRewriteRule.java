/*
 * Gson fills this holder from a JSON object whose pattern string is paired with a list of integer
 * operations.
 */
package com.ss.android.application.article.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UrlRewriteRule {

    @SerializedName("pattern")
    public String mPattern;

    @SerializedName("operations")
    public List<Integer> mOperationList;
}

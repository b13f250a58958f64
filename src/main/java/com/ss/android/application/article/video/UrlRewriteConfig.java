/*
 * Gson maps a JSON object with url, header and rules keys into this holder, with the rules held as
 * a list of UrlRewriteRule entries.
 */
package com.ss.android.application.article.video;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UrlRewriteConfig {

    @SerializedName("url")
    public String mUrl;

    @SerializedName("header")
    public Map<String, String> mHeaderMap;

    @SerializedName("rules")
    public List<UrlRewriteRule> mRules;
}

/*
 * Gson body for a city search; it sends the query under the keyword key.
 */
package com.ss.android.application.article.local;

import com.google.gson.annotations.SerializedName;

public class SearchRequest {

    @SerializedName("keyword")
    private String query;

    public SearchRequest(String query) {
        this.query = query;
    }
}

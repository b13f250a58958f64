/*
 * Gson shape of a city search reply; cities stays an empty list when items is absent.
 */
package com.ss.android.application.article.local;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResult {
    @SerializedName("keyword")
    public String keyWord;

    @SerializedName("items")
    public ArrayList<City> cities = new ArrayList<>();
}

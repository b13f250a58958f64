/*
 * Gson target for the city-list data: the city, state and top lists. Any list missing from the
 * response stays null, and showCityList checks for that before use.
 */
package com.ss.android.application.article.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityListData {
    @Expose
    @SerializedName("city")
    public List<City> mCities;
    @Expose
    @SerializedName("state")
    public List<City> mStates;
    @Expose
    @SerializedName("top")
    public List<City> mTopCities;
}

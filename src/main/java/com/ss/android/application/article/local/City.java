/*
 * Gson model of one selectable place. The exposed fields map the channel_* keys. cityType has no
 * Expose annotation, so the picker's Expose-only Gson leaves it null until showCityList sets it.
 * listName also serves as the index title.
 */
package com.ss.android.application.article.local;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.article.local.indexableview.IndexableEntity;

public class City implements IndexableEntity {

    @Expose
    @SerializedName("channel_id")
    public int id;

    @Expose
    @SerializedName("channel_name")
    public String name;

    @Expose
    @SerializedName("channel_list_name")
    public String listName;

    @Expose
    @SerializedName("channel_parameter")
    public String parameter;

    public String cityType;

    @Override
    public String getIndexTitle() {
        return listName;
    }

    @Override
    public void setIndexTitle(String title) {
        listName = title;
    }
}

/*
 * Gson-mapped models for subscription responses: category groups that hold categories of sources,
 * pages of sources with a cursor, and pages of profiles. SerializedName ties each field to its
 * JSON key, so a Java field can be renamed without affecting parsing, while changing a key string
 * changes which JSON value fills the field.
 */
package com.ss.android.application.article.subscribe;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.nativeprofile.ProfileInfoModel;

import java.util.ArrayList;
import java.util.List;

public class SubscribeData
{

    public static class CategoryGroup
    {
        /**
         * Returns the parsed list itself, so a caller's changes affect this object; it is null
         * when the key was absent from the JSON.
         */
        public ArrayList<SubscribeData.SourceCategory> getCategories()
        {
            return category;
        }

        public String getTitle()
        {
            return title;
        }

        @SerializedName("category")
        private ArrayList<SubscribeData.SourceCategory> category;
        @SerializedName("title")
        private String title;
    }

    public static class SourceCategory
    {
        public boolean isHasMore()
        {
            return hasMore;
        }

        public long getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public ArrayList<SourceSubscription> getSources()
        {
            return source;
        }

        @SerializedName("has_more")
        private boolean hasMore;
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("source")
        private ArrayList<SourceSubscription> source;
    }

    public class CategoryResponse
    {
        @SerializedName("collapse")
        public List<SubscribeData.CategoryGroup> collapse;
        @SerializedName("top")
        public List<SubscribeData.SourceCategory> top;
    }

    public class SourceResponse
    {
        @SerializedName("has_more")
        public boolean has_more;
        @SerializedName("next_cursor")
        public int next_cursor;
        @SerializedName("source")
        public List<SourceSubscription> source;
    }

    public class ProfileResponse
    {
        @SerializedName("cursor")
        public long cursor;
        /**
         * Expose only matters when the Gson instance is built to exclude fields without it; in
         * that case data is the only field of this class that gets read.
         */
        @Expose
        @SerializedName("data")
        public List<ProfileInfoModel> data;
        /**
         * Boxed, so it is null when has_more is missing, unlike the primitive has_more in
         * SourceResponse, which defaults to false.
         */
        @SerializedName("has_more")
        public Boolean hasMore;
    }

}

/*
 * Holds the category tab configuration that Gson fills from JSON: the default tab, the list of tab
 * keys, and one CategorySection per tab kind. Each section holds a bar style and an ordered list
 * of CategoryItem entries. A field stays null when its key is missing from the JSON.
 */
package com.ss.android.application.article.category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryConfig {
    @SerializedName("default_tab")
    public String defaultTab;

    @SerializedName("tabs")
    public ArrayList<String> tabs;

    @SerializedName("general")
    public CategorySection general;

    @SerializedName("local")
    public CategorySection local;

    @SerializedName("video")
    public CategorySection video;

    @SerializedName("gif")
    public CategorySection gif;

    /**
     * The JSON key is photo but the field is photos, and coupon maps to coupons in the same way,
     * so code must use the field names.
     */
    @SerializedName("photo")
    public CategorySection photos;

    @SerializedName("funny")
    public CategorySection funny;

    @SerializedName("discovery")
    public CategorySection discovery;

    @SerializedName("stories")
    public CategorySection stories;

    @SerializedName("subscribe")
    public CategorySection subscribe;

    @SerializedName("coupon")
    public CategorySection coupons;

    /**
     * A bar style and the categories of one tab kind, in the order they appear in the JSON.
     */
    public static class CategorySection {
        @SerializedName("bar_style")
        public int barStyle;

        @SerializedName("category_list")
        public ArrayList<CategoryItem> categoryList;
    }
}

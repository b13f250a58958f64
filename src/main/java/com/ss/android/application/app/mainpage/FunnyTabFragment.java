/*
 * Configures a main-page tab for category type 6, with cache item 6 as its default item and "71"
 * as its default id. getCategoryMap keeps the type-6 items flagged default_add, keyed by category
 * string in the cache's iteration order. If none are flagged, it falls back to one "71" entry
 * holding item 6, so the map always has an entry.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.category.CategoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class FunnyTabFragment extends MainPageFragment {

    @Override
    protected CategoryItem getDefaultCategoryItem() {
        return mCategoryManager.categoryCache.getItemById(6);
    }

    @Override
    public String getDefaultCategoryId() {
        return "71";
    }

    @Override
    protected Map<String, CategoryItem> getCategoryMap() {
        Map<String, CategoryItem> map = new LinkedHashMap<>();
        // If two items share a category string, the later item replaces the value, but
        // LinkedHashMap keeps the key where it was first inserted.
        for (CategoryItem item : mCategoryManager.categoryCache.getItemsByType(6).values()) {
            if (item.default_add) {
                map.put(item.category, item);
            }
        }
        if (map.isEmpty()) {
            map.put("71", mCategoryManager.categoryCache.getItemById(6));
        }

        return map;
    }

    @Override
    public int getCategoryType() {
        return 6;
    }

    @Override
    public String getDefaultCategory() {
        return "funny";
    }

    @Override
    public String getSourceTabName() {
        return "Funny";
    }
}

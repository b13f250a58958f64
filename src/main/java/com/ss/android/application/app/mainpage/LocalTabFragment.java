/*
 * Configures a main-page tab for category type 5, with cache item 5 as its default item and "222"
 * as its default id. getCategoryMap keeps the type-5 items flagged default_add, keyed by category
 * string in the cache's iteration order. Otherwise it falls back to a single "222" entry holding
 * item 5, so callers never get an empty map.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.category.CategoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalTabFragment extends MainPageFragment {

    @Override
    protected CategoryItem getDefaultCategoryItem() {
        return mCategoryManager.categoryCache.getItemById(5);
    }

    @Override
    protected Map<String, CategoryItem> getCategoryMap() {
        Map<String, CategoryItem> map = new LinkedHashMap<>();
        for (CategoryItem item : mCategoryManager.categoryCache.getItemsByType(5).values()) {
            // Unflagged items are skipped, and a repeated category string keeps its first position
            // but takes the later item.
            if (item.default_add) {
                map.put(item.category, item);
            }
        }
        if (map.isEmpty()) {
            map.put("222", mCategoryManager.categoryCache.getItemById(5));
        }

        return map;
    }

    @Override
    public int getCategoryType() {
        return 5;
    }

    @Override
    public String getDefaultCategory() {
        return "local";
    }

    @Override
    public String getDefaultCategoryId() {
        return "222";
    }

    @Override
    public String getSourceTabName() {
        return "Local";
    }
}

/*
 * Configures a main-page tab for category type 4, with cache item 4 as its default item and "52"
 * as its default id. getCategoryMap collects the type-4 items flagged default_add, keyed by
 * category string in the cache's iteration order. When none qualify, the map falls back to a
 * single "52" entry holding item 4.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.category.CategoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class GifTabFragment extends MainPageFragment {

    @Override
    protected CategoryItem getDefaultCategoryItem() {
        return mCategoryManager.categoryCache.getItemById(4);
    }

    @Override
    protected Map<String, CategoryItem> getCategoryMap() {
        Map<String, CategoryItem> map = new LinkedHashMap<>();
        for (CategoryItem item : mCategoryManager.categoryCache.getItemsByType(4).values()) {
            if (item.default_add) {
                map.put(item.category, item);
            }
        }
        // Example: three type-4 items, all with default_add false, leave the map empty, so the
        // result is just "52" mapped to item 4.
        if (map.isEmpty()) {
            map.put("52", mCategoryManager.categoryCache.getItemById(4));
        }

        return map;
    }

    @Override
    public int getCategoryType() {
        return 4;
    }


    @Override
    public String getDefaultCategory() {
        return "gif";
    }

    @Override
    public String getDefaultCategoryId() {
        return "52";
    }


    @Override
    public String getSourceTabName() {
        return "Gif";
    }

}

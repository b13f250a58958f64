/*
 * Main page tab for category type 10. Its default item is the cached item with id 10. The tab
 * shows only the type 10 items marked default_add. If none are marked, it falls back to that
 * default item under key "401".
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.category.CategoryItem;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryFragment extends MainPageFragment {
    @Override
    protected CategoryItem getDefaultCategoryItem() {

        return mCategoryManager.categoryCache.getItemById(10);
    }

    @Override
    protected Map<String, CategoryItem> getCategoryMap() {
        Collection<CategoryItem> temp = mCategoryManager.categoryCache.getItemsByType(10).values();

        // LinkedHashMap keeps the order in which items come from the cache, so the tab order
        // follows that iteration.
        Map<String, CategoryItem> result = new LinkedHashMap<>();

        for (CategoryItem item : temp) {
            if (item.default_add) {
                result.put(item.category, item);
            }
        }

        // The fallback keeps the returned map from being empty; the key "401" matches
        // getDefaultCategoryId.
        if (result.isEmpty()) {
            result.put("401", mCategoryManager.categoryCache.getItemById(10));
        }

        return result;
    }

    @Override
    public int getCategoryType() {
        return 10;
    }

    @Override
    public String getDefaultCategoryId() {
        return "401";
    }

    @Override
    public String getSourceTabName() {
        return "Discovery";
    }

    @Override
    public String getDefaultCategory() {
        return "discovery";
    }
}

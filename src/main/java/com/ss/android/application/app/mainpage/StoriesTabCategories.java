/*
 * Supplies the stories tab's categories: type 7, default id "350", default name "stories" and
 * source tab name "Stories". getCategoryMap keeps cached type-7 items marked default_add, keyed by
 * category in cache order.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.category.CategoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class StoriesTabCategories extends MainPageFragment {
  @Override
  protected Map<String, CategoryItem> getCategoryMap() {
    Map<String, CategoryItem> result = new LinkedHashMap<>();
    for (CategoryItem item : mCategoryManager.categoryCache.getItemsByType(7).values()) {
      if (item.default_add) {
        result.put(item.category, item);
      }
    }
    // With no marked item the map holds one entry, "350" mapped to the item with id 7, so the tab
    // is never empty.
    if (result.isEmpty()) {
      result.put("350", mCategoryManager.categoryCache.getItemById(7));
    }
    return result;
  }

  @Override
  public String getDefaultCategory() {
    return "stories";
  }

  @Override
  public String getDefaultCategoryId() {
    return "350";
  }

  @Override
  public int getCategoryType() {
    return 7;
  }

  @Override
  public String getSourceTabName() {
    return "Stories";
  }

  @Override
  protected CategoryItem getDefaultCategoryItem() {
    return mCategoryManager.categoryCache.getItemById(7);
  }
}

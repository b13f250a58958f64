/*
 * Supplies the photo tab's categories to MainPageFragment: category type 11, default id "487" and
 * name "photo". getCategoryMap keeps cached type-11 items marked default_add, keyed by category in
 * the order the cache returns them. A later item with the same category replaces the earlier value
 * but keeps its position.
 */
package com.ss.android.application.app.mainpage;

import com.ss.android.application.article.category.CategoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhotoTabCategories extends MainPageFragment {
  @Override
  protected Map<String, CategoryItem> getCategoryMap() {
    Map<String, CategoryItem> result = new LinkedHashMap<>();
    for (CategoryItem item : mCategoryManager.categoryCache.getItemsByType(11).values()) {
      if (item.default_add) {
        result.put(item.category, item);
      }
    }
    // When none are marked, the tab's default item is used under the default id so the tab is
    // never empty.
    if (result.isEmpty()) {
      result.put("487", getDefaultCategoryItem());
    }
    return result;
  }

  @Override
  public String getDefaultCategory() {
    return "photo";
  }

  @Override
  public String getDefaultCategoryId() {
    return "487";
  }

  @Override
  public int getCategoryType() {
    return 11;
  }

  @Override
  public String getSourceTabName() {
    return "photo";
  }

  @Override
  protected CategoryItem getDefaultCategoryItem() {
    // The default item is looked up by id 11, the same number as the category type.
    return mCategoryManager.categoryCache.getItemById(11);
  }
}

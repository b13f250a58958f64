package com.ss.android.application.app.mainpage.category;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.application.app.mainpage.MainPageFragment;
import com.ss.android.application.app.search.SearchActivityHolder;
import com.ss.android.application.article.category.CategoryExpandActivity;
import com.ss.android.application.article.category.CategoryItem;

/**
 * Opens the screens the category strip of a feed tab leads to: the category editor and search.
 */
public final class CategoryNavigator {
    /** The request code MainPageFragment.onActivityResult expects back from the category editor. */
    public static final int REQUEST_CATEGORY_EXPAND = 110;

    private CategoryNavigator() {
    }

    /** Opens the category editor on the page's tab, starting from the given category. */
    public static void openCategoryExpand(MainPageFragment page, CategoryItem item) {
        Activity activity = page.getActivity();
        // When the fragment is not attached, getActivity is null and nothing opens.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CategoryExpandActivity.class);
        intent.putExtra("bundle_tab_id", page.getCategoryType());
        // Without an item, the editor gets only the tab id.
        if (item != null) {
            intent.putExtra("bundle_source", item.category);
            intent.putExtra("category_current_item", item);
        }
        // Started from the fragment, not the activity, so the result comes back to the fragment's
        // onActivityResult under this code.
        page.startActivityForResult(intent, REQUEST_CATEGORY_EXPAND);
    }

    /** Opens search from the page's current category; does nothing until the search screen is set. */
    public static void openSearch(MainPageFragment page) {
        Activity activity = page.getActivity();
        // activityClass is set at run time elsewhere; until then search stays closed.
        if (activity == null || SearchActivityHolder.activityClass == null) {
            return;
        }
        Intent intent = new Intent(activity, SearchActivityHolder.activityClass);
        intent.putExtra("category", page.getCurrentCategory());
        // Started from the activity, because no result is expected.
        activity.startActivity(intent);
    }
}

package com.ss.android.application.app.bus;

import com.ss.android.application.article.category.CategoryItem;

/** The city the user picked; the home feed shows its local category. */
public class CitySelectEvent {
    public final CategoryItem item;

    /**
     * The item is kept as given, not copied.
     */
    public CitySelectEvent(CategoryItem item) {
        this.item = item;
    }
}

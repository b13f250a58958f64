/*
 * Callback that receives the chosen category item and its index in the shown list.
 */
package com.ss.android.application.article.category;

public interface CategorySelectListener {
    void onSelected(CategoryItem item, int position);
}

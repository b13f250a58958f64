/*
 * Adds a row of sub-category tabs as a header of the article list and relays tab picks.
 * requestSubCategories stores the item and asks the article adapter for a header of view type 106,
 * passing this as the callback. onViewBound then sets up a horizontal list with a
 * SubCategoryAdapter and fills it from the stored item. A tab pick scrolls the row to that tab and
 * is forwarded to the listener given at construction.
 */
package com.ss.android.application.article.category;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.article.category.view.SubCategoryTabView;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.holder2.OnViewBoundListener;

public class SubCategoryPresenter implements CategorySelectListener, OnViewBoundListener {
    private final static int SUB_CATEGORY_VIEW_TPYE = 106;

    private Context context;
    private SubCategoryTabView view;
    private RecyclerView recyclerView;
    private SubCategoryAdapter subCategoryAdapter;
    private ArticleListAdapter articleAdapter;
    private CategorySelectListener selectListener;
    /**
     * Set by the first request for an item with sub-categories. Nothing in this class clears it,
     * so later requests are ignored.
     */
    private volatile boolean loadRequested;
    private CategoryItem pendingItem;

    public SubCategoryPresenter(Context context, ArticleListAdapter adapter, CategorySelectListener listener) {
        this.context = context;
        articleAdapter = adapter;
        selectListener = listener;
    }

    private boolean hasSubCategories(CategoryItem item) {
        return item != null && item.subCategoryList != null && item.subCategoryList.size() != 0;
    }

    public void requestSubCategories(CategoryItem item) {
        if (!hasSubCategories(item)) {
            return ;
        }
        if (!loadRequested) {
            loadRequested = true;
            pendingItem = item;
            boolean showDivider = true;
            articleAdapter.addHeaderWithCallback(SUB_CATEGORY_VIEW_TPYE, showDivider, this);
        }
    }

    @Override
    public void onSelected(CategoryItem item, int pos) {
        // Keeps the picked tab in view before the outer listener is told.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(pos);
        }

        if (selectListener != null) {
            selectListener.onSelected(item, pos);
        }
    }

    @Override
    public void onViewBound(View v) {
        // The bound view must be a SubCategoryTabView. A new layout manager and adapter are built
        // on each binding.
        view = (SubCategoryTabView) v;
        int start = 0;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        subCategoryAdapter = new SubCategoryAdapter(context, this);
        recyclerView = view.getSubCategoryRecycleView();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFadingEdgeLength(0);
        recyclerView.setHorizontalFadingEdgeEnabled(false);
        recyclerView.setAdapter(subCategoryAdapter);

        // Uses the remembered position when it is zero or more, else 0. For example,
        // mSubCategoryPos -1 selects and scrolls to the first tab. Without a pending item that has
        // sub-categories, the row stays empty.
        if (hasSubCategories(pendingItem)) {
            if (pendingItem.mSubCategoryPos >= 0) {
                start = pendingItem.mSubCategoryPos;
            }
            subCategoryAdapter.setItems(pendingItem.subCategoryList, start);
            recyclerView.scrollToPosition(start);
        }
    }

    public interface SubCategoryListener {
        void onSubCategoryPicked(CategoryItem item, int pos);
        void onSubCategoryChanged(CategoryItem item, int pos);
    }
}

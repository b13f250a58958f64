package com.ss.android.application.article.category.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The feed's header row of sub-categories: a horizontal list that SubCategoryPresenter fills when
 * the row is bound.
 */
public class SubCategoryTabView extends FrameLayout {
    private final RecyclerView recyclerView;

    public SubCategoryTabView(Context context) {
        super(context);
        // RecyclerView params, since this row sits in the feed's RecyclerView: full width, and as
        // tall as its list.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView getSubCategoryRecycleView() {
        return recyclerView;
    }
}

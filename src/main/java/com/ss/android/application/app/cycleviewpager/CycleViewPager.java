package com.ss.android.application.app.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** The banner pager of the dashboard, its pictures loaded by Glide. */
public class CycleViewPager extends BaseCycleViewPager {
    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindImage(ImageView view, CycleBanner banner) {
        // Glide.with on the view's context ties the load to that screen's lifecycle.
        Glide.with(view.getContext()).load(banner.imageUrl).into(view);
    }
}

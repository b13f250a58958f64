/*
 * A relative layout that, whenever its pressed state is dispatched to children, also copies that
 * state onto every non-null view held in its pressableViews set.
 */
package com.ss.android.application.article.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.article.common.impression.ImpressionRelativeLayout;

import java.util.HashSet;

/**
 * 外层设置为pressed时，把相应的内部View也设置为pressed状态
 */

public class FeedRootGroup extends ImpressionRelativeLayout {
    private HashSet<View> pressableViews = new HashSet<>();

    public FeedRootGroup(Context context) {
        super(context);
    }

    public FeedRootGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedRootGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Runs the normal child dispatch first, then pushes the same flag to the views in the set,
        // which can be any views, not only direct children.
        super.dispatchSetPressed(pressed);

        for (View view : pressableViews) {
            if (view != null) {
                view.setPressed(pressed);
            }
        }
    }
}

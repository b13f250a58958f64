/*
 * A full-size overlay for a detail page, inflated from new_detail_delete on a C0_test background,
 * shown and hidden only by changing its visibility. initBackButton also makes it visible and makes
 * the back button inside the layout finish the host Activity. The overlay takes every touch, so
 * views under it never react while it is shown.
 */
package com.ss.android.application.article.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.uilib.util.ViewUtils;

public class DeleteView extends FrameLayout {

    private View mBackButton;
    private View mContentView;
    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // With this as the root, inflate attaches the layout and returns this view, so
        // mContentView is the DeleteView itself and findViewById searches the inflated children.
        mContentView = inflate(getContext(), R.layout.new_detail_delete, this);
        setBackgroundColor(getResources().getColor(R.color.C0_test));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void initBackButton() {
        setVisibility(VISIBLE);
        mBackButton = mContentView.findViewById(R.id.back_in_delete);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only closes the screen when the view's context is an Activity; with
                // any other context it does nothing.
                if(getContext() instanceof Activity){
                    ((Activity) getContext()).finish();
                }
            }
        });
        ViewUtils.setVisibilitySafely(mBackButton, View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true claims the whole gesture, including ACTION_DOWN, whatever the base class
        // decided.
        return true;
    }
}

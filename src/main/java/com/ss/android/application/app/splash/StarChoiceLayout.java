/*
 * A RelativeLayout that keeps a size, an item list and an item-click listener, each replaced
 * through its own setter.
 */
package com.ss.android.application.app.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class StarChoiceLayout extends RelativeLayout {
    private final int defaultSize = 940;
    /**
     * Starts at defaultSize, 940, until setSize is called.
     */
    private int size = defaultSize;
    private List<Object> items = new ArrayList<>();
    private List<Object> extraItems = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    /**
     * Reports the clicked view, its position and a name.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position, String name);
    }

    public StarChoiceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Keeps the caller's list itself rather than a copy, replacing the initial empty list; a null
     * argument is stored as is.
     */
    public void setData(List<Object> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

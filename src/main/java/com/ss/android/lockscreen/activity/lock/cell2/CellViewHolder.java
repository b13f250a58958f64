/*
 * Defines a view holder for items of type T: createView builds the view under a parent, getView
 * returns it, setActionListener attaches a cell listener, and bind fills the view with one item
 * and its position.
 */
package com.ss.android.lockscreen.activity.lock.cell2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.lockscreen.activity.lock.CellPagerAdapter;

public interface CellViewHolder<T> {
    View getView();

    View createView(LayoutInflater inflater, ViewGroup parent,Context context);

    void setActionListener(CellPagerAdapter.CellListener listener);

    void bind(T data, int position);
}

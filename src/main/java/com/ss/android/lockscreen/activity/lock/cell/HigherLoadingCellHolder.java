/*
 * Shows a placeholder loading page in the taller pager style: createView inflates
 * lockscreen_cell_loading_higher and keeps its mask view, and the holder binds no data.
 */
package com.ss.android.lockscreen.activity.lock.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.CellPagerAdapter;
import com.ss.android.lockscreen.activity.lock.cell2.CellViewHolder;

public class HigherLoadingCellHolder implements CellViewHolder<Object> {
    //cell的遮罩
    public View maskView;
    private View rootView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, android.content.Context context) {
        rootView = inflater.inflate(R.layout.lockscreen_cell_loading_higher, container, false);
        maskView = rootView.findViewById(R.id.mask);
        return rootView;
    }

    /**
     * Nothing to fill: the inflated layout is shown unchanged, and data and position are ignored.
     */
    @Override
    public void bind(Object data, int position) {

    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * No-op, since the page installs no click handlers.
     */
    @Override
    public void setActionListener(CellPagerAdapter.CellListener listener) {

    }
}

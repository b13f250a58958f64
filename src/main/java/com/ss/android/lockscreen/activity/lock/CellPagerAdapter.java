/*
 * Pager adapter for the lock screen that turns each feed cell into a page, plus one trailing
 * loading page. The view type of a position picks a holder class from cellClasses. Which classes
 * are used depends on the close-card layout setting. Holders are recycled through one stack per
 * view type: instantiateItem pops or creates a holder and binds data to it, and destroyItem pushes
 * it back. changedFrom works with getItemPosition so that, after a partial change, only pages from
 * a given index onward are rebuilt.
 */
package com.ss.android.lockscreen.activity.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.cell.ArticleCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.HigherArticleCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.HigherLoadingCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.HigherVideoCellHolder;
import com.ss.android.lockscreen.activity.lock.cell.LoadingCellHolder;
import com.ss.android.lockscreen.activity.lock.cell2.CellViewHolder;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.settings.LockScreenSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CellPagerAdapter extends PagerAdapter {

    public interface DataListener {
        void onDataChanged();
    }

    public interface CellListener {
        void onCellClick(View cellView, ScreenCell cell);
        void onCellDislike(View cellView, ScreenCell cell);
    }

    private CellListener cellListener;
    DataListener dataListener = null;

    private Context context;

    private List<ScreenCell> cells;
    private LayoutInflater inflater;

    private List<Class<? extends CellViewHolder>> cellClasses;
    /**
     * Indexed by view type and filled lazily. It is sized to cellClasses, so it has two entries in
     * the normal layout and three in style 2.
     */
    private Stack<CellViewHolder>[] stackPools;

    /**
     * While true, getCount adds one loading page after the last cell.
     */
    private boolean hasMore = true;
    /**
     * Pages whose stored position is below this index keep their views when the data changes.
     * Pages at or after it are rebuilt.
     */
    private int changedFrom = 0;

    CellPagerAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        cellClasses = new ArrayList<>();
        // The list index is the view type used by getCellType: 0 article, 1 loading, 2 video. Type
        // 2 exists only in layout style 2; elsewhere a video cell shows as an article.
        if (LockScreenSettings.getAppSettings().getCloseCardType() != 2) {
            cellClasses.add(0, ArticleCellHolder.class);
            cellClasses.add(1, LoadingCellHolder.class);
        } else {
            cellClasses.add(0, HigherArticleCellHolder.class);
            cellClasses.add(1, HigherLoadingCellHolder.class);
            cellClasses.add(2, HigherVideoCellHolder.class);
        }
        this.context = context;
        this.stackPools = new Stack[cellClasses.size()];
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * The new cells are added after the current ones. Existing pages before the first new index
     * stay in place: with 5 cells and 3 added, changedFrom becomes 5.
     */
    void appendCells(List<ScreenCell> newCells, boolean hasMore) {
        this.hasMore = hasMore;

        if (cells == null) {
            cells = new ArrayList<>();
        }
        cells.addAll(newCells);

        markChangedFrom(cells.size() - newCells.size());
        if (dataListener != null) {
            dataListener.onDataChanged();
        }
    }

    ScreenCell getCell(int position) {
        if (cells == null || position < 0 || position >= cells.size()) {
            return null;
        }
        return cells.get(position);
    }

    @Override
    public int getCount() {
        // With no cells, there is always one page, which shows as loading. With 3 cells and
        // hasMore true, there are 4 pages.
        if (cells == null || cells.size() == 0) {
            return 1;
        } else {
            return cells.size() + (hasMore ? 1 : 0);
        }
    }

    int getCellCount() {
        return cells == null? 0 : cells.size();
    }

    //返回cell的位置,，不存在返回-1
    int removeCell(ScreenCell cell) {
        // Compares by identity, and when a cell appears more than once the last index wins. Pages
        // from the removed index onward are rebuilt.
        int pos = -1;
        if (cell != null && cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                if (cells.get(i) == cell) {
                    pos = i;
                }
            }

            if (pos != -1) {
                cells.remove(pos);
                markChangedFrom(pos);
            }
        }
        return pos;
    }

    /**
     * Searches by identity without changing anything, and returns the last matching index or -1.
     */
    int indexOfCell(ScreenCell cell){
        int pos = -1;
        if (cell != null && cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                if (cells.get(i) == cell) {
                    pos = i;
                }
            }
        }
        return pos;
    }


    @Override
    public void notifyDataSetChanged() {
        // A full notify resets changedFrom to 0, so every page is rebuilt.
        changedFrom = 0;
        super.notifyDataSetChanged();
    }

    private void markChangedFrom(int position) {
        changedFrom = position;
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        if (o instanceof CellViewHolder) {
            return ((CellViewHolder) o).getView() == view;
        }
        return false;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof CellViewHolder) {
            // -2 is the value of POSITION_NONE, so a page is rebuilt unless its tagged position is
            // below changedFrom.
            int position = -2;

            Object tag = ((CellViewHolder) object).getView().getTag(R.id.lockscreen_cell_position);
            if (tag instanceof Integer) {
                int pos = (int) tag;
                if (pos < changedFrom) {
                    position = POSITION_UNCHANGED;
                }
            }
            return position;
        }

        return POSITION_NONE;
    }

    private int getCellType(int position) {
        // The page after the cells is the loading page; getCount adds it only while more may come.
        if (position == getCellCount()) {
            return 1; //Loading
        }

        // A LittleVideo cell gets the video holder only when three holder classes exist, that is
        // in style 2. Otherwise it shows as an article.
        if (cells != null && position < cells.size() && cells.get(position) != null) {
            ScreenCell.Type cellType = cells.get(position).type;

            if (cellType == ScreenCell.Type.LittleVideo) {
                return cellClasses.size() > 2 ? 2 : 0;
            }

            if (cellType == ScreenCell.Type.Feed) {
                return 0;
            }
        }

        // A cell of any other type, a null cell or an out-of-range position falls back to the
        // loading holder, which is bound with null data.
        return 1; // default : loading
    }

    /**
     * Article and video pages are bound to their cell. Loading pages get null.
     */
    private Object getCellData(int position) {
        int type = getCellType(position);

        switch (type) {
            case 0: { // feed
                return cells.get(position);
            }

            case 2: { //video small
                return cells.get(position);
            }

            case 1: //loading
            default: {
                return null;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int type = getCellType(position);

        Class<? extends CellViewHolder> clazz = cellClasses.get(type);
        if (clazz == null) {
            return null;
        }

        // recycled holders, one pool per view type
        Stack<CellViewHolder> pool = stackPools[type];
        if (pool == null) {
            pool = new Stack<>();
            stackPools[type] = pool;
        }

        CellViewHolder item;
        // A new holder stores itself and its view type as view tags. destroyItem reads that type
        // tag to choose the pool it returns to.
        if (pool.isEmpty()) {
            try {
                item = clazz.newInstance();
            } catch (Exception e) {
                return null;
            }

            View itemView = item.createView(inflater, container, context);
            itemView.setTag(item);
            itemView.setTag(R.id.lockscreen_cell_view_type, type);
        } else {
            item = pool.pop();
        }

        // Updated on every bind, including reuse, so that getItemPosition compares against the
        // page's current position.
        item.getView().setTag(R.id.lockscreen_cell_position, position);

        item.setActionListener(cellListener);
        // A reused holder is bound again with the data for its new position, so any view state
        // left from its last page is overwritten here.
        item.bind(getCellData(position), position);
        container.addView(item.getView());

        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof CellViewHolder) {
            CellViewHolder holder = (CellViewHolder) object;
            // A holder without a type tag is not pooled, but its view is still removed from the
            // container.
            Object typeObj = holder.getView().getTag(R.id.lockscreen_cell_view_type);
            if (typeObj instanceof Integer) {
                int type = (int) typeObj;
                Stack<CellViewHolder> pool = stackPools[type];
                if (pool == null) {
                    pool = new Stack<>();
                    stackPools[type] = pool;
                }

                pool.push(holder);
            }

            container.removeView(holder.getView());
        }
    }

    void setCellListener(CellListener cellListener) {
        this.cellListener = cellListener;
    }
}

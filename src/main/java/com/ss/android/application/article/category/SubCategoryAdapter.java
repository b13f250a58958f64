/*
 * Shows sub-category names as a row of tabs with one selected. setItems replaces the list and the
 * selection. Binding colors the selected tab and tags each name view with its position. The shared
 * click listener reads that tag, moves the selection, redraws all rows and reports the pick to the
 * CategorySelectListener.
 */
package com.ss.android.application.article.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryViewHolder> {
    private Context context;
    private CategorySelectListener listener;
    private List<CategoryItem> items = new ArrayList<>();
    /**
     * Index of the highlighted tab. A value outside the list highlights no tab.
     */
    private int selectedPosition;

    SubCategoryAdapter(Context context, CategorySelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies the given list into the adapter's own, so later changes to the caller's list do not
     * show. A null list throws in addAll.
     */
    public void setItems(List<CategoryItem> items, int pos) {
        this.items.clear();
        this.items.addAll(items);
        this.selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sub_category_tab, parent, false);
        return new SubCategoryViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        if (items == null)
            return;
        CategoryItem categoryItem = items.get(position);
        if (categoryItem == null)
            return;

        holder.nameView.setText(categoryItem.getName());
        if (selectedPosition == position) {
            holder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.c1));
            holder.nameView.setSelected(true);
        } else {
            holder.nameView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.c3));
            holder.nameView.setSelected(false);
        }
        // The tag carries the position to the click listener, which is the same object for every
        // holder.
        holder.nameView.setTag(R.id.sub_category_position, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the position stored at bind time. Positions outside the current list are
            // ignored.
            int position = (int) v.getTag(R.id.sub_category_position);
            if (position < 0 || position >= items.size()) {
                return;
            }
            selectedPosition = position;
            // A full refresh, so both the previously selected tab and the new one redraw.
            notifyDataSetChanged();

            if (listener != null) {
                listener.onSelected(items.get(position), position);
            }
        }
    };
}

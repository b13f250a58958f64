/*
 * Holds the name view of one sub-category tab and attaches the adapter's shared click listener to
 * it once, when the holder is created.
 */
package com.ss.android.application.article.category;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;

public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;

    SubCategoryViewHolder(View view, View.OnClickListener listener) {
        super(view);

        nameView = view.findViewById(R.id.sub_category_name);
        nameView.setOnClickListener(listener);
    }
}

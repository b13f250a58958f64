/*
 * Adds horizontal gaps to action cells: edgeSpacing before the first and after the last cell, and
 * spacing after every other cell.
 */
package com.ss.android.detailaction

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * recycler view 横向padding
 */
class SpacingDecoration(private val spacing: Int, private val edgeSpacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val param = view.tag
        // Cells not yet bound carry no holder tag and get no offsets.
        if (param !is DetailActionAdapter.ItemViewHolder && param !is DetailActionAdapter.MoreViewHolder) {
            return
        }

        val holder = param as RecyclerView.ViewHolder

        val position = holder.position

        if (position == 0) {
            outRect.left = edgeSpacing
        }

        // With three items, positions 0 and 1 get spacing on the right and position 2 gets
        // edgeSpacing; a single item gets edgeSpacing on both sides.
        if (position != state.itemCount - 1) {
            outRect.right = spacing
        } else {
            outRect.right = edgeSpacing
        }
    }
}

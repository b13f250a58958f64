/*
 * Lays out the share dialog's action groups as a vertical list whose rows are each a horizontal
 * list of actions. The outer adapter makes one row per entry of actionGroups, and each bind gives
 * that row a new horizontal layout manager and, for a non-empty group, a new ActionColumnAdapter
 * wired to the dialog's listener. BottomDividerDecoration draws separators between the rows, and
 * getLayoutRes supplies the dialog's layout.
 */
package com.ss.android.application.article.share

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alvabex.buzzvideo.R
import com.ss.android.detailaction.ActionDialog
import com.ss.android.detailaction.DetailActionItem
import com.ss.android.detailaction.WrapHeightLinearLayoutManager
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.uilib.util.ViewUtils

/**
 * Action dialog that shows each action group as a horizontal row.
 */
class ShareActionDialog(activity: Activity?,
                        isEnabled: Boolean,
                        eventParams: EventParams?,
                        actionListener: ActionDialog.ItemClickListener<*, *>,
                        data: MutableList<MutableList<DetailActionItem>>) : ShareDialog(activity, isEnabled, eventParams, actionListener, data) {

    override fun createAdapter(): RecyclerView.Adapter<ColumnViewHolder> {
        return object : RecyclerView.Adapter<ColumnViewHolder>() {
            override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) {
                setupRecyclerView(holder.recyclerView, actionGroups[position])
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColumnViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.buzzvideo_action_column, parent, false)
                return ColumnViewHolder(view)
            }

            override fun getItemCount() = actionGroups.size
        }
    }

    /**
     * This runs on every bind, so a recycled row gets a fresh layout manager and adapter each
     * time; an empty group sets the row to GONE instead of giving it an adapter.
     */
    fun setupRecyclerView(recyclerView: RecyclerView, list: MutableList<out DetailActionItem>) {
        recyclerView.layoutManager = WrapHeightLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.setHasFixedSize(true)
        if (list.isEmpty()) {
            ViewUtils.setVisibilitySafely(recyclerView, View.GONE)
        } else {
            recyclerView.adapter = ActionColumnAdapter(context, listener, list, this)
        }
    }

     override fun createItemDecoration(): RecyclerView.ItemDecoration {
        return BottomDividerDecoration(context)
    }

    class BottomDividerDecoration(context: Context): RecyclerView.ItemDecoration() {
        private val paint = Paint()

        /**
         * Each line is inset by 16 dp from both the left and the right edge of the list.
         */
        private val inset = ViewUtils.dpToPx(context, 16)

        init {
            paint.color = context.resources.getColor(R.color.C5_test)
            paint.strokeWidth = ViewUtils.dpToPx(context, 1)
            paint.strokeCap = Paint.Cap.ROUND
            paint.isAntiAlias = true
        }

        /**
         * Drawing in onDrawOver puts the lines on top of the row content.
         */
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(canvas, parent, state)

            // Lines go under every child but the last: with three rows they are drawn below rows 0
            // and 1, and with zero or one child the loop does not run.
            val count = parent.childCount - 1
            for (i in 0 until count) {
                canvas.drawLine(inset, parent.getChildAt(i).bottom.toFloat(), parent.width - inset, parent.getChildAt(i).bottom.toFloat(), paint)
            }
        }
    }

    override fun getLayoutRes() = R.layout.buzzvideo_action_dialog
}

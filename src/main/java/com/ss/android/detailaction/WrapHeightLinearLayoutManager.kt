/*
 * A LinearLayoutManager whose onMeasure can size the RecyclerView from its leading items. For each
 * one, measureChild takes the view from the Recycler, measures it against the given specs and
 * padding, and recycles it. It writes the view's height plus vertical margins into a one-element
 * array that onMeasure reads. Width follows the parent's spec, and an exact parent height always
 * wins. When fewer than one item is to be measured, measuring is left to LinearLayoutManager.
 */
package com.ss.android.detailaction

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapHeightLinearLayoutManager(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean
) : LinearLayoutManager(
        context, orientation, reverseLayout
) {

    /**
     * Out-parameter filled by measureChild in slot 0, reused across measure passes.
     */
    private val measuredHeight = IntArray(1)

    override fun onMeasure(
            recycler: RecyclerView.Recycler,
            state: RecyclerView.State,
            widthSpec: Int,
            heightSpec: Int
    ) {
        // With maxItems 0, min(itemCount, 0) is 0 for any item count, so the branch below hands
        // measuring to LinearLayoutManager.
        val maxItems = 0
        val itemsToBeMeasured = Math.min(
                itemCount,
                maxItems
        )
        if (itemsToBeMeasured < 1) {
            super.onMeasure(recycler, state, widthSpec, heightSpec)
            return
        }

        //init return variables
        val measuredWidth: Int
        var measuredHeight = 0
        //get specModes
        val widthMode = View.MeasureSpec.getMode(widthSpec)
        val heightMode = View.MeasureSpec.getMode(heightSpec)
        //get specSize
        val widthSize = View.MeasureSpec.getSize(widthSpec)
        val heightSize = View.MeasureSpec.getSize(heightSpec)
        for (i in 0 until itemsToBeMeasured) {
            //for each item make measure specs
            measureChild(
                    recycler,
                    i,
                    View.MeasureSpec.makeMeasureSpec(
                            i,
                            View.MeasureSpec.UNSPECIFIED
                    ),
                    View.MeasureSpec.makeMeasureSpec(
                            i,
                            View.MeasureSpec.UNSPECIFIED
                    ),
                    this.measuredHeight
            )
            // Each pass overwrites the local value, leaving the last measured item's height.
            measuredHeight = this.measuredHeight[0]
        }
        //calculate measured width based on specMode
        measuredWidth = when (widthMode) {
            View.MeasureSpec.EXACTLY -> {
                widthSize
            }
            View.MeasureSpec.AT_MOST -> {
                widthSize
            }
            View.MeasureSpec.UNSPECIFIED -> {
                minimumWidth
            }
            else -> {
                minimumWidth
            }
        }

        //calculate measured height based on specMode
        val finalHeight = if (heightMode == View.MeasureSpec.EXACTLY) {
            heightSize
        } else {
            measuredHeight
        }
        //pass calculations to layout manager
        setMeasuredDimension(
                measuredWidth,
                finalHeight
        )
    }

    /**
     * Measures the child at [position] and stores its height, including the vertical margins, in [dimensions].
     */
    private fun measureChild(
            recycler: RecyclerView.Recycler,
            position: Int,
            widthSpec: Int,
            heightSpec: Int,
            dimensions: IntArray
    ) {
        // The view is measured without being added to the RecyclerView, then handed back with
        // recycleView.
        val view = recycler.getViewForPosition(position)
        if (view != null) {

            val p = view.layoutParams as RecyclerView.LayoutParams
            // getChildMeasureSpec removes the padding and lets the item's own width and height
            // params pick exact, wrap or match sizing.
            val childWidthSpec = ViewGroup.getChildMeasureSpec(
                    widthSpec,
                    paddingLeft + paddingRight,
                    p.width
            )
            val childHeightSpec = ViewGroup.getChildMeasureSpec(
                    heightSpec,
                    paddingTop + paddingBottom,
                    p.height
            )
            view.measure(
                    childWidthSpec,
                    childHeightSpec
            )
            dimensions[0] = view.measuredHeight + p.bottomMargin + p.topMargin
            recycler.recycleView(view)

        }
    }
}

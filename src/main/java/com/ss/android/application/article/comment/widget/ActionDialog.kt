/*
 * Shows a list of ActionItems in a full-width dialog pinned to the bottom of the screen, built
 * from a RecyclerView with no XML layout. The click listener may be set before or after the dialog
 * is created. The setter forwards it to an existing adapter, and onCreate copies the current value
 * into the new one.
 */
package com.ss.android.application.article.comment.widget

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.comment.ActionItem
import com.ss.android.uilib.dialog.SafeDialog
import com.ss.android.uilib.util.ViewUtils

class ActionDialog(context:Context, private val items:List<ActionItem>?): SafeDialog(context, R.style.full_screen_dialog) {

    private var adapter: ActionItemAdapter? = null

    public var listener: OnActionItemClickListener? = null
        set(value) {
            adapter?.listener = value
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val root = RecyclerView(context)

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height that fits
        // the rows.
        setContentView(root, ViewGroup.LayoutParams(-1, -2))
        root.setBackgroundResource(R.drawable.bg_negative_feedback_layout_venus)
        root.setPadding(root.paddingLeft, ViewUtils.dpToPx(context, 8).toInt(), root.paddingRight, ViewUtils.dpToPx(context, 8).toInt())
        root.overScrollMode = View.OVER_SCROLL_NEVER
        // With null items no adapter is set, so the dialog shows an empty list.
        items?.also {
            adapter = ActionItemAdapter(it).also{
                it.listener = listener
            }

            root.adapter = adapter
        }
        root.layoutManager = LinearLayoutManager(context)
        setCanceledOnTouchOutside(true)
        // These window settings run after setContentView, making the window full width at the
        // bottom with the keyboard kept hidden.
        window?.also {
            it.setLayout(-1,-2)
            it.setGravity(Gravity.BOTTOM)
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            val attributes = it.attributes
            attributes.windowAnimations = R.style.AppTheme_Card_WindowAnim_Vertical
        }
    }

    interface OnActionItemClickListener {
        fun onItemClick(item : ActionItem)
    }
}

/*
 * Shows action items as rows of icon and text, and reports a click on a row to the listener
 * together with the owning dialog and the clicked item. The items are copied into the adapter's
 * own list at construction, so a null or empty input gives an empty adapter. Each bound row stores
 * its view holder as its tag, and the click handler added in onCreateViewHolder reads that tag to
 * find the item's position.
 */
package com.ss.android.application.article.share

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alvabex.buzzvideo.R
import com.ss.android.detailaction.ActionDialog
import com.ss.android.detailaction.DetailActionItem

/**
 * Share 弹框中的横向action list.
 */
class ActionColumnAdapter(context: Context,
                          val mListener: ActionDialog.ItemClickListener<in DetailActionItem, in ActionDialog>,
                          list: MutableList<out DetailActionItem>?,
                          val dialog: ActionDialog): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    private val resources = context.resources

    val items = mutableListOf<DetailActionItem>()

    init {
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.buzzvideo_action_column_item, parent, false)
        // The handler is attached once per created view and looks the item up through the tag that
        // onBindViewHolder sets, so a click before the first bind does nothing.
        view.setOnClickListener {v: View ->
            v.tag?.let {
                if (it is RecyclerView.ViewHolder) {
                    val position = it.position
                    mListener.onItemClick(dialog, v, items[position])
                }

            }
        }
        return ActionItemViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ActionItemViewHolder) {
            val item = items[position]

            holder.icon.setImageDrawable(item.getIcon())
            holder.icon.setBackgroundResource(item.getBackgroundRes())

            // A text resource id above zero wins over the title; if neither is usable, the text
            // view is left as it was.
            when {
                item.getTextRes() > 0 -> holder.text.setText(item.getTextRes())
                !TextUtils.isEmpty(item.getTitle()) -> holder.text.text = item.getTitle()
            }
            holder.itemView.isSelected = item.isSelected()
            holder.itemView.tag = holder
        }
    }

    class ActionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<View>(R.id.icon) as ImageView
        val text: TextView = itemView.findViewById<View>(R.id.text) as TextView
    }
}

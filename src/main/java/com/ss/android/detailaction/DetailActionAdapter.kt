/*
 * Shows detail actions in a RecyclerView and passes taps to an ItemClickListener together with the
 * owning ActionDialog. Each item's type picks one of three cell layouts. onBindViewHolder fills
 * icon, text, color and selection, then stores the holder in the cell's tag. The click handler
 * here and SpacingDecoration both read that tag to find the position. The item list is a private
 * copy taken at construction.
 */
package com.ss.android.detailaction

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bv.android.sdk.detailaction.R
import com.ss.android.uilib.ThrottledClickListener
import com.ss.android.uilib.base.DetailActionItemView
import com.ss.android.utils.kit.string.StringUtils

/**
 * recycler view adapter
 */
class DetailActionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private val inflater: LayoutInflater
    val items: MutableList<DetailActionItem>
    val listener: ActionDialog.ItemClickListener<DetailActionItem, ActionDialog>
    val dialog: ActionDialog
    private val resources: Resources

    constructor(context: Context, listener: ActionDialog.ItemClickListener<DetailActionItem, ActionDialog>,
                items: List<DetailActionItem>?, dialog: ActionDialog) {
        this.listener = listener
        this.inflater = LayoutInflater.from(context)
        // Copies the given list, so later changes to the caller's list are not seen; null or empty
        // input leaves the adapter empty.
        this.items = ArrayList()
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items)
        }
        this.resources = context.resources
        this.dialog = dialog
    }


    override fun getItemViewType(position: Int): Int {
        // Must be 0, 1 or 2, the only types onCreateViewHolder can inflate.
        return items[position].getType()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null
        var item: View? = null
        // view type: 0 plain item, 1 animated item, 2 circular animated item
        when (i) {
            0 -> {
                item = inflater.inflate(R.layout.detail_more_item, viewGroup, false)
                holder = ItemViewHolder(item)
            }
            1 -> {
                item = inflater.inflate(R.layout.detail_more_item_ani, viewGroup, false)
                holder = MoreViewHolder(item)
            }
            2 -> {
                item = inflater.inflate(R.layout.detail_more_item_circle_ani, viewGroup, false)
                holder = MoreViewHolder(item)
            }
        }

        if (item != null) {
            // The handler reads the holder from the tag at click time, so a tap lands on the item
            // at the holder's current position; a cell that has not been bound yet has no tag and
            // ignores taps.
            item.setOnClickListener(object : ThrottledClickListener(350L) {
                override fun onSafeClick(v: View) {
                    val param = v.tag
                    if (param is RecyclerView.ViewHolder) {
                        val holder = param
                        listener.onItemClick(dialog, v, items[holder.position])
                    }
                }
            })
        }

        if (holder == null) {
            // Any view type other than 0, 1 or 2 leaves holder null and fails here.
            throw NullPointerException()
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside the list leave the cell unbound.
        val item = getItem(position) ?: return
        if (holder is ItemViewHolder) {

            holder.icon.setImageDrawable(item.getIcon())
            // Set even when it is 0, which clears any background left on a recycled cell.
            holder.icon.setBackgroundResource(item.getBackgroundRes())
            // A text resource wins over the title; with neither, a recycled view keeps its earlier
            // text.
            if (item.getTextRes() > 0) {
                holder.text.setText(item.getTextRes())
            } else if (!StringUtils.isEmpty(item.getTitle())) {
                holder.text.text = item.getTitle()
            }
            // A positive textColor is a color resource to resolve; 0 or less falls back to
            // R.color.c5.
            holder.text.setTextColor(if (item.getTextColor() > 0) resources.getColor(item.getTextColor()) else resources.getColor(R.color.c5))
            val itemView = holder.itemView
            itemView.isSelected = item.isSelected()
            itemView.tag = holder
        } else if (holder is MoreViewHolder) {
            if (item.getTextRes() > 0) {
                holder.text.setText(item.getTextRes())
            } else if (!StringUtils.isEmpty(item.getTitle())) {
                holder.text.text = item.getTitle()
            }
            // Gives both the selected and the normal icon; selection is then set on actionView,
            // not on the whole cell as it is for plain items.
            holder.actionView.setIconStateDrawables(item.getSelectedIcon(), item.getIcon())
            holder.text.setTextColor(if (item.getTextColor() > 0) resources.getColor(item.getTextColor()) else resources.getColor(R.color.c5))
            holder.actionView.isSelected = item.isSelected()
            val itemView = holder.itemView
            itemView.tag = holder
            // Unlike plain cells, a 0 here leaves the previous background in place.
            if (item.getBackgroundRes() > 0) {
                holder.iconLayout.setBackgroundResource(item.getBackgroundRes())
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun getItem(position: Int): DetailActionItem? {
        // Bounds check so onBindViewHolder can skip stale positions instead of throwing.
        return if (position < 0 || position >= items.size) {
            null
        } else items[position]

    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val text: TextView

        init {
            // The layout must hold these ids with these view types, or the casts throw when the
            // holder is created.
            icon = itemView.findViewById<View>(R.id.icon) as ImageView
            text = itemView.findViewById<View>(R.id.text) as TextView
        }
    }

    class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionView: DetailActionItemView
        val text: TextView
        val iconLayout: ViewGroup

        init {
            actionView = itemView.findViewById<View>(R.id.more_action_icon_with_ani) as DetailActionItemView
            text = itemView.findViewById<View>(R.id.more_action_text) as TextView
            iconLayout = itemView.findViewById<View>(R.id.more_action_icon_with_ani_layout) as ViewGroup
        }
    }

    companion object
}

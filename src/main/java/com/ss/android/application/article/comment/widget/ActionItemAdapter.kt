/*
 * Binds a fixed list of ActionItems to inflated rows and forwards each row's click to the listener
 * that ActionDialog assigns.
 */
package com.ss.android.application.article.comment.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.comment.ActionItem
import com.ss.android.application.article.comment.ActionItemViewHolder

class ActionItemAdapter(private val items: List<ActionItem>) : RecyclerView.Adapter<ActionItemViewHolder>(){

    var listener : ActionDialog.OnActionItemClickListener? = null

    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : ActionItemViewHolder {
        return createItemView(parent, viewType)
    }

    override fun onBindViewHolder(holder : ActionItemViewHolder, position : Int) {
        bindItemView(holder, position)
    }

    fun createItemView(parent: ViewGroup, viewType: Int): ActionItemViewHolder =
        ActionItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.action_dialog_item_venus, parent, false))

    override fun getItemCount() = items.size

    fun bindItemView(holder : ActionItemViewHolder, position: Int) {
        // Null views are skipped rather than failing the bind.
        holder.icon?.setImageResource(items[position].iconRes)
        holder.text?.apply {
            setText(context.resources.getString(items[position].textRes))
        }
        // The lambda captures this binding's position and reads listener at click time, so a
        // listener set after binding still receives clicks; a null listener makes the click do
        // nothing.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(items[position])
        }
    }
}

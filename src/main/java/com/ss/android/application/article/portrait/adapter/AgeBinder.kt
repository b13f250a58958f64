/*
 * Renders one age option of a multitype list as a text chip and lets the user toggle it. The age
 * rows share a payload object, and its value holds the type of the chosen option, so binding
 * compares this row's type with it to pick the selected or default look. A click writes into that
 * shared payload and then asks the whole adapter to rebind, which is how the other age rows drop
 * their highlight.
 */
package com.ss.android.application.article.portrait.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.portrait.model.PortraitTab
import com.ss.android.uilib.base.SSTextView
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class AgeBinder : ItemViewBinder<PortraitTab, AgeBinder.AgeViewHolder>() {

    override fun onBindViewHolder(
            holder: AgeViewHolder,
            item: PortraitTab) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup): AgeViewHolder =
            AgeViewHolder(adapter, inflater.inflate(R.layout.user_portrait_age_selection_item, parent, false))


    class AgeViewHolder(
            private val adapter: MultiTypeAdapter,
            root: View
    ) : RecyclerView.ViewHolder(root), View.OnClickListener {



        // Set on each bind so that a click acts on whatever option this recycled holder currently
        // shows.
        private var item: PortraitTab? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(item: PortraitTab) {
            this.item = item
            (itemView as? SSTextView)?.let { itemView ->
                itemView.text = item.text
            }
            // The row counts as selected when the shared payload value equals this row's type.
            setSelectedState(item.type == item.payload?.value)
        }

        // Both branches set the text colour and the background, so a recycled view keeps no look
        // from its previous item.
        fun setSelectedState(selected: Boolean) {
            (itemView as? SSTextView)?.let { itemView ->
                if (selected) {
                    itemView.setTextColor(itemView.context.resources.getColor(R.color.C0_test))
                    itemView.setBackgroundResource(R.drawable.bg_user_portrait_base_item_selected)
                } else {
                    itemView.setTextColor(itemView.context.resources.getColor(R.color.C3_test))
                    itemView.setBackgroundResource(R.drawable.bg_user_portrait_base_item_default)
                }
            }

        }

        override fun onClick(v: View?) {
            item?.let { portraitTab ->
                portraitTab.payload?.let {
                    // Clicking the already selected age clears the selection
                    if (it.value==portraitTab.type){
                        it.value = "unknown"
                    }else{
                        it.value = portraitTab.type
                    }
                }
                // A full refresh is needed because the change affects every row that reads the
                // same payload, not only this one. It runs only after an item has been bound.
                adapter.notifyDataSetChanged()
            }
        }
    }
}

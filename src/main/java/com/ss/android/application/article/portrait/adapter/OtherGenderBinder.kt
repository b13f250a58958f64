/*
 * Renders a text-only gender option whose root view is itself the text chip. It shares the
 * selection model of the icon variant: a row is selected when the shared payload value equals its
 * channel id. A click writes this id into the payload, or 0 if this option was already chosen, and
 * then refreshes the whole adapter so each row works out its look again from the payload.
 */
package com.ss.android.application.article.portrait.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.portrait.model.PortraitChannel
import com.ss.android.uilib.base.SSTextView
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class OtherGenderBinder : ItemViewBinder<PortraitChannel, OtherGenderBinder.OtherGenderViewHolder>() {

    override fun onBindViewHolder(
            holder: OtherGenderViewHolder,
            item: PortraitChannel) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup): OtherGenderViewHolder =
            OtherGenderViewHolder(adapter, inflater.inflate(R.layout.user_portrait_gender_selection_other, parent, false))


    class OtherGenderViewHolder(
            private val adapter: MultiTypeAdapter,
            root: View
    ) : RecyclerView.ViewHolder(root), View.OnClickListener {

        private var item: PortraitChannel? = null

        init {
            itemView.setOnClickListener(this)
        }

        // Stores the item for later clicks, then applies the text and the state. If the root view
        // is not an SSTextView, both the text and the styling are skipped without any error.
        fun bind(item: PortraitChannel) {
            this.item = item
            (itemView as? SSTextView)?.let { itemView ->
                itemView.text = item.text
            }
            updateSelection(item.id == item.payload?.value)
        }

        // Selected rows get the selected background with C0_test text, and the others get the
        // default pair. Both branches set both values, so recycled views carry nothing over.
        fun updateSelection(selected: Boolean) {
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
            item?.let { portraitChannel ->
                portraitChannel.payload?.let {
                    if (it.value==portraitChannel.id){
                        it.value = 0
                    }else{
                        it.value = portraitChannel.id
                    }
                }
            }
            // This refresh runs even when no item has been bound yet.
            adapter.notifyDataSetChanged()
        }
    }
}

/*
 * Renders a gender option with a title and an icon, and keeps it as the single choice stored in a
 * shared payload. bind compares the channel id with the payload value. updateSelection then sets
 * the background and text colour and starts an asynchronous load of either the selected or the
 * default icon URL. The holder receives the loaded drawable itself through onResult. Clicks switch
 * the payload between this id and 0 and refresh the whole adapter, so the sibling rows redraw.
 */
package com.ss.android.application.article.portrait.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.glide.GlideImageLoader2
import com.ss.android.application.article.portrait.model.PortraitChannel
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.base.SSTextView
import com.ss.android.uilib.util.ViewUtils
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class MaleGenderBinder : ItemViewBinder<PortraitChannel, MaleGenderBinder.MaleGenderViewHolder>() {

    override fun onBindViewHolder(
            holder: MaleGenderViewHolder,
            item: PortraitChannel) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup): MaleGenderViewHolder =
            MaleGenderViewHolder(adapter, inflater.inflate(R.layout.user_portrait_gender_selection_male, parent, false))


    class MaleGenderViewHolder(private val adapter: MultiTypeAdapter, root: View) : RecyclerView.ViewHolder(root), View.OnClickListener, GlideImageLoader2.DrawableCallback {

        // Both views must exist in the layout, because the !! throws when the holder is created if
        // either id is missing.
        private val titleView = itemView.findViewById<SSTextView>(R.id.gender_selection_item_text)!!
        private val iconView = itemView.findViewById<SSImageView>(R.id.gender_selection_item_icon)!!
        private var item: PortraitChannel? = null
        // The icon is requested as a 35 dp square, converted to pixels for the screen density; for
        // example, 35 dp is 105 px at density 3.
        private val iconSize = ViewUtils.dpToPx(itemView.context, 35).toInt()

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(item: PortraitChannel) {
            this.item = item
            titleView.text = item.text
            updateSelection(item.id == item.payload?.value)
        }

        override fun onClick(v: View?) {
            item?.let { portraitChannel ->
                portraitChannel.payload?.let {
                    // Clicking the option that is already chosen resets the value to 0, so no row
                    // with a nonzero id shows as selected.
                    if (it.value==portraitChannel.id){
                        it.value = 0
                    }else{
                        it.value = portraitChannel.id
                    }
                }
            }
            // Rebinding every row is what removes the highlight from the option chosen before.
            adapter.notifyDataSetChanged()

        }

        override fun onResult(success: Boolean, drawable: Drawable?) {
            // A failed load leaves in place whatever drawable the view already had.
            if (success) {
                iconView.setImageDrawable(drawable)
            }
        }

        fun updateSelection(selected: Boolean) {

            if (selected) {
                itemView.setBackgroundResource(R.drawable.bg_user_portrait_base_item_selected)
                titleView?.setTextColor(itemView.context.resources.getColor(R.color.C0_test))
                GlideImageLoader2.loadImage(itemView.context, item?.iconSelected, iconSize, iconSize, this)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_user_portrait_base_item_default)
                titleView?.setTextColor(itemView.context.resources.getColor(R.color.C3_test))
                GlideImageLoader2.loadImage(itemView.context, item?.iconDefault, iconSize, iconSize, this)
            }
        }
    }
}

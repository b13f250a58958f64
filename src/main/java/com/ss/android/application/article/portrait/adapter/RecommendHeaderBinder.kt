/*
 * Shows a recommendation section header: the root of the inflated title layout is used directly as
 * the text view and receives the config's title.
 */
package com.ss.android.application.article.portrait.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.portrait.model.PortraitConfig
import com.ss.android.uilib.base.SSTextView
import me.drakeet.multitype.ItemViewBinder

class RecommendHeaderBinder : ItemViewBinder<PortraitConfig, RecommendHeaderBinder.RecommendHeaderViewHolder>() {

    /**
     * The holder keeps no state. If the layout root is not an SSTextView, the title is simply not
     * shown.
     */
    override fun onBindViewHolder(
            holder: RecommendHeaderViewHolder,
            item: PortraitConfig) {
        (holder.itemView as? SSTextView)?.text = item.title
    }

    override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup): RecommendHeaderViewHolder =
            RecommendHeaderViewHolder(inflater.inflate(R.layout.user_portrait_title, parent, false))


    class RecommendHeaderViewHolder(
            root: View
    ) : RecyclerView.ViewHolder(root)
}

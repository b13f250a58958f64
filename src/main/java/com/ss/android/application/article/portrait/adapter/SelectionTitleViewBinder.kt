/*
 * Shows a PortraitConfig's title as a section header in a multitype list. The binder inflates the
 * header layout and writes the title into the holder's text view on each bind.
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

class SelectionTitleViewBinder : ItemViewBinder<PortraitConfig, SelectionTitleViewBinder.SelectionTitleViewHolder>() {
  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SelectionTitleViewHolder {
    val item = inflater.inflate(R.layout.user_portrait_base_selection_title, parent, false)
    return SelectionTitleViewHolder(item)
  }

  override fun onBindViewHolder(holder: SelectionTitleViewHolder, item: PortraitConfig) {
    // If the layout has no title view, the row stays blank instead of failing.
    holder.titleView?.text = item.title
  }

  class SelectionTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: SSTextView? = itemView.findViewById(R.id.user_portrait_sub_title_text)
  }
}

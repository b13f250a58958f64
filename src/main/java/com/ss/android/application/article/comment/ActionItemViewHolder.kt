/*
 * Holds one action row's icon and text views, looked up once when the holder is built, so each
 * rebind reuses them without searching the layout again.
 */
package com.ss.android.application.article.comment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.base.SSTextView

class ActionItemViewHolder(root : View) : RecyclerView.ViewHolder(root){
    var icon = itemView.findViewById<SSImageView>(R.id.action_dialog_item_venus_icon)
    var text = itemView.findViewById<SSTextView>(R.id.action_dialog_item_venus_text)
}

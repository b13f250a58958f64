/*
 * Binds a group title row in the recommended-users list, which can carry a check box that selects
 * or clears every user in that group. The group's users are expected to follow the config directly
 * in the adapter's flat item list, as a run of maxCount entries. Both the initial check state and
 * the click handler find them from the config's position. A toggle updates each user whose state
 * changed, reports a follow event for each of them, and then reports one list event with all the
 * changed ids.
 */
package com.ss.android.application.article.portrait.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.portrait.helper.UserPortraitEventSender
import com.ss.android.application.article.portrait.model.PortraitConfig
import com.ss.android.application.article.portrait.model.PortraitSource
import com.ss.android.uilib.ThrottledClickListener
import com.ss.android.uilib.base.SSTextView
import com.ss.android.uilib.util.ViewUtils
import me.drakeet.multitype.ItemViewBinder

class RecommendUserBinder : ItemViewBinder<PortraitConfig, RecommendUserBinder.RecommendUserViewHolder>() {


    override fun onBindViewHolder(
            holder: RecommendUserViewHolder,
            item: PortraitConfig) {

        holder.titleView?.text = item.title
        // Only configs with a minCount of 2 get the check box. The others hide it and drop any
        // listener left over from an earlier bind of this recycled holder.
        if (item.minCount == 2) {
            ViewUtils.setVisibilitySafely(holder.checkView, View.VISIBLE)

            // The box starts checked only when every PortraitSource in the group is checked; other
            // item types in the range are ignored.
            holder.isChecked = allChildrenChecked(item)
            holder.updateCheckImage()
            // A throttled listener limits repeated taps from toggling the box again at once.
            holder.checkView.setOnClickListener(object : ThrottledClickListener(500) {
                override fun onSafeClick(view: View) {
                    holder.isChecked = !holder.isChecked
                    holder.updateCheckImage()
                    // Apply the header's state to every user listed under it
                    val index = adapter.items.indexOf(item)
                    val count = item.maxCount
                    val ids = arrayListOf<String>()
                    // For example, a config at index 4 with maxCount 3 walks items 5, 6 and 7.
                    for (i in index + 1 until index + 1 + count) {
                        val data = adapter.items[i]
                        if (data is PortraitSource) {
                            // Only users whose state differs from the box are changed and
                            // reported, so ids holds just the ones that changed.
                            if (holder.isChecked != data.checked) {
                                ids.add(data.sourceId.toString())
                                data.checked = holder.isChecked
                                UserPortraitEventSender.instance.reportMediaFollow(data.checked,data.sourceId.toString(),data.sourceName)
                            }
                        }
                        adapter.notifyItemRangeChanged(index + 1, index + count + 1)
                    }
                    UserPortraitEventSender.instance.reportFollowList(holder.isChecked,ids)
                }
            })
        } else {
            ViewUtils.setVisibilitySafely(holder.checkView, View.GONE)
            holder.checkView.setOnClickListener(null)
        }

    }

    override fun onCreateViewHolder(
            inflater: LayoutInflater,
            parent: ViewGroup): RecommendUserViewHolder =
            RecommendUserViewHolder(inflater.inflate(R.layout.user_portrait_recommend_user_item_title, parent, false))


    /**
     * Returns true for an empty range, or for one with no PortraitSource entries, because nothing
     * fails the check.
     */
    private fun allChildrenChecked(item: PortraitConfig): Boolean {
        val index = adapter.items.indexOf(item)
        val count = item.maxCount
        for (i in index + 1 until index + 1 + count) {
            val data = adapter.items[i]
            if (data is PortraitSource) {
                if (!data.checked) {
                    return false
                }
            }
        }
        return true
    }

    class RecommendUserViewHolder(
            root: View
    ) : RecyclerView.ViewHolder(root) {

        val titleView: SSTextView? = itemView.findViewById(R.id.user_portrait_sub_title_text)
        val checkView: ImageView = itemView.findViewById(R.id.user_portrait_sub_title_check_image)!!
        /**
         * Defaults to checked. onBindViewHolder works it out again for rows that show the box.
         */
        var isChecked: Boolean = true

        fun updateCheckImage() {
            if (isChecked) {
                checkView.setImageResource(R.drawable.vector_user_protrait_check)
                checkView.setBackgroundResource(R.drawable.bg_recommend_user_check_select)
            } else {
                checkView.setBackgroundResource(R.drawable.bg_recommend_user_check_default)
                checkView.setImageResource(R.drawable.bg_recommend_user_check_default)
            }
        }
    }
}

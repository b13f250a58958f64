/*
 * Binds each PortraitSource row of a multitype list to an avatar, a name and a follow mark, and
 * toggles the source's follow choice when the row is tapped. The binder creates the holders and
 * hands them the shared adapter. Each holder keeps the item it last bound. A tap flips that item's
 * checked flag, reports the follow or unfollow, then asks the adapter to rebind the row so the
 * mark is redrawn from the new flag.
 */
package com.ss.android.application.article.portrait.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.glide.GlideImageLoader2
import com.ss.android.application.article.portrait.helper.UserPortraitEventSender
import com.ss.android.application.article.portrait.model.PortraitSource
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.base.SSTextView
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class RecommendUserViewBinder : ItemViewBinder<PortraitSource, RecommendUserViewBinder.RecommendUserViewHolder>() {
  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecommendUserViewHolder {
    val item = LayoutInflater.from(parent.context).inflate(R.layout.user_portrait_recommend_user_item, parent, false)
    // The holder gets the binder's adapter so that its click handler can find and refresh rows by
    // itself.
    return RecommendUserViewHolder(adapter, item)
  }

  override fun onBindViewHolder(holder: RecommendUserViewHolder, item: PortraitSource) {
    holder.bind(item)
  }

  class RecommendUserViewHolder(private val adapter: MultiTypeAdapter, view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    private val avatarView: SSImageView? = itemView.findViewById(R.id.recommend_user_avatar)
    private val nameView: SSTextView? = itemView.findViewById(R.id.recommend_user_name)
    /**
     * The mark view is required: the non-null assertion fails when the holder is created if the
     * layout lacks it, while the avatar and name views may be absent.
     */
    private val markView: SSImageView = itemView.findViewById(R.id.recommend_user_mark)!!
    private val placeholder: VectorDrawableCompat? = VectorDrawableCompat.create(itemView.resources, R.drawable.vector_pic_face, null)

    private var item: PortraitSource? = null

    init {
      itemView.setOnClickListener(this)
    }

    fun bind(item: PortraitSource) {
      this.item = item
      nameView?.text = item.sourceName
      // Without a placeholder drawable the avatar is left untouched instead of being loaded.
      if (avatarView != null && placeholder != null) {
        GlideImageLoader2.loadImage(avatarView.context, item.iconUrl, avatarView, placeholder)
      }
      updateFollowState(item.checked)
    }

    private fun updateFollowState(followState: Boolean) {
      if (followState) {
        markView.setImageResource(R.drawable.vector_user_protrait_following)
        markView.setBackgroundResource(R.drawable.bg_recommend_user_mark_selected)
      } else {
        markView.setImageResource(R.drawable.vector_user_portrait_follow)
        markView.setBackgroundResource(R.drawable.bg_recommend_user_mark_default)
      }
    }

    override fun onClick(v: View?) {
      item?.let {
        // The flag is flipped on the shared model, not on the view, so the rebind that follows
        // draws the new mark through updateFollowState.
        it.checked = !it.checked
        val eventSender = UserPortraitEventSender.instance
        eventSender.reportMediaFollow(it.checked, it.sourceId.toString(), it.sourceName)
        adapter.notifyItemChanged(adapter.items.indexOf(it))
        // A visible item also refreshes the adapter position given by its level.
        if (it.visible) {
          adapter.notifyItemChanged(it.level)
        }
      }
    }
  }
}

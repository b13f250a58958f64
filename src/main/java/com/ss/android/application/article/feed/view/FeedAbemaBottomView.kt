/*
 * Bottom strip of a feed card that shows a partner's description, the enter-button text and the
 * author's avatar. A tap caches the cell, opens AbemaBrowserActivity on the partner's profile,
 * then reports an enter-homepage event. bind must run before any tap, because the three lateinit
 * fields are set only there, and a click earlier throws UninitializedPropertyAccessException.
 */
package com.ss.android.application.article.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.glide.GlideImageLoader2
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher
import com.ss.android.application.article.article.Article
import com.ss.android.application.article.article.CellRef
import com.ss.android.application.article.detail.abemaTV.AbemaBrowserActivity
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback
import com.ss.android.framework.statistic.context.EventParamUtils
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.framework.statistic.event.StatEventParams
import com.ss.android.uilib.base.CircularImageView
import com.ss.android.uilib.base.SSTextView

class FeedAbemaBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var mCellRef: CellRef
    private lateinit var mListCtx: ArticleItemActionCallback
    private lateinit var mArticle: Article
    private val feedTextView: SSTextView
    private val avatarView: CircularImageView
    private val channelButton: SSTextView

    /**
     * The layout is inflated into this view, and each `!!` makes a missing id fail at construction
     * rather than later.
     */
    init {
        View.inflate(context, R.layout.feed_abema_bottom_layout, this)
        feedTextView = findViewById(R.id.abema_feed_text)!!
        avatarView = findViewById(R.id.abema_avatar)!!
        channelButton = findViewById(R.id.abema_channel_btn)!!

        // Set once here, but reads mCellRef, mArticle and mListCtx, so it always acts on whatever
        // the latest bind supplied.
        setOnClickListener {
            AbemaBrowserActivity.cacheFeed(mCellRef)
            val partner = mArticle.pgcPartner

            // With no partner or no profile URL, an empty string is passed to launch.
            val url = partner?.profileUrl ?: ""
            AbemaBrowserActivity.launch(context, mListCtx.eventParamHelper, url, userId = mArticle.mMediaId, type = "abema_profile")
            reportEnterHomepage()
        }
    }

    fun bind(ref: CellRef, listCtx: ArticleItemActionCallback) {
        this.mCellRef = ref
        this.mListCtx = listCtx
        mArticle = ref.article

        // With no partner both texts keep whatever they held before this bind.
        mArticle.pgcPartner?.apply {
            channelButton.text = this.enterBtnText
            feedTextView.text = this.description
        }

        GlideImageLoader2.loadImage(context, mArticle.mAuthorAvatar, avatarView, R.drawable.pic_face)
    }

    /**
     * Reported on click rather than on display; owner is "me" when the media id
     * is the current user's.
     */
    private fun reportEnterHomepage() {
        val event = StatEventParams.EnterHomepageEvent()
        event.mClickBy = "abema_tv_card"
        event.mPosition = "channel"
        event.mOwner = if (ProfileLauncher.isCurrentUser(this.mArticle.mMediaId)) "me" else "other"
        event.mToUserID = mArticle.mMediaId
        // Runs before the two param builders below read the same helper, so its item id info is in
        // place when they build their maps.
        EventParamUtils.addItemIdInfo(mListCtx.eventParamHelper, mArticle)
        event.combineMapV3(EventParamUtils.categoryParams(mListCtx.eventParamHelper, null))
        event.combineMapV3(EventParamUtils.itemCommonParams(mListCtx.eventParamHelper, null))
        EventReporter.reportEvent(event)
    }
}

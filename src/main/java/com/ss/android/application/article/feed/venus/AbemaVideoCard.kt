/*
 * Feed card for an Abema video item that shows a sized cover, a title and a bottom bar, and
 * handles taps on the cover and the more button. On each bind, updateDividerVisibility resizes and
 * reloads the cover and then picks the cover's click handler. It uses the inherited mClickListener
 * plus an immediate onExtraClick when the video is playable and the autoplay mode equals 2.
 * Otherwise it uses the card's own listener, which reports events and opens AbemaBrowserActivity.
 */
package com.ss.android.application.article.feed.venus

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.core.AppData
import com.ss.android.application.app.event.AppEvents
import com.ss.android.application.app.glide.GlideImageLoader2
import com.ss.android.application.app.image.ImageSource
import com.ss.android.application.article.article.Article
import com.ss.android.application.article.detail.abemaTV.AbemaBrowserActivity
import com.ss.android.application.article.feed.ArticleListAdapter
import com.ss.android.application.article.feed.FeedArticleItemView
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback
import com.ss.android.application.article.feed.helper.ArticleStyleHelper
import com.ss.android.application.article.feed.helper.FeedViewBinder
import com.ss.android.application.article.feed.view.FeedAbemaBottomView
import com.ss.android.application.article.feed.view.FeedLargeImagelayoutVenusOptView
import com.ss.android.framework.IntentHelper
import com.ss.android.framework.statistic.context.EventParamUtils
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.framework.statistic.event.EventNames
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.framework.statistic.event.StatEventParams
import com.ss.android.uilib.ThrottledClickListener
import com.ss.android.uilib.util.ViewUtils

class AbemaVideoCard(
    parent: ViewGroup,
    listAdapter: ArticleListAdapter,
    context: Context,
    listCtx: ArticleItemActionCallback,
    viewType: Int
) : FeedArticleItemView(parent, listAdapter, context, listCtx, viewType) {

    private val videoLayout: FeedLargeImagelayoutVenusOptView = mRootViews.container.findViewById(R.id.abema_video_card_video_layout)!!
    private val moreItemView: View = mRootViews.container.findViewById(R.id.cell_info_more_item)!!
    private val titleView: TextView = mRootViews.container.findViewById(R.id.cell_title_venus_opt)!!
    private val bottomView: FeedAbemaBottomView = mRootViews.container.findViewById(R.id.abema_video_card_bottom_view)!!

    /**
     * Shared by the cover image and the more button, which it tells apart by the identity of the
     * tapped view. Taps on any other view are ignored.
     */
    private val clickListener = object : ThrottledClickListener(600L) {
        override fun onSafeClick(view: View) {
            when {
                view == moreItemView -> mFeedListener.onCellStatEvent(mArticle, view, StatEventParams.ViewTypeRegistry.VIDEO_LIST)
                view == mLargeImageViews.coverImage -> {
                    // The item id info is added to the shared event params before either event is
                    // reported.
                    EventParamUtils.addItemIdInfo(mFeedListener.getEventParamHelper(), mCellArticle)

                    sendShowEvent(mFeedListener.getEventParamHelper())
                    sendClickEvent(mFeedListener.getEventParamHelper())
                    // The article is cached for the browser screen before that screen is launched
                    // with the cell's display URL and group id.
                    AbemaBrowserActivity.cacheFeed(mArticle)
                    AbemaBrowserActivity.launch(
                        mContext,
                        mFeedListener.getEventParamHelper(),
                        mCellArticle.mDisplayUrl,
                        mCellArticle.mGroupId,
                        type = "abema_video"
                    )
                }
            }
        }
    }

    init {
        // Fills mLargeImageViews from the video layout before the cover is used below. The cover
        // starts out with the card's own listener.
        videoLayout.populateHolder(mLargeImageViews)
        mLargeImageViews.coverImage.setOnClickListener(clickListener)
        moreItemView.setOnClickListener(clickListener)
    }

    override fun updateDividerVisibility() {
        super.updateDividerVisibility()
        mCellArticle?.let {
            updateCardLayout(it)
            titleView.text = it.mTitle
            var autoplay = FeedViewBinder.isVideoPlayable(it, mArticle) && AppData.getInstance().videoAutoplayMode == 2
            if (autoplay) {
                mLargeImageViews.coverImage.setOnClickListener(mClickListener)
                onExtraClick(mLargeImageViews.coverImage)
            } else {
                // Puts the card's own listener back, because an earlier autoplay bind of this
                // reused holder would have left mClickListener on the cover.
                mLargeImageViews.coverImage.setOnClickListener(clickListener)
            }
            bottomView.bind(mArticle, mFeedListener)
        }
    }

    private fun updateCardLayout(article: Article) {
        val context = mContext
        val screenWidth = ViewUtils.getScreenWidth(context)
        // ArticleStyleHelper computes the height from the full screen width, with twice that width
        // as the last argument.
        val height = ArticleStyleHelper.computeImageHeight(article, screenWidth, screenWidth * 2)
        mLargeImageViews.showDivider = true
        if (mLargeImageViews.coverImage != null) {
            mLargeImageViews.bindArticle(mArticle, null)
        }
        // Only the height is applied here, and the cover is then loaded at screen width by that
        // height.
        ViewUtils.setLayoutSize(mLargeImageViews.coverImage, -3, height)
        loadLargeImage2(screenWidth, height)
    }

    private fun loadLargeImage2(width: Int, height: Int) {
        // An invalid context stops the load. An article without a large image leaves the cover and
        // the title background unchanged.
        if (IntentHelper.isInvalidContext(mContext)) {
            return
        }
        var largeImage = mArticle.article.mLargeImage
        if (largeImage != null) {
            mLargeImageViews.titleText?.setBackgroundResource(R.drawable.black_desc_gradient)
            GlideImageLoader2.loadImage(mContext, ImageSource.fromImageInfo(largeImage),
                mLargeImageViews.coverImage, R.color.C4_test, null, width, height, false
            )
        }
    }

    private fun sendShowEvent(helper: EventParams) {
        // Reported as a GroupClickEvent built from the basic info of the given params.
        var event = EventNames.GroupClickEvent()

        event.combineMapV3(EventParamUtils.basicInfoParams(helper, null))

        EventReporter.reportEvent(event)
    }

    private fun sendClickEvent(helper: EventParams) {
        // Reports an article-detail-enter event, converted to its v3 form with the same params.
        EventReporter.reportEvent(AppEvents.ArticleDetailEnter(helper).toV3(helper))
    }

    override fun getLayoutResId(): Int = R.layout.layout_abema_video_card

    override fun getPlaceholderLayoutId(): Int = R.layout.opt_feed_item_article_no_image_venus
}

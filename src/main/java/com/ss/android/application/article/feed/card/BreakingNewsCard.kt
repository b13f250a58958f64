/*
 * Carousel banner controller that finds the pager and indicator views, sizes the pager from the
 * first cell's cover and records the ids of all cells. It then opens each cell's URL on click and
 * reports shown or hidden states as banner events. initPager sets both slideDirection and
 * bannerIds, which every impression event reads, so initPager has to run before
 * reportCardImpression.
 */
package com.ss.android.application.article.feed.card

import android.content.Context
import android.os.Bundle
import android.view.View
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.display.DisplaySettings
import com.ss.android.application.app.mainpage.banner.MainPageEvents
import com.ss.android.application.app.schema.UrlRouter
import com.ss.android.application.article.article.CellRef
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback
import com.ss.android.application.article.feed.image.getCoverImage
import com.ss.android.framework.image.ImageInfo
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.uilib.util.ViewUtils

class BreakingNewsCard(context: Context,
                       listCtx: ArticleItemActionCallback
) : BreakingNewsCardController(context, listCtx) {

    /**
     * Comma-separated item ids of every cell in the banner, sent with each impression. For
     * example, three cells give "11,22,33".
     */
    private lateinit var bannerIds: String
    override fun bindViews(view: View?) {

        // With a null view, both fields become null.
        viewPager = view?.findViewById<androidx.viewpager.widget.ViewPager>(R.id.bd_banner_viewpager)
        indicatorView = view?.findViewById<com.ss.android.application.article.feed.view.BreakingNewsCardIndicatorView>(R.id.bd_banner_indicator)
    }

    override fun initPager() {
        // Each pager setup starts as an automatic slide with no user drag, so impressions report
        // "auto" until slideDirection is changed.
        slideDirection = "auto"
        userDragging = false
        pagerAdapter = BreakingNewsPagerAdapter(context, feedCallback, true)

        val cell = article.cellList?.get(0)
        cell?.run {
            val coverImage: ImageInfo? = article?.getCoverImage()
            coverImage?.takeIf { it.mWidth > 0 }?.run {
                val lp = viewPager.layoutParams
                val screenWidth: Int = ViewUtils.getScreenWidth(context)
                // Keeps the cover's aspect ratio at full screen width, e.g. a 1080px screen and a
                // 600x300 cover give 540px. A cover of zero (unknown) width leaves the pager's size as
                // it is.
                val imageHeight: Int = screenWidth *  coverImage.mHeight / coverImage.mWidth

                // The layout params are reassigned only when the size differs, because assigning
                // them requests a new layout.
                if (lp.width != screenWidth || lp.height != imageHeight) {
                    lp.width = screenWidth
                    lp.height = imageHeight
                    viewPager.layoutParams = lp
                }
            }
        }

        var imgIds: String = ""
        article.cellList.forEach {
            // Each id gets a trailing comma, and the last one is cut off below. An empty cell list
            // leaves the string empty.
            imgIds = imgIds.plus(it.article.mItemId).plus(",")
        }
        bannerIds = imgIds.removeSuffix(",")
    }

    override fun reportCardClick(cellref: CellRef, position: Int, view: View?) {
        try {
            val item = cellref.cellList?.get(position)
            // Cells without an open URL do nothing. need_common_params is passed to the router in
            // the bundle.
            item?.article?.mOpenUrl?.run {
                val bundle = Bundle()
                bundle.putBoolean("need_common_params", true)
                UrlRouter.getInstance().openUrlWithBundle(context, this, bundle, null)
            }
        } catch (e: Exception) {
        }
    }

    override fun reportCardImpression(cellRef: CellRef?, position: Int, visible: Boolean) {

        cellRef?.article?.run {
            val event = MainPageEvents.BannerEvent()
            event.showState = visible
            // Only the page at position 0 counts as the first banner.
            event.mIsFirstBanner = if (position == 0) 1 else 0
            event.mShowTimeGap = DisplaySettings.getInstance().breakingNewsCardDuration.value
            event.mBannerId = mItemId
            event.mActivityName = mTitle
            event.mBannerList = bannerIds
            event.mShowBy = slideDirection

            EventReporter.reportEvent(event)
        }
    }
}

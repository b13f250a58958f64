/*
 * Feed view holder that hands all binding to a BreakingNewsCard controller. bindView builds the
 * controller and attaches it to the item view, and each bind passes the cell on to it.
 */
package com.ss.android.application.article.feed.card

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.article.CellRef
import com.ss.android.application.article.feed.ArticleListAdapter
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback
import com.ss.android.framework.statistic.context.EventParams
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Feed view holder that hosts a [BreakingNewsCard] in the banner layout.
 */
class BannerCard(parent: ViewGroup,
                 context: Context,
                 listAdapter: ArticleListAdapter,
                 listContext: ArticleItemActionCallback,
                 helper: EventParams)
    : BreakingNewsCardViewHolder(parent, context, listAdapter, listContext, helper) {

    override fun bindView(view: View?, helper: EventParams?) {
        // A new controller is made on every call and replaces any earlier one, so no state from a
        // previous controller is kept.
        controller = BreakingNewsCard(context, feedCallback)
        controller?.bindViews(view)
    }

    override fun bind(cellRef: CellRef?, position: Int, flag: AtomicBoolean?) {
        // Does nothing while controller is still null, that is, before bindView has run.
        controller?.bindArticle(cellRef)
    }

    override fun getLayoutId() = R.layout.layout_bd_banner_card
}

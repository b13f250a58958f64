/*
 * Intercepts WebView navigations whose host is abema_page and turns them into a launch of
 * AbemaBrowserActivity. shouldOverrideUrlLoading sends a matching uri to openAbemaPage, which
 * reads url, page_type and media_id from the query. For both page types it first caches a CellRef
 * that buildArticle builds from the same query, then launches the activity with media_id as the
 * user id. Only the profile page also reports an EnterHomepageEvent, and only the video page sets
 * enter_from on the shared EventParams before launching.
 */
package com.ss.android.framework.hybird

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.ss.android.application.article.article.Article
import com.ss.android.application.article.article.CellRef
import com.ss.android.application.article.detail.abemaTV.AbemaBrowserActivity
import com.ss.android.framework.statistic.CrashReporter
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.framework.statistic.event.StatEventParams
import com.ss.android.framework.urlhandler.HostWhitelistHandler
import com.ss.android.utils.kit.string.StringUtils

class AbemaUrlHandler(mContext: Context, private val eventParamHelper: EventParams) : HostWhitelistHandler(mContext) {

    private var context: Context = mContext

    init {
        hostWhitelist["abema_page"] = true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }

        try {
            val host = uri.host
            // The hash case only narrows the match; the string comparison decides, so any other
            // host falls through and nothing is opened.
            when (host?.hashCode()) {
                2128181622 -> if (host == "abema_page") {
                    openAbemaPage(uri)
                }
            }
        } catch (e: Exception) {
            CrashReporter.logException(e)
        }

        // Any non-null uri is reported as handled (true), including unmatched hosts, unknown page
        // types and calls that threw inside the try.
        return true
    }

    private fun openAbemaPage(uri: Uri) {
        val url = StringUtils.getParameterString(uri, "url")
        val pageType = StringUtils.getParameterString(uri, "page_type")
        val mediaId = StringUtils.getParameterString(uri, "media_id")

        when(pageType) {
            "abema_profile" -> {
                AbemaBrowserActivity.cacheFeed(buildArticle(uri))
                // A media_id that does not parse as a Long throws here or inside buildArticle; the
                // exception reaches the catch in shouldOverrideUrlLoading and no activity starts.
                val profileId = mediaId.toLong()
                AbemaBrowserActivity.launch(context, eventParamHelper, url, userId = profileId, type = "abema_profile")
                reportClick(uri)
            }
            "abema_video" -> {
                // enter_from is written into the EventParams given to the constructor, so the
                // value stays on that shared object for later launches of either page type.
                eventParamHelper.putString("enter_from", "click_home_page_list")
                AbemaBrowserActivity.cacheFeed(buildArticle(uri))
                val profileId = mediaId.toLong()
                AbemaBrowserActivity.launch(context, eventParamHelper, url, userId = profileId, type = "abema_video")
            }
        }
    }

    private fun buildArticle(uri: Uri): CellRef {
        val pageType = StringUtils.getParameterString(uri, "page_type")
        // Missing ids fall back to the string "0" so the toLong calls below get a number; e.g.
        // with no group_id in the query the Article gets group id 0.
        val mediaId = StringUtils.getParameterString(uri, "media_id") ?: "0"
        val groupId = StringUtils.getParameterString(uri, "group_id") ?: "0"
        val itemId = StringUtils.getParameterString(uri, "item_id") ?: "0"
        val articleClass = StringUtils.getParameterString(uri, "article_class")
        val articleSubclass = StringUtils.getParameterString(uri, "article_sub_class")

        // The second argument is media_id for a profile page and item_id otherwise; e.g.
        // page_type=abema_profile, media_id=42, item_id=7 gives Article(groupId, 42, 0).
        val article = Article(groupId.toLong(), if (pageType == "abema_profile") mediaId.toLong() else itemId.toLong(), 0)
        article.mArticleClass = articleClass
        article.mArticleSubClass = articleSubclass
        article.mMediaId = mediaId.toLong()

        val cellRef = CellRef(0)
        cellRef.article = article
        return cellRef
    }

    private fun reportClick(uri: Uri) {
        val event = StatEventParams.EnterHomepageEvent().apply {
            mClickBy = StringUtils.getParameterString(uri, "click_by") ?: ""
            mPosition = StringUtils.getParameterString(uri, "position") ?: ""
            mOwner = "other"
            // Unlike in buildArticle, no "0" default applies here; media_id is read and parsed
            // again, as openAbemaPage already did before launching.
            mToUserID = StringUtils.getParameterString(uri, "media_id").toLong()
            combineMapV3(mutableMapOf<String, Any>().apply {
                put("search_id", StringUtils.getParameterString(uri, "search_id") ?: "")
                put("search_subtab_name", StringUtils.getParameterString(uri, "search_subtab_name") ?: "")
            })
        }
        EventReporter.reportEvent(event)
    }

    companion object
}

/*
 * Hosts a web page in a slide-back activity, set up from extras that launch nests in one bundle
 * and from a single feed item that cacheFeed parks in the shared feed cache. initViews runs
 * loadArguments, then bindViews (which calls setupWebView), then setupShareHelper, then loadPage,
 * since each step reads fields the earlier ones filled. Navigation from the page goes through
 * AbemaWebViewClient to AbemaUriHandler and then to the JS bridge, and these call back into this
 * activity through AbemaPageCallback. The page type picks the title bar visibility, the share
 * dialog variant, the placeholder article and whether stay time is reported.
 */
package com.ss.android.application.article.detail.abemaTV

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.batchaction.ItemActionManager
import com.ss.android.application.app.core.AppData
import com.ss.android.application.app.event.AppEvents
import com.ss.android.application.app.schema.JsBridgeHandler
import com.ss.android.application.article.article.Article
import com.ss.android.application.article.article.CellRef
import com.ss.android.application.article.feed.FeedLoadState
import com.ss.android.application.article.share.ArticleShareHelper
import com.ss.android.application.article.subscribe.SubscribeManager
import com.ss.android.application.subscribe.SourceSubscription
import com.ss.android.framework.hybird.AbemaUrlHandler
import com.ss.android.framework.hybird.SSWebView
import com.ss.android.framework.hybird.WebViewSettingsBuilder
import com.ss.android.framework.page.slideback.AbsSlideBackActivity
import com.ss.android.framework.retrofit.BaseApiClient
import com.ss.android.framework.statistic.CrashReporter
import com.ss.android.framework.statistic.ReportEvents
import com.ss.android.framework.statistic.context.EventParamUtils
import com.ss.android.framework.statistic.context.EventParams
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.network.utils.NetworkUtils
import com.ss.android.uilib.base.page.AbsActivity
import com.ss.android.uilib.util.ViewUtils
import org.json.JSONObject

class AbemaBrowserActivity : AbsSlideBackActivity(), AbemaPageCallback {

    companion object {

        /**
         * Url, page type and ids go under the bundle_abema extra, which loadArguments reads back.
         * When eventParams is given, it is wrapped in a new EventParams and attached as top-level
         * extras. The defaults give an empty url and zero ids.
         */
        fun launch(context: Context, eventParams: EventParams? = null, url: String = "", groupId: Long = 0L, userId: Long = 0L, type: String = "") {
            val intent  = Intent(context,AbemaBrowserActivity::class.java) ;
            eventParams?.let {
                intent.putExtras(EventParams(it, EventParams::class.java).attachToBundle(null))
            }
             val bundle = Bundle().apply {
                putString("bundle_abema_url", url)
                putString("bundle_abema_page_type", type)
                putLong("group_id", groupId)
                putLong("user_id", userId)
            }
            intent.putExtra("bundle_abema",bundle) ;
            context.startActivity(intent)
        }

        /**
         * Stores the item as the only article of a feed state under key 1, the key loadArguments
         * reads and then clears, so this must run before the activity starts for the page to pick
         * the item up.
         */
        fun cacheFeed(ref: CellRef) {
            val state = FeedLoadState()
            state.articles = listOf(ref)
            AppData.getInstance().putFeedState(state,1,null)
        }
    }

    private lateinit var titleBarView: AbemaTitleBarView
    private lateinit var loadingView: View
    private lateinit var webView     : SSWebView
    private lateinit var jsObject    : JsBridgeHandler
    private lateinit var abemaJsBridge: AbemaUriHandler
    private var pageType: String?    = null
    private var pageUrl : String?    = null
    private var groupId : Long       = 0
    private var userId  : Long       = 0
    private var shareHelper: ArticleShareHelper? = null
    private var feedItem : CellRef?  = null
    /**
     * Set in onResume and reset to 0 in onPause, for the video type only.
     */
    private var visibleStartMillis: Long      = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // BaseActivity.onCreate sets the layout of getLayoutId and calls initViews.
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.abema_detail_layout
    }

    override fun initViews() {
        loadArguments()
        bindViews()
        setupShareHelper()
        // 立即加载网页
        loadPage()
    }

    /**
     * With no bundle, the type and url stay null and the ids stay 0. The cached feed item is read
     * once and the cache is cleared, so a second read finds nothing.
     */
    private fun loadArguments(){
        intent?.getBundleExtra("bundle_abema")?.let { bundle ->
            pageType = bundle.getString("bundle_abema_page_type")
            pageUrl = bundle.getString("bundle_abema_url")
            groupId = bundle.getLong("group_id", 0L)
            userId = bundle.getLong("user_id", 0L)

        }
        AppData.getInstance().getLocalFeedKey(1, null)?.let {
            feedItem = it.articles?.getOrNull(0)
            AppData.getInstance().clearFeedCache()
        }

    }

    private fun bindViews() {
        titleBarView = findViewById(R.id.abema_titleBar)!!
        webView = findViewById(R.id.abema_webView)!!
        loadingView = findViewById(R.id.abema_progress_bar)!!

        // Any other type keeps the layout's default visibility and sets no click callback, so only
        // the video type wires the title bar buttons to this activity.
        when (pageType) {
            "abema_video" -> {
                // Video 种类
                ViewUtils.setVisibilitySafely(titleBarView, View.VISIBLE)
                ViewUtils.setVisibilitySafely(loadingView, View.VISIBLE)
                titleBarView.setClickCallBack(this)
            }
            "abema_profile" -> {
                // Profile 种类
                ViewUtils.setVisibilitySafely(loadingView, View.VISIBLE)
                ViewUtils.setVisibilitySafely(titleBarView, View.GONE)
            }
        }

        setupWebView()
    }

    private fun setupWebView() {
        //设置webview的背景颜色
        WebViewSettingsBuilder.create(this)
                .setJsEnabled(true)
                .applyTo(webView)
        webView.setBackgroundColor(Color.BLACK)

        // The cast assumes createWebBridge returns a JsBridgeHandler; anything else throws here.
        jsObject = AppData.getInstance().createWebBridge(this, webView, null) as JsBridgeHandler
        // The interceptor shares eventParamHelper, which setupShareHelper fills afterwards with
        // dislike_position and user_id.
        jsObject.setUrlInterceptor(AbemaUrlHandler(this, eventParamHelper))

        abemaJsBridge = AbemaUriHandler(this)
        webView.webViewClient = AbemaWebViewClient(this, abemaJsBridge, jsObject)

        jsObject.setCallback(object : JsBridgeHandler.JsBridgeCallback {
            override fun onJsBridgeRequestCallback(success: Boolean, data: MutableMap<String, String>?, url: String?) {
                // Only the FollowInDetail result is acted on; results for other urls are ignored.
                when(url) {
                    "FollowInDetail" -> {
                        handleFollowResult(success,data)
                    }
                    else -> {

                    }
                }
            }
        })
    }

    /**
     * Toggles following for the id of the first entry in actions. An id not yet subscribed is
     * subscribed with pageUrl as its profile url, and the list is refreshed; a subscribed id is
     * unsubscribed. A failed request, missing queryData or an empty array does nothing, a missing
     * id reads as 0 through optLong, and parse errors go to CrashReporter.
     */
    private fun handleFollowResult(success:Boolean,map: Map<String, String>?) {
        if(true == success) {
            val dataStr = map?.get("queryData")
            dataStr?.let {
                try {
                    val jsonObj = JSONObject(it)
                    val actions = jsonObj.optJSONArray("actions")
                    if(0 == actions.length()) {

                    } else {
                        val data = actions.getJSONObject(0)
                        val id = data.optLong("id")
                        if (!SubscribeManager.getInstance().isSubscribed(id)) {
                            val newSub = SourceSubscription()
                            newSub.sourceId = id
                            newSub.profileUrl = pageUrl
                            SubscribeManager.getInstance().subscribe(newSub)
                            SubscribeManager.getInstance().refresh(true)
                        } else {
                            SubscribeManager.getInstance().unsubscribe(id)
                        }
                    }
                } catch (e:Exception){
                    CrashReporter.logExceptionSafely(e)
                }
            }
        }
    }

    /**
     * Must run after loadArguments, because it reads userId and pageType. Profile maps to page
     * type 5, and any other value, null included, maps to 1.
     */
    private fun setupShareHelper() {
        eventParamHelper.putString("dislike_position", "navigation_bar")
        eventParamHelper.putString("user_id", userId.toString())
        shareHelper = ArticleShareHelper(this, eventParamHelper, ItemActionManager(this, AppData.getInstance()), 4)
        shareHelper?.setPageType(if("abema_profile" == pageType) 5 else 1)
    }

    /**
     * Without a network nothing loads and the loading view stays visible, since only
     * onPageFinished hides it. When feedItem is null, the group, item and impr values are appended
     * as the text null.
     */
    private fun loadPage() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            return
        }
        pageUrl?.let {
            val urlBuilder = StringBuilder(BaseApiClient.appendCommonParams(it))
            val enterFrom = eventParamHelper.getParam("enter_from")
            urlBuilder.append("&group_id=").append(feedItem?.article?.mGroupId)
                    .append("&item_id=").append(feedItem?.article?.mItemId)
                    .append("&impr_id=").append(feedItem?.article?.mImprId)
                    .append("&enter_from=").append(enterFrom)
                    .append("&api_version=").append(830)

            webView.loadUrl(urlBuilder.toString())
        }

    }

    override fun onResume() {
        super.onResume()
        // A new start time is taken on each resume, so each resume and pause pair reports its own
        // stay.
        if("abema_video" == this.pageType) {
            visibleStartMillis = System.currentTimeMillis()
        }
    }

    override fun onPause() {
        super.onPause()
        if("abema_video" == this.pageType) {
            // Reported before the reset, so the duration uses this resume's start time.
            reportStayTime()
            visibleStartMillis = 0L
        }

    }

    override fun onBackClicked() {
        finish()
    }

    override fun hideLoading() {
        ViewUtils.setVisibilitySafely(loadingView, View.GONE)
    }

    /**
     * The video type and all other types pass different share type codes.
     */
    override fun onMoreClicked() {
        if("abema_video" == this.pageType) {
            shareHelper?.showShareDialogForType(currentArticle(), ReportEvents.EventName.NAVIGATION_BAR, 19)
        } else {
            shareHelper?.showShareDialogForType(currentArticle(), ReportEvents.EventName.NAVIGATION_BAR, 18)
        }
    }

    override fun openIntent(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Prefers the cached feed item's article. Otherwise it builds a placeholder from groupId for
     * video or from userId for profile, and returns null for any other type. Example: a profile
     * page with userId 42 and no feed item gives Article(0, 42, 0).
     */
    private fun currentArticle(): Article? {
        feedItem?.let {
            return it.article
        }
        return when(pageType) {
            "abema_video" -> {
                Article(groupId, 0, 0)
            }
            "abema_profile" -> {
                Article(0, userId, 0)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Milliseconds since onResume are clamped to 0 if negative and sent as seconds, so 2500 ms
     * becomes 2.5. The item ids of the current article are added to the params first.
     */
    private fun reportStayTime(){
        var stayTime = System.currentTimeMillis() - visibleStartMillis
        if(stayTime< 0){
            stayTime = 0
        }
        EventParamUtils.addItemIdInfo(eventParamHelper, currentArticle())
        val event = AppEvents.ArticleDetailStay().apply {
            mStayTime = stayTime.toDouble() / 1000
        }
        EventReporter.reportEvent(event.toV3Stay(eventParamHelper))
    }


}

/*
 * Shows a server-supplied HTML panel for a feed cell in a WebView and reports its impressions,
 * clicks and hides. reportImpression is the entry point. It calls refreshPanel to attach and
 * configure the WebView and load the template, then bindCellRef to size the view and either load
 * the template or push data, and it starts a PanelThread when the template is empty or the data is
 * stale. When the page finishes loading, PanelWebViewClient calls refreshPanelData, which hands
 * the cell's JSON to the page through a bridge event or a JavaScript callback. The page answers
 * through jsCallback to resize, close or hide the panel. All of this shares cellRef,
 * templateLoaded, pageLoaded and one layoutParams object, and most steps first check
 * isPanelUsable.
 */
package com.ss.android.application.article.feed.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.panel.PanelData;
import com.ss.android.application.article.panel.PanelThread;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.compat.WebViewCleaner;
import com.ss.android.framework.compat.WebViewScriptRunner;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.WebBridge;
import com.ss.android.framework.hybird.WebBridgeCallback;
import com.ss.android.framework.hybird.WebViewSettingsBuilder;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.page.ArticleAbsActivity;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

/**
 * Extends ImpressionHolder so the adapter can register this object itself through
 * addImpression(this).
 */
public class PanelViewHolder extends ImpressionHolder {
    private static final String TAG = "PanelViewHolder";
    public LinearLayout panelLayout;
    public Context context;
    public AppData appCore;
    public AppSettings settingsManager;
    public WebView webView;
    public ImageView dividerView;
    Resources resources;
    int backgroundColorRes;
    /**
     * Set false in onPageStarted and true in onPageFinished. refreshTheme notifies the page of the
     * display mode only while this is true.
     */
    boolean pageLoaded = false;
    WebBridge webBridge;
    PanelWebViewClient webViewClient;
    PanelWebChromeClient chromeClient;
    public CellRef cellRef;
    /**
     * Written only by bindCellRef. reportImpression passes the stored value back in, so it is 0
     * until a bind sets it.
     */
    public int bindPosition;
    String encoding = "UTF-8";
    String mimeType = "text/html";
    // 是否主动刷新
    public boolean needsRefresh;
    /**
     * The event given to the last bindCellRef that got past its position check. It is merged into
     * the click and hide events.
     */
    private AppLogEvent impressionParams;
    /**
     * True once the template HTML has been passed to loadDataWithBaseURL. bindCellRef uses it to
     * choose between loading the template and only resizing and pushing data.
     */
    private boolean templateLoaded;
    View.OnLongClickListener longClickListener;
    /**
     * One params object is reused for every height change. Its height is the value
     * updateWebViewHeight compares against to skip a change that would do nothing. It starts at
     * MATCH_PARENT.
     */
    LinearLayout.LayoutParams layoutParams;

    public PanelViewHolder(Context context) {
        this.context = context;
        appCore = AppData.getInstance();
        settingsManager = AppSettings.getInstance();
        resources = context.getResources();
        backgroundColorRes = R.color.activity_bg_color;
        webView = new SSWebView(context);
        // The bridge is bound to this WebView, and its callback is jsCallback, so calls from the
        // page reach the handlers at the end of the class.
        webBridge = appCore.createWebBridge(this.context, webView, null);
        webBridge.setCallback(jsCallback);
        webViewClient = new PanelWebViewClient(this.context, this);
        chromeClient = new PanelWebChromeClient();
        // isViewValid returns true, so every long press is consumed and the WebView's own
        // long-press handling does not run.
        longClickListener = (v) -> isViewValid(v);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Must run before setupWebView and bindCellRef, which use panelLayout and dividerView. The
     * cast requires the root of the layout to be a LinearLayout.
     */
    public void initView(View panelViewLayout) {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "inti panel view");
        }
        this.panelLayout = (LinearLayout) panelViewLayout;
        this.dividerView = panelViewLayout.findViewById(R.id.divider);
    }

    public void setupWebView() {
        // Collapses the view to 0 with no animation, so nothing shows until bindCellRef or
        // onPageFinished sets the real height. The call does nothing if the height is already 0.
        updateWebViewHeight(0, false);

        this.webView.setBackgroundColor(resources.getColor(backgroundColorRes));
        int childCount = this.panelLayout.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            this.panelLayout.removeViewAt(i);
        }
        // With the usual two children, the old WebView and the divider, the loop removes only
        // index 0. The WebView is then parentless and can be re-added here in front of the
        // divider, where addView would otherwise throw.
        this.panelLayout.addView(this.webView, 0);

        boolean hasNoImage = !appCore.isImageEnabled();
        // Below API 16, no-image mode is always off, whatever the app setting.
        if (Build.VERSION.SDK_INT < 16) {
            hasNoImage = false;
        }

        WebViewSettingsBuilder.
                from(context).
                setNoImageMode(hasNoImage).
                applyTo(this.webView);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.chromeClient);
        if (this.webBridge != null) {
            this.webBridge.attachWebView(this.webView);
        }
        this.webView.setOnLongClickListener(this.longClickListener);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBuiltInZoomControls(false);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        // The WebView's default user agent is given to AppLog before it is replaced by the app's
        // own agent, when that agent is non-empty.
        String defaultUa = this.webView.getSettings().getUserAgentString();
        if (!StringUtils.isEmpty(defaultUa)) {
            AppLog.setUserAgent(defaultUa);
        }

        String customUa = appCore.getHttpAgentForWebView(context, webView);
        if (!StringUtils.isEmpty(customUa)) {
            this.webView.getSettings().setUserAgentString(customUa);
        }
        // The listener returns false, so the WebView still receives every touch. The listener only
        // watches for ACTION_UP.
        this.webView.setOnTouchListener((view, motionEvent) -> onWebViewTouch(view, motionEvent));
    }

    /**
     * Each finger lift on the panel, including the end of a scroll, reports a widget click built
     * from the current impression parameters.
     */
    private boolean onWebViewTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AppEvents.WidgetClick widgetClick = new AppEvents.WidgetClick();
            widgetClick.combineEvent(getImpressionParams());
            EventReporter.reportEvent(widgetClick);
        }
        return false;
    }

    /**
     * Non-PGC cells return before anything changes. For a PGC cell, this.cellRef is set even when
     * its PanelData later turns out invalid.
     */
    public void refreshPanel(CellRef cellRef) {
        if (Logger.isDebug()) {
            Logger.debug(TAG, "refresh panel view");
        }
        if (cellRef == null || !cellRef.isPgcCell()) {
            return;
        }
        this.cellRef = cellRef;
        PanelData data = cellRef.pgcInfo;
        if (!PanelData.isValid(data)) {
            return;
        }
        setupWebView();
        // setupWebView has just put the WebView into panelLayout, so this check mainly fails when
        // the Context is not a live ArticleAbsActivity.
        if (!isPanelUsable(this.context, this.webView)) {
            return;
        }
        this.webView.setBackgroundColor(resources.getColor(backgroundColorRes));

        String html = data.templateHtml;
        if (!StringUtils.isEmpty(html)) {
            // An empty baseUrl falls back to the bundled article assets, so relative references
            // resolve against the app's assets. The same URL is also passed as the history URL.
            String baseUrl = StringUtils.isEmpty(data.baseUrl) ? "file:///android_asset/article/" : data.baseUrl;
            webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
            // Set as soon as loading starts, not when the page finishes. A following bindCellRef
            // therefore takes the already-loaded branch.
            templateLoaded = true;

            Logger.debug(TAG, "loadDataWithBaseUrl(refreshPanelTemplate), html-->" + html);
        }
    }

    /**
     * 刷新Panel的数据
     */
    public void refreshPanelData(Context context, CellRef cellRef, WebView webView, WebBridge webBridge) {
        // The WebView and bridge arrive as arguments so PanelWebViewClient can pass its own. Each
        // guard below returns silently.
        if (!isPanelUsable(context, webView)) {
            return;
        }
        if (cellRef == null || !cellRef.isPgcCell()) {
            return;
        }
        PanelData data = cellRef.pgcInfo;
        if (!PanelData.isValid(data)) {
            return;
        }
        // When dataFlag is false, the data gets message "error" and lastTimestamp is set to 0. The
        // height is left unchanged here; only the success branch sets it from cellHeight.
        if (!data.dataFlag) {
            // dataFlag=false，意味着错误，需要显示空白 CellHeight = 0
            try {
                if (data.data == null) {
                    data.data = new JSONObject();
                }
                data.data.put("message", "error");
            } catch (Exception e) {
                Logger.error(TAG, "exception in onPageFinished : " + e.toString());
                return;
            }
            data.lastTimestamp = 0L;
            Logger.info(TAG, "refreshPanelData, saveCategoryOther! dataFlag=" + cellRef.pgcInfo.dataFlag);
            if (Logger.isDebug()) {
                Logger.debug(TAG, "PanelViewHolder.refreshPanelData: cellHeight = 0");
            }
        } else {
            // cellHeight is in dp and is converted to pixels before it is applied.
            ViewUtils.setLayoutSize(webView, -3, (int) ViewUtils.dpToPx(context, data.cellHeight));
            if (Logger.isDebug()) {
                Logger.debug(TAG, "PanelViewHolder.refreshPanelData: cellHeight = " + data.cellHeight);
            }
        }

        // Captured before the merge below, so only the JavaScript-callback branch uses it. Null
        // data gives an empty string, which produces a call with no argument.
        String jsonStr = data.data != null ? data.data.toString() : "";
        if (!StringUtils.isEmpty(data.eventName)) {
            // data传递
            if (webBridge != null) {
                try {
                    // The merged JSON is stored back on PanelData, the height is animated to
                    // cellHeight, and the result is sent as the named event. Any exception in
                    // these steps is dropped.
                    data.data = IntentHelper.mergeJson(data.data, data.extraJson);
                    updateWebViewHeight((int) ViewUtils.dpToPx(context, data.cellHeight), true);
                    webBridge.sendEvent(data.eventName, data.data);
                    Logger.debug(TAG, "custom event '" + data.eventName + "' called, params-->" + data.data + ", extra-->" + data.extraJson);
                } catch (Exception e) {
                }
            }
        } else {
            // The callback name is called as a JavaScript function with the JSON as its literal
            // argument. For example, dataCallback "render" with data {"a":1} gives "javascript:
            // render({"a":1})".
            String js = "javascript: " + data.dataCallback + "(" + jsonStr + ")";
            try {
                WebViewScriptRunner.loadUrlOrScript(webView, js);
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Order matters. refreshPanel attaches the WebView and may load the template, then the params
     * are built and registered, then bindCellRef stores them and sizes the view, and last a
     * refetch may start.
     */
    public void reportImpression(CellRef cellRef, ArticleListAdapter mAdapter, ArticleItemActionCallback feedCallback) {
        // 在印象或列表展示的逻辑
        if (cellRef == null || cellRef.pgcInfo == null) {
            return;
        }
        PanelData data = cellRef.pgcInfo;
        try {
            // Failures here are only logged, so the impression is still recorded and the bind
            // still runs.
            refreshPanel(cellRef);
        } catch (Exception e) {
            Logger.logException(e);
        }
        StatisticEvents.ArticleParams params = new StatisticEvents.ArticleParams();
        if (feedCallback != null) {
            params.combineEvent(feedCallback.getImpressionHelper());
        }
        params.combineEvent(data.newWidgetEvent());
        params.combineJsonObject(cellRef.logExtra);
        if (cellRef.article != null) {
            params.mLogPb = cellRef.article.mLogPb;
            params.mImprId = cellRef.article.mImprId;
            params.mArticleClass = cellRef.article.mArticleClass;
            params.mArticleSubClass = cellRef.article.mArticleSubClass;
            params.mTopicId = EventParamsKt.joinTopicIds(cellRef.article.mTopicList);
        }
        // The title comes from this.cellRef, the cell last accepted by refreshPanel, not from the
        // cellRef argument.
        initBasic(1, cellRef.cellKey, params, this.cellRef.title);
        // Impressions are registered only while the adapter reports itself active.
        if (mAdapter.isActive()) {
            mAdapter.addImpression(this);
        }
        try {
            // needAnim false affects only the branch where the template is not yet loaded. The
            // already-loaded branch always animates.
            bindCellRef(cellRef, this.bindPosition, params, false);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // 如果数据过期的话，重新拉一遍
        if (data.templateEmpty || data.needsRefresh()) {
            // The thread starts after the bind, so the current content stays on screen while the
            // refetch runs.
            PanelThread thread = new PanelThread(context, cellRef, mAdapter.viewDataHelper, data.templateEmpty);
            thread.start();
        }
    }

    /**
     * Does nothing when the panel is unusable, the cell is not PGC, or position is negative.
     * Otherwise it stores the event and position, then takes one of three paths based on
     * templateHtml and templateLoaded.
     */
    public void bindCellRef(
            CellRef cellRef,
            int position,
            AppLogEvent event,
            boolean needAnim) {
        if (!isPanelUsable(this.context, this.webView)) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.debug(TAG, "bind panel view");
        }
        if (cellRef == null || !cellRef.isPgcCell() || position < 0) {
            return;
        }
        // The event is stored before the PanelData check, so click and hide events use it even if
        // the data is invalid.
        this.impressionParams = event;
        if (this.webBridge != null) {
            this.webBridge.setEventParams(event);
        }
        this.bindPosition = position;

        PanelData data = cellRef.pgcInfo;
        if (!PanelData.isValid(data)) {
            return;
        }
        String baseUrl = StringUtils.isEmpty(data.baseUrl) ?
                "file:///android_asset/article/" : data.baseUrl;

        this.cellRef = cellRef;

        if (StringUtils.isEmpty(data.templateHtml)) {
            // 设置默认高度为0
            updateWebViewHeight(0, false);
            this.templateLoaded = false;
            if (Logger.isDebug()) {
                Logger.debug(TAG, "PanelViewHolder.bindCellRef: templateHtml is empty.");
            }
        } else if (this.templateLoaded) {
            // 已加载过模板内容
            updateWebViewHeight((int) ViewUtils.dpToPx(context, data.cellHeight), true);
            // Data is pushed now only when it is not stale. Otherwise the page keeps what it
            // already shows.
            if (!data.needsRefresh()) {
                this.refreshPanelData(this.context, cellRef, this.webView, this.webBridge);
            }
        } else {
            // 模板内容尚未加载
            if (Logger.isDebug()) {
                Logger.debug(TAG, "PanelViewHolder.bindCellRef: cellHeight = " + data.cellHeight);
            }
            updateWebViewHeight((int) ViewUtils.dpToPx(context, data.cellHeight), needAnim);
            String html = data.templateHtml;
            try {
                this.webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
                this.templateLoaded = true;
                Logger.debug(TAG, "loadDataWithBaseUrl(bindCellRef), html-->" + html);
            } catch (Throwable e) {
                Logger.logException(e);
            }
        }

        // The divider is hidden while cellRef.visible is true and shown otherwise.
        if (this.cellRef.visible) {
            this.dividerView.setVisibility(View.GONE);
        } else {
            this.dividerView.setVisibility(View.VISIBLE);
        }

        this.refreshTheme();
    }

    /**
     * Does nothing if there is no WebView or the target equals the current layoutParams.height.
     * Otherwise it jumps to the target or animates over 200 ms. For example, 0 to 300 px writes
     * the interpolated heights on each frame, ending at 300.
     */
    private void updateWebViewHeight(final int destHeight, boolean needAnim) {
        if (webView == null) {
            return;
        }

        if (destHeight == layoutParams.height) {
            return;
        }

        Logger.debug(TAG, "updateWebViewHeight, height=" + destHeight);
        if (needAnim) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.height, destHeight);
            valueAnimator.setDuration(200L);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    layoutParams.height = val;
                    webView.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.start();
        } else {
            layoutParams.height = destHeight;
            webView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Runs its body at most once for each time needsRefresh is set, because it clears the flag
     * before it does anything else.
     */
    public void refreshTheme() {
        if (!isPanelUsable(this.context, this.webView)) {
            return;
        }
        boolean res;
        res = needsRefresh;
        if (!res) {
            return;
        }
        needsRefresh = false;
        webView.setBackgroundColor(resources.getColor(backgroundColorRes));
        dividerView.setImageResource(R.color.divider);
        if (pageLoaded && this.webBridge != null) {
            // needsRefresh was cleared above, so the value passed here is "1".
            this.webBridge.notifyDisplayMode(this.needsRefresh ? "0" : "1");
        }
    }

    public AppLogEvent getImpressionParams() {
        return impressionParams;
    }

    /**
     * Returns true for every view, which is how the long-click listener consumes the press.
     */
    private static boolean isViewValid(View v) {
        return true;
    }

    /**
     * Not static, so besides panelHolder it also reads the outer holder's cellRef, webBridge and
     * needsRefresh directly. The constructor passes that same holder.
     */
    class PanelWebViewClient extends WebViewClient {
        PanelViewHolder panelHolder;
        Context hostContext;
        AppData appCore;

        public PanelWebViewClient(Context hostContext, PanelViewHolder holder) {
            this.panelHolder = holder;
            this.hostContext = hostContext;
            appCore = AppData.getInstance();
        }

        @Override
        public void onPageStarted(final WebView webView, String url, Bitmap bitmap) {
            if (!isPanelUsable(this.hostContext, webView)) {
                return;
            }
            if (panelHolder == null || panelHolder.cellRef == null ||
                    !panelHolder.cellRef.isPgcCell()) {
                return;
            }
            panelHolder.pageLoaded = false;
            // The height drops to 0 while a new page loads and is restored in onPageFinished.
            ViewUtils.setLayoutSize(webView, -3, 0);
        }

        @Override
        public void onPageFinished(final WebView webView, final String url) {
            if (!isPanelUsable(this.hostContext, webView)) {
                return;
            }
            if (Logger.isDebug()) {
                Logger.debug(TAG, "panel view: onPageFinished");
            }
            if (url == null) {
                return;
            }
            // Loads of a blank page are ignored, so clearing the view never pushes data or changes
            // the height.
            if (url.equals("about:blank")) {
                return;
            }
            if (panelHolder == null || panelHolder.cellRef == null ||
                    !panelHolder.cellRef.isPgcCell()) {
                return;
            }
            // Data is pushed only when not stale. The height is then set from cellHeight whether
            // or not data was pushed.
            if (!cellRef.pgcInfo.needsRefresh()) {
                refreshPanelData(this.hostContext, this.panelHolder.cellRef,
                        webView, this.panelHolder.webBridge);
            }
            this.panelHolder.pageLoaded = true;
            webView.setBackgroundColor(panelHolder.resources.
                    getColor(panelHolder.backgroundColorRes));
            ViewUtils.setLayoutSize(webView, -3,
                    (int) ViewUtils.dpToPx(this.hostContext,
                            panelHolder.cellRef.pgcInfo.cellHeight));
            if (webBridge != null) {
                webBridge.notifyDisplayMode(needsRefresh ? "0" : "1");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            if (!isPanelUsable(this.hostContext, webView)) {
                return true;
            }
            if (StringUtils.isEmpty(url)) {
                return true;
            }
            Uri uri;
            WebBridge webBridge;
            try {
                uri = Uri.parse(url);
                if (uri == null || uri.getScheme() == null) {
                    return true;
                }
                webBridge = this.panelHolder.webBridge;
                if (webBridge == null || !webBridge.canHandleUri(uri)) {
                    return true;
                }
                if (panelHolder == null || panelHolder.cellRef == null ||
                        !panelHolder.cellRef.isPgcCell()) {
                    return true;
                }
                if (webBridge == null) {
                    return true;
                }
            } catch (Exception e) {
                Logger.error(TAG, "exception in shouldOverrideUrlLoading : " + e.toString());
                return true;
            }
            try {
                webBridge.handleUri(uri);
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onLoadResource(final WebView webView, final String url) {
            if (!isPanelUsable(this.hostContext, webView)) {
                return;
            }
            if (StringUtils.isEmpty(url)) {
                return;
            }
            if (panelHolder == null || panelHolder.cellRef == null ||
                    !panelHolder.cellRef.isPgcCell()) {
                return;
            }
        }
    }

    /**
     * Adds nothing to the default chrome client behaviour.
     */
    static class PanelWebChromeClient extends WebChromeClient {
    }

    /**
     * The WebView is destroyed before the bridge is released. Any Throwable is logged and not
     * rethrown.
     */
    public void destroyWebView() {
        try {
            com.ss.android.framework.hybird.WebViewLifecycle.destroy(this.webView);
            if (this.webBridge != null) {
                this.webBridge.release();
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * True only for a live ArticleAbsActivity and a WebView that has a parent. A detached WebView
     * fails the check, so binding before setupWebView has attached it does nothing.
     */
    private static boolean isPanelUsable(final Context context, final WebView webView) {
        return context instanceof ArticleAbsActivity && !((ArticleAbsActivity) context).isPageDestroyed()
                && webView != null && webView.getParent() != null;
    }

    /**
     * Handles calls from the page: size changes, close, and hide.
     */
    private WebBridgeCallback jsCallback = new WebBridgeCallback.WebBridgeCallbackAdapter() {
        @Override
        public void onPanelHeightChanged(int cellHeight, JSONObject extraJson) {
            // Negative heights are ignored. A height of 0 is accepted and collapses the panel.
            if (cellHeight < 0) {
                return;
            }

            if (cellRef == null || cellRef.pgcInfo == null) {
                return;
            }

            // Height and extras are saved before the usability check, so they are kept for the
            // next bind even when the view cannot be resized now.
            cellRef.pgcInfo.extraJson = extraJson;
            cellRef.pgcInfo.cellHeight = cellHeight;

            if (Logger.isDebug()) {
                Logger.debug(TAG, "PanelViewHolder.panelHeight: cellHeight = " + cellHeight);
            }

            // 保存额外参数
            PanelData.prepareExtraData(cellRef, false);

            if (!isPanelUsable(context, webView)) {
                return;
            }

            updateWebViewHeight((int) ViewUtils.dpToPx(context, cellRef.pgcInfo.cellHeight), true);
        }

        @Override
        public void onPanelClosed() {
            if (cellRef == null || cellRef.pgcInfo == null) {
                return;
            }
            // Closing removes the panel with false as the last flag. Hiding passes true and also
            // sends an extra action and a hide event.
            appCore.removePanel(cellRef.pgcInfo.panelId, cellRef.category, cellRef.listCategory, false);
        }

        @Override
        public void onPanelHidden(JSONObject mExtra) {
            appCore.removePanel(cellRef.pgcInfo.panelId, cellRef.category, cellRef.listCategory, true);
            ItemActionManager actionManager = new ItemActionManager(context, appCore);
            actionManager.sendExtraAction(18, cellRef.pgcInfo.panelId, mExtra, null);

            AppEvents.WidgetHide widgetHide = new AppEvents.WidgetHide();
            widgetHide.combineEvent(getImpressionParams());
            EventReporter.reportEvent(widgetHide);
        }
    };
}

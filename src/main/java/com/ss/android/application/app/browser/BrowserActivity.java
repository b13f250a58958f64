/*
 * Hosts one in-app web page. initViews reads the launch intent's extras, sets up the title bar
 * buttons, and passes the URL and chosen flags to a BrowserFragment, which it keeps only through a
 * weak reference. Title bar clicks and popup menu items reach the fragment's WebView through
 * getWebView, which returns null once the fragment or its view is gone. A back press first steps
 * back through the WebView history, while the close-all button skips that history. Ad data read
 * from the intent is exposed through getAd and released in onDestroy, and finishing the last
 * activity in the task starts a launch intent.
 */
package com.ss.android.application.app.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.ad.core.Ad;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.ad.AdContext;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.tracking.AdIntentHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.ShareHandler;
import com.ss.android.application.article.share.ShareProxyActivity;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.compat.ClipboardUtils;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.ReportEvents;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;

public class BrowserActivity extends AbsSlideBackActivity implements BrowserFragment.NavigationListener,
        AdContext, SourceParamProvider {

    /**
     * Assigned only after super.initViews, so hideNavBar and showNavBar do nothing if called
     * before that point.
     */
    private View titleBar;
    protected ImageView topMoreButton;
    protected ImageView shareButton;
    AppData appCore;
    /**
     * Held weakly, so every reader must handle a null fragment; the fragment manager keeps the
     * added fragment itself.
     */
    private WeakReference<BrowserFragment> fragmentRef;
    /**
     * Both bridges are built on first request and then reused; see getStatParam and
     * getSourceParam.
     */
    private AppEvents.ViewParamsBridge pageStatParam;
    private AppEvents.SourceParamsBridge sourceParam;
    /**
     * Share title: starts empty, is filled from the "title" extra, and is updated by setTitle when
     * the new title is a String.
     */
    protected String title = "";
    /**
     * Raw "ext_json" extra, merged into the source parameters the first time getSourceParam runs.
     */
    protected String extJson;
    /**
     * Reset to "setting" in initViews when the intent has no page type or an empty one.
     */
    private String pageType = "setting";

    /**
     * Filled by prepareAd, which runs only when the activity has an intent; onDestroy passes it
     * back for release.
     */
    private AdIntentHelper.AdIntentExtras adInfo;
    /**
     * Set only when the intent's ad model is an InhouseAd; otherwise it stays null and getAd
     * returns null.
     */
    private InhouseAd adData;

    private ImageView closeAllButton;

    /**
     * Routes title bar clicks by view id. Both back buttons go through onBackPressed, so they step
     * back in the page history first, while the close-all button calls onBackClicked and leaves at
     * once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.top_more_title) {
                // Any Throwable from building or showing the popup is caught and ignored.
                try {
                    PopupMenu popupMenu = new PopupMenu(BrowserActivity.this, topMoreButton);
                    popupMenu.inflate(R.menu.browser_more);
                    popupMenu.setOnMenuItemClickListener(menuListener);
                    popupMenu.show();
                } catch (Throwable e) {
                }
            } else if (viewId == R.id.browser_share_btn) {
                // Shares the URL the WebView shows now, which can differ from the launch URL after
                // in-page navigation; nothing happens when there is no live WebView.
                WebView webView = getWebView();
                if (webView != null) {
                    shareArticle(webView.getUrl());
                }
            } else if (viewId == R.id.back_transparent || viewId == R.id.back) {
                onBackPressed();
            } else if (viewId == R.id.close_all_webpage) {
                onBackClicked();
            }
        }
    };

    /**
     * Handles the popup's three items and always returns true, so the click counts as consumed
     * even when the WebView is gone.
     */
    private PopupMenu.OnMenuItemClickListener menuListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            WebView webView = getWebView();
            if (webView == null) {
                return true;
            }

            int id = item.getItemId();
            // Each action uses the page URL read at click time, not the launch URL.
            String url = webView.getUrl();
            if (id == R.id.openwithbrowser) {
                openInBrowser(url);
            } else if (id == R.id.copylink) {
                copyLink(url);
            } else if (id == R.id.refresh) {
                refresh();
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientation();
        setStatusBarColor(getResources().getColor(R.color.white));
        StatusBarUtils.adjustStatusBar(this);
    }

    /**
     * Locks the screen to portrait when the intent asks for it.
     */
    private void applyOrientation() {
        if (getIntent() != null && getIntent().getBooleanExtra(
                "bundle_only_portrait",
                false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Protected so a subclass can return another fragment; the default comes from appCore, which
     * initViews assigns before calling this.
     */
    protected BrowserFragment createFragment() {
        return appCore.getBrowserConfig();
    }

    @Override
    protected void initViews() {
        topMoreButton = findViewById(R.id.top_more_title);
        View back = findViewById(R.id.back_transparent);
        back.setOnClickListener(clickListener);
        shareButton = (ImageView) findViewById(R.id.browser_share_btn);
        shareButton.setOnClickListener(clickListener);

        // Must be assigned before createFragment and shareArticle, which both read appCore.
        appCore = AppData.getInstance();
        final Intent intent = getIntent();
        String url = null;
        String referer = null;
        boolean userWebviewTitle = false;
        boolean noHWAsked = false;
        String trackKey = null;
        boolean hideMoreButton = false;
        boolean hideNavigation = false;
        boolean showWhiteBackBtn = false;
        boolean allowsCustomFragment = false;
        boolean overrideAcceptLanguage = false;
        String pageName = null;
        boolean forbidShare = false;
        String jsonValue = "";
        boolean needCommonParams = false;
        boolean isAdChoices = false;
        if (intent != null) {
            final String initDataString = intent.getDataString();
            // A data URI takes precedence: if an intent has both data and a "url" extra, the data
            // string is opened.
            url = (initDataString != null) ? initDataString : intent.getStringExtra("url");
            referer = intent.getStringExtra("referer");
            userWebviewTitle = intent.getBooleanExtra("bundle_user_webview_title", false);
            noHWAsked = intent.getBooleanExtra("bundle_no_hw_acceleration", false);
            trackKey = intent.getStringExtra("webview_track_key");
            hideMoreButton = intent.getBooleanExtra("hide_more_button", false);
            hideNavigation = intent.getBooleanExtra("hide_navigation_bar", false);
            showWhiteBackBtn = intent.getBooleanExtra("show_white_back_btn", false);
            allowsCustomFragment = intent.getBooleanExtra("allows_custom_fragment", false);
            overrideAcceptLanguage = intent.getBooleanExtra("override_accrpt_language", false);
            needCommonParams = intent.getBooleanExtra("need_common_params", false);
            jsonValue = intent.getStringExtra("ext_json");
            // Kept in a field because getSourceParam reads it later.
            extJson = jsonValue;
            String statusBarColor = intent.getStringExtra("status_bar_color");
            pageName = intent.getStringExtra("page_name");
            forbidShare = intent.getBooleanExtra("forbid_share", false);
            isAdChoices = intent.getBooleanExtra("is_ad_choices", false);

            if (!TextUtils.isEmpty(statusBarColor)) {
                statusBarHelper.setStatusBarColor(statusBarColor);
            }

            pageType = intent.getStringExtra("bundle_page_type");
            if (TextUtils.isEmpty(pageType)) {
                pageType = "setting";
            }
            // The boolean result of prepareAd is not used here.
            prepareAd();
        }

        // Records the page type as the share type for events; with no intent this is "setting".
        eventParamHelper.put("share_type", pageType);
        // Example: page type "activity" with a URL containing "/activity/festival" adds a campaign
        // name to the event params.
        if ("activity".equals(pageType) && !TextUtils.isEmpty(url)) {
            if (url.contains("/activity/festival")) {
                eventParamHelper.put("activity_name", "new_year_campaign_2019");
            }
        }

        // titlebar initialized in parent
        super.initViews();
        titleBar = findViewById(R.id.title_bar);
        String titleText = intent != null ? intent.getStringExtra("title") : null;
        // A null or empty title extra becomes "", so shareArticle always gets a string.
        this.title = StringUtils.isEmpty(titleText) ? "" : titleText;
        this.titleView.setText(title);
        // Share and more buttons exclude each other. If sharing is allowed, only the share button
        // shows. If it is forbidden, the share button hides and the more button shows unless
        // hide_more_button is set. Example: forbid_share true and hide_more_button false give more
        // visible and share gone.
        if (!forbidShare) {
            ViewUtils.setVisibilitySafely(shareButton, View.VISIBLE);
            ViewUtils.setVisibilitySafely(topMoreButton, View.GONE);
        } else {
            if (hideMoreButton) {
                ViewUtils.setVisibilitySafely(topMoreButton, View.GONE);
            } else {
                ViewUtils.setVisibilitySafely(topMoreButton, View.VISIBLE);
            }
            ViewUtils.setVisibilitySafely(shareButton, View.GONE);
        }
        if (hideNavigation) {
            hideNavBar();
        }
        topMoreButton.setOnClickListener(clickListener);
        // A missing or invalid URL ends the activity here, before any fragment exists, so
        // fragmentRef stays null and getWebView returns null; finish also runs its task-root
        // relaunch.
        if (!IntentHelper.isUrlValid(url)) {
            finish();
            return;
        }
        ViewUtils.setVisibilitySafely(back, showWhiteBackBtn ? View.VISIBLE : View.GONE);
        // Ad choices pages hide both buttons, overriding the forbid_share choice made above.
        if (isAdChoices) {
            ViewUtils.setVisibilitySafely(topMoreButton, View.GONE);
            ViewUtils.setVisibilitySafely(shareButton, View.GONE);
        }

        // Arguments for the fragment. The track key, referer, no-HW flag, page name and ad event
        // tag are added only when set, so the fragment can tell an absent value from a default.
        // The no-cache flag is copied whenever the extra exists, even when it is false.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", url);
        bundle.putBoolean("bundle_user_webview_title", userWebviewTitle);
        bundle.putBoolean("allows_custom_fragment", allowsCustomFragment);
        bundle.putBoolean("override_accrpt_language", overrideAcceptLanguage);
        bundle.putString("bundle_page_type", pageType);
        if (!StringUtils.isEmpty(trackKey)) {
            bundle.putString("webview_track_key", trackKey);
        }
        if (!StringUtils.isEmpty(referer)) {
            bundle.putString("referer", referer);
        }
        if (noHWAsked) {
            bundle.putBoolean("bundle_no_hw_acceleration", noHWAsked);
        }
        if (intent != null && intent.hasExtra("bundle_load_no_cache")) {
            bundle.putBoolean("bundle_load_no_cache", intent.getBooleanExtra(
                    "bundle_load_no_cache", false));
        }
        if (!StringUtils.isEmpty(pageName)) {
            bundle.putString("page_name", pageName);
        }
        bundle.putBoolean("need_common_params", needCommonParams);
        if (intent != null) {
            String tag = intent.getStringExtra("bundle_ad_event_tag");
            if (tag != null) {
                bundle.putString("bundle_ad_event_tag", tag);
            }
        }

        final BrowserFragment fragment = createFragment();
        this.fragmentRef = new WeakReference<>(fragment);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.browser_fragment, fragment);
        // commit is asynchronous, so the fragment's view is not ready right after this line;
        // getWebView checks isViewValid for that reason.
        transaction.commit();
        // backView comes from the parent's title bar and, like the transparent back button, routes
        // to onBackPressed.
        backView.setOnClickListener(clickListener);

        // close all urls
        closeAllButton = (ImageView) findViewById(R.id.close_all_webpage);
        closeAllButton.setOnClickListener(clickListener);
    }

    /**
     * Stores the intent's ad extras in adInfo and narrows the model to adData when it is an
     * InhouseAd; returns whether the ad key is non-empty.
     */
    public boolean prepareAd() {
        this.adInfo = AdIntentHelper.readAdFromIntent(this, getIntent(), true);
        if (this.adInfo.adModel instanceof InhouseAd) {
            this.adData = (InhouseAd)this.adInfo.adModel;
        }
        return !TextUtils.isEmpty(this.adInfo.adKey);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.browser_activity;
    }

    private void refresh() {
        // Skipped when the fragment has been collected or its view is not valid, so a menu tap
        // during teardown does nothing.
        BrowserFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        if (fragment != null && fragment.isViewValid()) {
            fragment.refresh();
        }
    }

    /**
     * An empty URL is ignored; a failing startActivity, for example when no app handles the URL,
     * is caught and its stack trace printed.
     */
    private void openInBrowser(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareArticle(String url) {
        // Builds a share article from the current URL and the title field, so a title passed to
        // setTitle is used.
        Article article = Article.createShareArticle(url, title);
        ArticleShareHelper shareHelper = new ArticleShareHelper(this, eventParamHelper,
                new ItemActionManager(this, appCore), 5);
        shareHelper.setArticle(article);
        shareHelper.showShareDialog(article, ReportEvents.EventName.NAVIGATION_BAR);
    }

    private void copyLink(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // The share cache maps a long URL to its short URL. On a miss, a short URL is requested,
        // cached and copied; if the request fails, the long URL is copied instead. Example: the
        // first copy of a page sends a request, and a second copy of the same URL uses the cached
        // short link.
        String cachedType = ShareProxyActivity.shareTypeCache.get(url);
        if (TextUtils.isEmpty(cachedType)) {
            ShareHandler.reqGetShortURL(this, url, new ShareHandler.ShortUrlCallback() {
                @Override
                public void onShortUrlReceived(String shortUrl) {
                    ShareProxyActivity.shareTypeCache.put(url, shortUrl);
                    copyOnUiThread(shortUrl);
                }

                @Override
                public void onShortUrlFailed() {
                    copyOnUiThread(url);
                }
            });
        } else {
            copyOnUiThread(cachedType);
        }
    }

    /**
     * Clipboard and toast work runs on the main thread; when called from any other thread, it
     * posts to the main looper.
     */
    private void copyOnUiThread(final String cachedType) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            copyToClipboard(cachedType);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(cachedType);
                }
            });
        }
    }

    private void copyToClipboard(String shortUrl) {
        // Uses an empty clip label; the toast confirms the copy.
        ClipboardUtils.copyText(this, "", shortUrl);
        showToast(R.string.copied);
    }

    void showToast(int id) {
        ViewUtils.showToast(this, id);
    }

    /**
     * Returns null when there is no fragment, when it was collected, or when its view is not
     * valid, so every caller must check for null.
     */
    private WebView getWebView() {
        BrowserFragment fragment = this.fragmentRef != null ?
                this.fragmentRef.get() : null;
        if (fragment != null && fragment.isViewValid()) {
            return fragment.webView;
        }
        return null;
    }

    /**
     * Calls the parent's back handling directly, skipping the WebView history step in
     * onBackPressed, so the close-all button leaves at once.
     */
    protected void onBackClicked() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The result is set before super.finish so the caller receives RESULT_OK with an empty
        // intent.
        setResult(RESULT_OK, new Intent());
        super.finish();
        // When this activity is the task root, a launch intent for a fixed package is started with
        // a quick-launch flag and the event params; nothing starts if no launch intent is found.
        if (isTaskRoot()) {
            final Intent intent = IntentHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
            if (intent != null) {
                intent.putExtra("quick_launch", true);
                EventParamUtils.putEventParamKey(intent, this);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // check sub webview first
        WebView webView = getWebView();
        // Example: after two link taps, two back presses return through the history to the first
        // page, and a third closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }

        super.onBackPressed();
    }

    protected void showNavBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNavBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public boolean isTitleEmpty() {
        // Reads the text on screen, not the title field.
        return StringUtils.isEmpty(titleView.getText().toString());
    }

    @Override
    public AppLogEvent getStatParam(boolean next) {
        // Built once with a fixed view name; the next flag does not change the result.
        if (pageStatParam == null) {
            pageStatParam = new AppEvents.ViewParamsBridge();
            pageStatParam.mView = "Browser";
        }
        return pageStatParam;
    }

    @Override
    public AppLogEvent getSourceParam() {
        if (sourceParam == null) {
            // extJson is merged only on the first call; later calls return the same object even if
            // extJson has changed.
            sourceParam = new AppEvents.SourceParamsBridge();
            sourceParam.combineJsonObject(extJson);
        }
        return sourceParam;
    }

    @Override
    public void onNavigationChanged(boolean canFinish) {
        // Shows the close-all button when canFinish is true and removes it from the layout
        // otherwise.
        ViewUtils.setVisibilitySafely(closeAllButton, canFinish ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; adInfo is set only when prepareAd ran.
        AdIntentHelper.releaseAdFromIntent(this, this.adInfo, true);
    }

    @Override
    public Ad getAd() {
        return adData;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A CharSequence that is not a String is passed to the parent but leaves the share title
        // unchanged.
        if (title instanceof String) {
            this.title = (String)title;
        }
    }
}

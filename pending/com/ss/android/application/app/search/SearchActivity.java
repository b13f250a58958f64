/*
 * Runs a search screen made of a text input, a suggestion list and a WebView that shows the search
 * result page. Typed text goes through afterTextChanged into the shared suggestion adapter and,
 * when the remote switch is on, into requestSuggestions, which fetches on an IO thread, caches by
 * query and shows results only if the input still holds that query. Submitting trims the text,
 * reports an event and then does one of two things: before the page has navigated to a
 * searchDidInit URL it loads the full search page, and after that it hands the query to the loaded
 * page through the JS bridge. tipsMode decides whether the same adapter feeds an inline ListView
 * or the input's own drop-down. initViews reads appConfig, category and searchSource, which
 * initData sets, so initData must have run first.
 */
package com.ss.android.application.app.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.AppUrls;
import com.ss.android.application.app.model.ResponseWrapper;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.schema.EventSender;
import com.ss.android.application.app.stat.event.CommentSourceEvent;
import com.ss.android.application.app.stat.event.SearchInputEvent;
import com.ss.android.application.app.stat.event.SearchTipShownEvent;
import com.ss.android.application.app.stat.event.SearchTipsClickEvent;
import com.ss.android.application.app.stat.event.SearchWebEvent;
import com.ss.android.application.app.stat.event.ViewEvent;
import com.ss.android.application.article.subscribe.SubscribeInfo;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.framework.analytics.PageTracker;
import com.ss.android.framework.event.EventRegistry;
import com.ss.android.framework.hybird.JsBridge;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.WapStatHelper;
import com.ss.android.framework.hybird.WebViewSetup;
import com.ss.android.utils.GsonHolder;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.core.StatEvents;
import com.ss.android.framework.statistic.core.StatisticEvent;
import com.ss.android.framework.statistic.core.StatisticParams;
import com.ss.android.network.threadpool.ThreadPool;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSAutoCompleteTextView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.DialogUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class SearchActivity extends AbsSlideBackActivity implements View.OnClickListener,
        SearchSuggestionAdapter.OnTipListener, SubscribeManager.SubscribeListener{

    private static String TAG = SearchActivity.class.getSimpleName();
    /**
     * Set only when the intent carries a non-empty search_query_keyword; the screen then starts by
     * submitting that keyword instead of loading an empty page.
     */
    private boolean hasKeyword = false;
    private String keyword = "";

    /***
     * Layout Views
     ***/
    private ImageView cancelButton;
    private SSAutoCompleteTextView searchInput;
    private ProgressBar progressBar;
    private SSWebView webView;
    private ListView searchInputTips;

    private InputMethodManager inputMethodManager;
    private AppConfig appConfig;
    private String category;
    private SearchSuggestionAdapter suggestionAdapter;
    private int fontSizeMode;
    /**
     * Maps each query text to the suggestion list returned for it. Entries are never evicted while
     * the activity lives, and onDestroy clears and nulls the map, which the response handler
     * checks before writing.
     */
    private HashMap<String, ArrayList<String>> suggestionCache = new HashMap<>();
    private SearchStatHelper statHelper;
    /**
     * Last tab named by a switchSearchTab URL that the page navigated to.
     */
    private String currentTab;
    private JsBridge jsBridge;

    /***
     * flags
     ***/
    private boolean searchInited;
    /**
     * True while the initial empty-query page loads and until searchDidInit arrives; while it is
     * set, progress below 100 is not drawn.
     */
    private boolean pageLoading;
    private boolean suggestionEnabled;
    /**
     * True only for category "0" or "13" with the tips switch at 1. It decides whether suggestions
     * appear in the inline searchInputTips list or in the input's drop-down.
     */
    private boolean tipsMode;

    /***
     * html logs
     ***/
    private WapStatHelper wapStatHelper;
    /**
     * Tab name from the intent, appended in lower case to the page URL.
     */
    private String tabSource;

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.search_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        appConfig = AppConfig.getInstance();

        inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        statHelper = SearchStatHelper.with(this);
        // JSON string that getIntentEvent later merges into every reported search event.
        searchSource = getIntent().getStringExtra("search_source");
        category = getIntent().getStringExtra("category");
        fontSizeMode = appConfig.getFontSize();
        wapStatHelper = new WapStatHelper();
        wapStatHelper.reset(0, 0);
        setPageSource("click_search", true);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void initViews() {
        super.initViews();

        // Paired with the unregister call in onDestroy.
        EventRegistry.register(this);

        cancelButton = (ImageView) findViewById(com.ss.android.article.pagenewark.R.id.cancel_search);
        searchInput = (SSAutoCompleteTextView) findViewById(com.ss.android.article.pagenewark.R.id.search_input);
        String hint = getString(com.ss.android.ad.R.string.search_hint,
                getString(com.ss.android.ad.R.string.search_hint_name));
        searchInput.setHint(hint);
        View backBtn = findViewById(com.ss.android.article.pagenewark.R.id.back);
        progressBar = (ProgressBar) findViewById(com.ss.android.article.pagenewark.R.id.progressbar);
        webView = (SSWebView) findViewById(com.ss.android.article.pagenewark.R.id.webview);

        WebViewSetup.with(this).setEnabled(true).into(webView);
        SearchWebViewClient webViewClient = new SearchWebViewClient();
        SearchChromeClient webChromeClient = new SearchChromeClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        SearchWebEvent searchWebEvent = new SearchWebEvent();
        // Merges the intent's source params with the "Search" page-view params, so events raised
        // through the bridge carry both.
        searchWebEvent.combineEvent(getIntentEvent(), getStatEvent(true));

        jsBridge = appConfig.createJsBridge(this, webView, searchWebEvent);
        // Only a bridge that is also an EventSender gets the lifecycle monitor and the follow
        // handling below.
        if (jsBridge instanceof EventSender) {
            EventSender eventSender = (EventSender) jsBridge;
            eventSender.setLifecycleMonitor(lifecycleMonitor);

            eventSender.setEventListener(new EventSender.EventListener() {
                @Override
                public void onEvent(boolean succeed, Map<String, String> params, String eventName) {
                    // A successful FollowDidUpdate from the page toggles local subscription state
                    // for the media id in the "key" param. If that id is not subscribed, it is
                    // added, marked changed and a FollowEvent is reported; otherwise it is removed
                    // and an UnfollowEvent is reported.
                    if ("FollowDidUpdate".equals(eventName) && succeed) {
                        try {
                            // With null params the id string is empty, and string2Long is given 0
                            // as its default.
                            String mediaId = params != null ? params.get("key") : "";
                            long followId = StringUtils.string2Long(mediaId, 0);
                            StatEvents.MediaEvent event;
                            if (!SubscribeManager.getInstance().isSubscribed(followId)) {
                                event = new StatEvents.FollowEvent();
                                SubscribeInfo pi = new SubscribeInfo();
                                pi.setId(followId);
                                SubscribeManager.getInstance().addSubscribe(pi);
                                SubscribeManager.getInstance().setChanged(true);
                            } else {
                                event = new StatEvents.UnfollowEvent();
                                SubscribeManager.getInstance().removeSubscribe(followId);
                            }
                            event.mMediaId = mediaId;
                            event.mSource = "search";
                            EventReporter.report(SearchActivity.this, event);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }

        cancelButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("search_query_keyword")) {
                keyword = intent.getStringExtra("search_query_keyword");
                if (!TextUtils.isEmpty(keyword)) {
                    hasKeyword = true;
                }
            }
            // When present, this URL's query string replaces the typed query on the first page
            // load; onPageFinished clears it, so later loads use the typed text.
            if (intent.hasExtra("search_query_url")) {
                searchUrl = intent.getStringExtra("search_query_url");
            }
            tabSource = intent.getStringExtra("search_tab_source");
        }

        suggestionEnabled = (appConfig.getSearchSuggestionSwitch() == 1);

        tipsMode = ("0".equals(category) || "13".equals(category)) && appConfig.getSearchTipsSwitch() == 1;

        // The same adapter serves both display modes; tipsMode only changes how it renders.
        suggestionAdapter = new SearchSuggestionAdapter(this, this, tipsMode);

        if (tipsMode) {
            initTipsList();
        }

        initListeners();
        // Must follow initListeners: with a keyword, setText fires the TextWatcher registered
        // there, which shows the cancel button and may request suggestions.
        initSearchMode();

        // Removed again in onDestroy.
        SubscribeManager.getInstance().addListener(this);
    }

    /**
     * dropDowntips列表
     */
    private void initTipsList() {
        // The list is only looked up in tips mode, so searchInputTips stays null in drop-down
        // mode.
        searchInputTips = (ListView) findViewById(com.ss.android.article.pagenewark.R.id.search_input_tips);
        ViewUtils.setVisibility(searchInputTips, View.VISIBLE);

        searchInputTips.setAdapter(suggestionAdapter);
        searchInputTips.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (Logger.isDebug()) {
                    Logger.info(TAG, "onScrollStateChanged scrollState " + scrollState);
                }
                // Hides the keyboard once the user starts dragging the list by touch; fling and
                // idle states leave it as it is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (Logger.isDebug()) {
                    Logger.info(TAG, "onScroll firstVisibleItem " + firstVisibleItem
                            + " firstVisibleItem " + firstVisibleItem
                            + " totalItemCount " + totalItemCount);
                }
            }
        });
    }

    private void initListeners() {
        // Focus is requested only without a keyword, because with a keyword the search runs at
        // once.
        if (!hasKeyword) {
            searchInput.requestFocus();
        }
        // Deferred to the UI queue so the view is attached first. Filtering with "" loads the
        // empty-query content, and in drop-down mode the drop-down opens only when no keyword was
        // given.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                if (isViewValid()) {
                    suggestionAdapter.getFilter().filter("");
                    if (!tipsMode && !hasKeyword) {
                        searchInput.showDropDown();
                    }
                }
            }
        });

        // Any editor action, whatever its actionId, submits with source "Input" and consumes the
        // event.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitSearch("Input");
                return true;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isViewValid()) {
                    // Trimmed, so text made only of spaces takes the empty path below.
                    String search = s.toString().trim();

                    // In tips mode every change also filters the adapter locally, besides any
                    // remote request below.
                    if (tipsMode) {
                        suggestionAdapter.getFilter().filter(search);
                    }
                    // Clearing the text resets the screen. It hides the cancel button and the
                    // WebView, blanks the page, reopens the keyboard after a delay, empties the
                    // adapter's suggestions and brings the tips list back in tips mode.
                    if (StringUtils.isEmpty(search)) {
                        ViewUtils.setVisibility(cancelButton, View.GONE);
                        ViewUtils.setVisibility(webView, View.GONE);
                        webView.loadUrl(null);
                        showKeyboardDelayed();
                        showSuggestions(null, null);
                        ViewUtils.setVisibility(searchInputTips, tipsMode ? View.VISIBLE : View.GONE);
                    } else {
                        ViewUtils.setVisibility(cancelButton, View.VISIBLE);
                        if (suggestionEnabled) {
                            requestSuggestions(search);
                        }
                    }
                }
            }
        });

        // Drop-down setup only for drop-down mode: anchored to search_layout, full screen width,
        // and a threshold of 0 so it can open while the input is empty.
        if (!tipsMode) {
            searchInput.setDropDownHorizontalOffset(0);
            searchInput.setDropDownVerticalOffset(0);
            searchInput.setDropDownAnchor(com.ss.android.article.pagenewark.R.id.search_layout);
            searchInput.setDropDownWidth(ViewUtils.getScreenWidth(this));
            searchInput.setAdapter(suggestionAdapter);
            searchInput.setThreshold(0);

            searchInput.setOnClickListener(this);

            // Gaining focus reopens the drop-down on the next UI loop pass.
            searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (isViewValid()) {
                        final AutoCompleteTextView autoCompleteView = (AutoCompleteTextView) v;
                        if (autoCompleteView != null && hasFocus) {
                            autoCompleteView.post(new Runnable() {
                                @Override
                                public void run() {
                                    autoCompleteView.showDropDown();
                                }
                            });
                        }
                    }
                }
            });

            // OnDismissListener exists from API 17; older devices get no dismiss handling.
            if (Build.VERSION.SDK_INT >= 17) {
                searchInput.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the drop-down while the input is empty and the adapter has items
                        // also closes the keyboard.
                        if (suggestionAdapter.getCount() > 0
                                && TextUtils.isEmpty(searchInput.getText().toString())) {
                            hideKeyboard();
                        }
                    }
                });
            }
        }
    }

    private void requestSuggestions(final String query) {
        // A cache hit shows suggestions at once with no request. For example, typing "ab",
        // deleting the "b" and typing it again reuses the stored "ab" list.
        if (suggestionCache.containsKey(query)) {
            showSuggestions(query, suggestionCache.get(query));
        } else {
            // Builds the request on the IO scheduler and delivers its result on the main thread.
            Observable
                    .create(new Observable.OnSubscribe<ArrayList<String>>() {
                        @Override
                        public void call(Subscriber<? super ArrayList<String>> subscriber) {
                            try {
                                Map<String, Object> params = new HashMap<>();
                                params.put("query", query);
                                String r = SearchApiHolder.getInstance().getSuggestion(params);
                                ResponseWrapper<SuggestionResponse.SuggestionData>
                                        responseWrapper = GsonHolder.getGson().fromJson(r,
                                        new TypeToken<ResponseWrapper<SuggestionResponse.SuggestionData>>() {
                                        }.getType());
                                if (responseWrapper != null) {
                                    // Only a response whose message is "success" and which has
                                    // data emits a list. Anything else completes with nothing
                                    // emitted and leaves the adapter unchanged.
                                    if ("success".equals(responseWrapper.message) &&
                                            responseWrapper.getData() != null) {
                                        SuggestionResponse.SuggestionData data = responseWrapper.getData();
                                        subscriber.onNext(data.suggestions);
                                    }
                                }
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(ThreadPool.ioScheduler()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<String>>() {
                        @Override
                        public void onNext(ArrayList<String> suggestions) {
                            // the cache is released in onDestroy
                            if (suggestions != null && suggestionCache != null) {
                                suggestionCache.put(query, suggestions);
                                // A reply for an older keystroke is still cached but shown only
                                // while the input text equals its query.
                                if (searchInput != null
                                        && query.equals(searchInput.getText().toString())) {
                                    showSuggestions(query, suggestions);
                                }
                            }
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    @Override
    public void onSubscribeChanged(long id, boolean isSubSubscribeed) {

    }

    private void showSuggestions(String query,
            ArrayList<String> suggestions) {
        // The clearing path passes null for both arguments.
        suggestionAdapter.setSuggestions(query, suggestions);
    }

    private void initSearchMode() {
        // With a keyword, setText fires the TextWatcher and the search is submitted with source
        // "Intent". Without one, the empty-query page loads hidden, and pageLoading keeps the
        // progress bar quiet until searchDidInit.
        if (hasKeyword) {
            searchInput.setText(keyword);
            submitSearch("Intent");
        } else {
            ViewUtils.setVisibility(webView, View.INVISIBLE);
            pageLoading = true;
            loadSearchPage("");
        }
    }

    @Override
    public void onTipSelected(String query, String type) {
        // Setting the text fires the TextWatcher before the search is submitted, using the tip's
        // type as the source.
        searchInput.setText(query);
        if (tipsMode) {
            ViewUtils.setVisibility(searchInputTips, View.GONE);
        }
        submitSearch(type);
    }

    @Override
    public void onTipShown(String query) {
        SearchTipShownEvent event = new SearchTipShownEvent();
        EventReporter.report(this, event);
    }

    @Override
    public void onTipsClicked() {
        // In tips mode the click is routed through onClick, which shows the tips list; the click
        // event is reported in both modes.
        if (tipsMode) {
            searchInput.performClick();
        }

        SearchTipsClickEvent event = new SearchTipsClickEvent();
        EventReporter.report(this, event);
    }

    @Override
    public void onTipsExpanded() {
        // In drop-down mode, expanding goes through onClick, which reopens the drop-down.
        if (!tipsMode) {
            searchInput.performClick();
        }
    }

    class SearchWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. An empty URL or a
            // finished activity takes the final else branch and is blocked.
            boolean rt = false;
            if (!StringUtils.isEmpty(url) && !isActivityFinished()) {
                if (Logger.isDebug()) {
                    Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
                }
                // Every non-empty URL is logged to wapStatHelper before any filtering.
                wapStatHelper.onShouldOverride(view, url, 3);
                if (!DialogUtils.isIgnoredUrl(url)) {
                    try {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme().toLowerCase();
                        // about: URLs and URLs without a scheme are left to the WebView, since rt
                        // stays false.
                        if (!TextUtils.isEmpty(scheme) && !"about".equals(scheme)) {
                            // switchSearchTab and searchDidInit are matched by host whatever the
                            // scheme, and the same URL then still runs through the scheme branches
                            // below.
                            if ("switchSearchTab".equals(uri.getHost())) {
                                String tab = uri.getQueryParameter("tab");
                                if (!TextUtils.isEmpty(tab)) {
                                    currentTab = tab;
                                    jsBridge.setSearchTab(tab);
                                }
                            }
                            if ("searchDidInit".equals(uri.getHost())) {//网页初始化完毕
                                searchInited = true;
                                pageLoading = false;
                            }
                            // bytedance and sslocal URLs go to the bridge when one exists; an
                            // sslocal URL with no bridge falls to the last branch.
                            if (("bytedance".equals(scheme) || "sslocal".equals(scheme))
                                    && jsBridge != null) {
                                rt = true;
                                try {
                                    jsBridge.handleUri(uri);
                                } catch (Exception e) {
                                    Logger.error(TAG, "TTAndroidObj handleUri exception: " + e);
                                }
                            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                                // http(s) urls are loaded by the WebView itself
                            } else if (appConfig.interceptUrl(url)) {
                                rt = true;
                            } else {
                                // Any other scheme not claimed by interceptUrl is opened as a page
                                // outside this WebView, tagged with detail_source "Search".
                                rt = true;
                                // sslocal reaches this point only when jsBridge is null.
                                if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                                    url = AdsAppBaseActivity.convertLocalUrl(url);
                                }
                                try {
                                    Bundle b = new Bundle();
                                    b.putString("detail_source", "Search");
                                    AdsAppBaseActivity.openUrl(SearchActivity.this, url, b);
                                } catch (Exception e) {
                                    Logger.error("TAG", "action view " + url + " exception: " + e);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("TAG", "view url " + url + " exception: " + e);
                    }
                }
            } else {
                rt = true;
            }

            return rt;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            wapStatHelper.onPageStarted(view, url, 3);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            wapStatHelper.onPageFinished(view, url, 3);
            // Clearing searchUrl after a finished load makes every later loadSearchPage use the
            // typed query.
            searchUrl = null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            wapStatHelper.onReceivedError(view, errorCode, description, failingUrl, 3);
        }
    }

    class SearchChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // At 100 the bar is hidden. Below 100 it is shown only after pageLoading is cleared;
            // for example, progress 40 after searchDidInit shows the bar at 40.
            if (progress == 100) {
                ViewUtils.setVisibility(progressBar, View.GONE);
            } else if (!pageLoading) {
                ViewUtils.setVisibility(progressBar, View.VISIBLE);
                progressBar.setProgress(progress);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared and nulled so a suggestion reply arriving after destruction skips
        // writing to it.
        statHelper.release();
        super.onDestroy();
        suggestionCache.clear();
        suggestionCache = null;
        hideKeyboard();
        SubscribeManager.getInstance().removeListener(this);
        EventRegistry.unregister(this);
    }

    @Override
    protected void onResume() {
        // Font size is read again on each resume, and the page is told about any change through
        // the bridge.
        fontSizeMode = appConfig.getFontSize();
        if (jsBridge != null) {
            jsBridge.setFontSize(getFontSizeKey());
        }
        if (tipsMode) {
            // Trending data is loaded only in tips mode, and the result goes to the adapter if it
            // still exists.
            statHelper.loadTrending(false, true, new SearchStatHelper.TrendingCallback() {
                @Override
                public void onTrendingLoaded(SuggestionResponse.TrendingData data) {
                    if (suggestionAdapter != null) {
                        suggestionAdapter.setTrending(data);
                    }
                }
            }, category);
        }
        super.onResume();
        PageTracker.getInstance().trackPage("Search Page");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (v.getId() == com.ss.android.article.pagenewark.R.id.back) {
            // Back hides the keyboard and then finishes after a 300 ms delay.
            hideKeyboard();
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        } else if (v.getId() == com.ss.android.article.pagenewark.R.id.cancel_search) {
            // When the screen started from a keyword, the input was never focused, so focus is
            // taken here. Clearing the text then runs the TextWatcher's empty path.
            if (hasKeyword) {
                searchInput.requestFocus();
            }
            searchInput.setText("");
        } else if (v.getId() == com.ss.android.article.pagenewark.R.id.search_input) {
            if (tipsMode) {
                ViewUtils.setVisibility(searchInputTips, View.VISIBLE);
            } else {
                searchInput.showDropDown();
            }
        }
    }

    private void submitSearch(String from) {
        if (isActivityFinished()) {
            return;
        }
        // Trimmed; empty text does nothing at all, not even report an event.
        String search = searchInput.getText().toString().trim();
        if (!StringUtils.isEmpty(search)) {
            recordSearch(search, from);
            searchInput.setSelection(search.length());
            if (tipsMode) {
                ViewUtils.setVisibility(searchInputTips, View.GONE);
            } else {
                searchInput.dismissDropDown();
            }

            hideKeyboard();
            // The word is recorded and saved even when the network check below fails.
            statHelper.saveSearchWord(search);
            // encode the query
            String query = Uri.encode(search);

            // Offline, only a toast is shown and the WebView is left as it was.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtil.show(com.ss.android.ad.R.string.ss_error_network_error, 0);
            } else {
                ViewUtils.setVisibility(webView, View.VISIBLE);

                // The first search loads the page with the query; once the page has signalled
                // searchDidInit, it gets a SearchWillUpdate event instead. For example, the
                // keyword "cats" calls loadSearchPage("cats"), and a later "dogs" calls
                // sendSearchWillUpdate("dogs").
                if (searchInited) {
                    sendSearchWillUpdate(query);
                } else {
                    loadSearchPage(query);
                }
            }
        }
    }

    /**
     * Empty by default; set from the intent in initViews and cleared in onPageFinished.
     */
    private String searchUrl = "";

    private void loadSearchPage(String query) {
        StringBuilder newUrl = new StringBuilder(BaseApiClient.appendCommonParams(AppUrls.SEARCH_URL));
        // query arrives already URI-encoded from submitSearch and is appended as is. When
        // searchUrl is set, that URL's whole query string is used instead and the query argument
        // is ignored.
        if (TextUtils.isEmpty(searchUrl)) {
            newUrl.append("&query=").append(query);//关键字
        } else {
            Uri searchUri = Uri.parse(searchUrl);
            newUrl.append("&").append(searchUri.getQuery());
        }
        if (!TextUtils.isEmpty(tabSource)) {
            newUrl.append("&tab=").append(tabSource.toLowerCase());
        }
        // Also adds a fixed day-mode flag, the font key from getFontSizeKey, and the screen width
        // converted with px2dip.
        newUrl.append("&tt_daymode=").append("1")
                .append("&tt_font=").append(getFontSizeKey()).append("&screen_width=")
                .append(ViewUtils.px2dip(getApplication(), ViewUtils.getScreenWidth(getApplication())));
        webView.loadUrl(newUrl.toString());
        hideKeyboard();
    }

    private void sendSearchWillUpdate(String query) {
        // The payload is built by putting the encoded query inside a JSON string. For the text "a
        // b", Uri.encode gives "a%20b", and the payload becomes {"data":{"query":"a%20b"}}.
        jsBridge.sendEvent("SearchWillUpdate", "{\"data\":{\"query\":\"" + query + "\"}}", true);
    }

    private String getFontSizeKey() {
        // fontSizeMode 1, 2 and 3 map to "s", "l" and "xl"; any other value, including 0, gives
        // "m".
        String sizeKey = "m";
        if (fontSizeMode == 1) {
            sizeKey = "s";
        } else if (fontSizeMode == 2) {
            sizeKey = "l";
        } else if (fontSizeMode == 3) {
            sizeKey = "xl";
        }
        return sizeKey;
    }

    private String searchSource;

    private void recordSearch(String mSearchQuery, String mSearchFrom) {
        SearchInputEvent event = new SearchInputEvent();
        // Merges the intent source and page-view params before setting the query and its source
        // ("Input", "Intent" or a tip type).
        addCommonEvent(event);
        event.mSearchQuery = mSearchQuery;
        event.mSearchFrom = mSearchFrom;
        EventReporter.report(this, event);
    }

    private void showKeyboardDelayed() {
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewValid()) {
                    // Skipped if the views are no longer valid by the time the delay ends.
                    inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 200);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private CommentSourceEvent intentEvent;

    public StatisticParams getIntentEvent() {
        // Built once from the searchSource JSON and reused for every later event.
        if (intentEvent == null) {
            CommentSourceEvent sourceEvent = new CommentSourceEvent();
            sourceEvent.combineJsonObject(searchSource);
            intentEvent = sourceEvent;
        }
        return intentEvent;
    }

    private CommentSourceEvent sourceEvent;
    private ViewEvent searchPageEvent;

    public StatisticParams getStatEvent(boolean isPageView) {
        StatisticEvent mPageEvent;
        // true returns a shared ViewEvent with mView "Search"; false returns a shared
        // CommentSourceEvent with mSource "Search". Each is created on first use and cached.
        if (isPageView) {
            if (searchPageEvent == null) {
                ViewEvent viewEvent = new ViewEvent();
                viewEvent.mView = "Search";
                searchPageEvent = viewEvent;
            }
            mPageEvent = searchPageEvent;
        } else {
            if (sourceEvent == null) {
                // This local variable hides the field of the same name, so the field is set
                // through this.
                CommentSourceEvent sourceEvent = new CommentSourceEvent();
                sourceEvent.mSource = "Search";
                this.sourceEvent = sourceEvent;
            }
            mPageEvent = sourceEvent;
        }
        return mPageEvent;
    }

    public void addCommonEvent(StatisticEvent event) {
        event.combineEvent(getIntentEvent(), getStatEvent(true));
    }
}

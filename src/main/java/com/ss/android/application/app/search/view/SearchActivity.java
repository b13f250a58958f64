/*
 * Runs a search screen with a text box over a list of history, suggestions and trending words,
 * plus a WebView that shows the results. initViews reads the intent, binds views and wires the
 * WebView bridge, the list and the text watcher. Then it either runs the query passed in the
 * intent or loads the empty results page. Typing feeds SearchDataViewModel, whose LiveData results
 * come back through onSuggestionResult and onTrendingResult into the adapter or flow layout. Every
 * search goes through performSearch, which either sends a SearchWillUpdate event to a results page
 * that has reported itself initialized, or loads the full search URL. The WebView client turns
 * special link hosts into changes of shared state such as isSearchInitialized, searchTab,
 * forceWrong and logExtra, and callers set suppressTextWatcher or skipNextTextChange just before
 * setText so the watcher skips its work.
 */
package com.ss.android.application.app.search.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.schema.JsBridgeHandler;
import com.ss.android.application.app.search.SearchHistory;
import com.ss.android.application.app.search.SearchHotWordHelper;
import com.ss.android.application.app.search.model.SearchEntity;
import com.ss.android.application.app.search.model.SuggestionGroup;
import com.ss.android.application.app.search.viewmodel.SearchDataViewModel;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.application.subscribe.AbsSubscribeManager;
import com.ss.android.application.subscribe.SourceSubscription;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.hybird.AbemaUrlHandler;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.WapStatHelper;
import com.ss.android.framework.hybird.WebBridge;
import com.ss.android.framework.hybird.WebViewSettingsBuilder;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.HorizontalFlowLayout;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends AbsSlideBackActivity implements View.OnClickListener, SearchPageView, AbsSubscribeManager.OnSubscribeChangedListener {
  private static String logTag = "SearchActivity";
  /**
   * Static, so it is shared by every instance of this activity. It is set when a "detail" link is
   * handed to the bridge, and the next onResume consumes it so that returning from that page does
   * not count as a new page show.
   */
  private static boolean detailOpened = false;
  private ImageView cancelButton;
  private EditText searchInput;
  private SSWebView webView;
  private InputMethodManager inputMethodManager;
  private RecyclerView searchTipList;
  private SearchHistoryAdapter searchAdapter;
  private SearchHistory searchPresenter;
  private WebBridge hybridBridge;
  private HorizontalFlowLayout hotWordsLayout;
  private WapStatHelper wapStatHelper;
  private boolean isFirstResume = true;
  private boolean isQueryFromIntent = false;
  private int fontSizeLevel;
  private AppData appManager;
  /**
   * One-shot flag checked at the top of afterTextChanged. When set, the next text change is
   * ignored completely, including the step that hides the results WebView.
   */
  private boolean skipNextTextChange = false;
  /**
   * Correction data taken from a searchTip link. It is sent with the next SearchWillUpdate event
   * and then reset to 0 and "" in that method's finally block.
   */
  private int forceWrong = 0;
  private String queryKeyword = "";
  private String queryUrl = "";
  private String logExtra;
  /**
   * Hot word passed in through the intent. It supplies the input hint, and performSearch uses it
   * as the query when the box is empty.
   */
  private SearchEntity.SearchTrending.HotWord hotWord;
  /**
   * True once a trending list has been laid out. It decides whether the hot-word layout is shown
   * again and whether history is module rank 3 or 2.
   */
  private boolean hasTrendingWords = false;
  private boolean historyReported = false;
  /**
   * Set the first time the box becomes empty through the watcher. Before that, clearing the box
   * reloads history and trending; after it, only the cached views are shown again.
   */
  private boolean historyShown = false;
  private String category;
  private String subCategory;
  private String searchSource;
  private boolean isSpecialCategory;
  /**
   * Value sent as search_tab in the search URL. A switchSearchTab link from the page overwrites
   * it.
   */
  private String searchTab = "search_tab";
  private AppEvents.SourceParamsBridge jsonStatParams;
  private AppEvents.ViewParamsBridge viewStatParams;
  private AppEvents.SourceParamsBridge sourceStatParams;
  private String searchTabSource;
  /**
   * Set once the results page signals searchDidInit. After that, later searches are pushed to the
   * page instead of reloading the URL.
   */
  private boolean isSearchInitialized;
  /**
   * One-shot flag set just before a programmatic setText. It stops the watcher from asking for
   * suggestions for that text, and it is consumed only when the new text is non-empty.
   */
  private boolean suppressTextWatcher = false;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The status bar is tinted white, so light-status-bar mode is also switched on to keep its
    // icons visible.
    statusBarHelper.setStatusBarColorRes(R.color.white);
    StatusBarUtils.setLightStatusBar(this);
  }

  /**
   * Prepares non-view state, so it must run before setupWebView, which needs appManager, and
   * before any search, which needs searchPresenter.
   */
  private void initData() {
    readIntentExtras();
    appManager = AppData.getInstance();
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    searchPresenter = new SearchHistory(this);
    fontSizeLevel = appManager.getFontSize();
    wapStatHelper = new WapStatHelper();
    wapStatHelper.init(0L, 0L);
    eventParamHelper.putParam("enter_from", "click_search");
    // Trending words are requested only when the incoming category is one of these three ids; for
    // any other category, or when none is given, only history is shown.
    isSpecialCategory =
        "0".equals(category) || "13".equals(category) || "401".equals(category) ? true : false;
  }

  /**
   * The order here matters. Views must be bound before the WebView, list and input are configured,
   * and loadInitialContent comes last because it may start a search that needs the bridge, the
   * adapter and the text box.
   */
  @Override
  protected void initViews() {
    super.initViews();
    initData();
    bindViews();
    LocaleHelper.initLocaleContext(this);
    setupWebView();
    setupRecyclerView();
    setupSearchInput();
    observeViewModels();
    // When the intent already carries a query, the search runs at once, so the default history and
    // trending words are not loaded.
    if (!isQueryFromIntent) {
      loadDefaultSuggestions();
    }
    loadInitialContent();
  }

  /**
   * Both observers are bound to this activity's lifecycle, so LiveData delivers results only while
   * the screen is active and drops the observers when it is destroyed.
   */
  private void observeViewModels() {
    SearchActivity searchActivity = this;
    SearchDataViewModel.Companion.getInstance()
        .getSuggestionsLiveData()
        .observe(
            searchActivity,
            new Observer<SuggestionGroup>() {
              @Override
              public void onChanged(SuggestionGroup suggestionGroup) {
                searchActivity.onSuggestionResult(suggestionGroup);
              }
            });
    SearchDataViewModel.Companion.getInstance()
        .getTrendingLiveData()
        .observe(
            searchActivity,
            new Observer<SearchEntity.SearchTrending>() {
              @Override
              public void onChanged(SearchEntity.SearchTrending searchTrending) {
                searchActivity.onTrendingResult(searchTrending);
              }
            });
  }

  /**
   * Drops suggestion results that no longer match the text in the box. For example, if the user
   * types "ca" and then "cat", a late response for "ca" is ignored and only the "cat" response
   * reaches the adapter.
   */
  private void onSuggestionResult(SuggestionGroup suggestionGroup) {
    if (suggestionGroup == null) {
      return;
    }
    if (searchInput == null) {
      return;
    }
    String query = suggestionGroup.getMPreInput();
    String text = searchInput.getText().toString();
    if (!text.equals(query)) {
      return;
    }
    this.showSuggestions(suggestionGroup.getSuggestions());
  }

  private void onTrendingResult(SearchEntity.SearchTrending searchTrending) {
    if (searchTrending == null) {
      return;
    }
    this.showTrendingWords(searchTrending);
  }

  private void setupRecyclerView() {
    // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 1, false);
    searchTipList.setLayoutManager(linearLayoutManager);
    searchAdapter = new SearchHistoryAdapter(this);
    searchTipList.setAdapter(searchAdapter);
    searchTipList.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // hide the keyboard once the user starts dragging the list
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
              hideKeyboardDelayed();
            }
          }
        });
  }

  /**
   * A tap on the search background only brings up the keyboard; back, cancel and start-search are
   * all routed through onClick.
   */
  private void bindViews() {
    cancelButton = ((ImageView) findViewById(R.id.cancel_search));
    searchInput = ((EditText) findViewById(R.id.search_input));
    View startSearchButton = findViewById(R.id.start_search);
    hotWordsLayout = (HorizontalFlowLayout) findViewById(R.id.hot_words);
    View backButton = findViewById(R.id.back);
    webView = (SSWebView) findViewById(com.kakao.usermgmt.R.id.webview);
    searchTipList = (RecyclerView) findViewById(R.id.search_tip_list);
    findViewById(R.id.search_bg).setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    startSearchButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
  }

  /**
   * The bridge is built with a log event that combines the cached source and view parameters, so
   * those getters create and keep their objects here first.
   */
  private void setupWebView() {
    WebViewSettingsBuilder.with(this).setEnabled(true).apply(webView);
    WebViewClient webViewClient = new SearchWebViewClient();
    WebChromeClient webChromeClient = new WebChromeClient();
    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(webChromeClient);
    AppEvents.LogPbEvent logPbEvent = new AppEvents.LogPbEvent();
    logPbEvent.combineEvent(getJsonStatParams(), getViewStatParams(true));
    hybridBridge = appManager.createWebBridge(this, webView, logPbEvent);
    hybridBridge.setUrlInterceptor(new AbemaUrlHandler(this, eventParamHelper));

    // Only the JsBridgeHandler form of the bridge gets the click-search event parameters and the
    // callback that forwards FollowDidUpdate to updateSubscription.
    if (hybridBridge instanceof JsBridgeHandler) {
      eventParamHelper.put("enter_from", "click_search");
      eventParamHelper.put("topic_click_by", "topic_card");
      hybridBridge.setEventParams(eventParamHelper);
      ((JsBridgeHandler) hybridBridge).setCallback(
          (is_set, params, callHandler) -> onJsCallback(is_set, params, callHandler));
    }
  }

  private void onJsCallback(boolean is_set, Map params, String callHandler) {
    if ("FollowDidUpdate".equals(callHandler)) {
      updateSubscription(is_set, params);
    }
  }

  /**
   * Works as a toggle, and only when is_set is true. The "key" value is parsed as a source id,
   * defaulting to 0; for example "123" is subscribed and refreshed if not yet subscribed,
   * otherwise it is unsubscribed. Parsing and manager errors are printed and not thrown.
   */
  private void updateSubscription(boolean is_set, Map<String, String> params) {
    if (is_set) {
      try {
        String str = params != null ? (String) params.get("key") : "";
        long sourceId = StringUtils.string2Long(str, 0L);
        if (!SubscribeManager.getInstance().isSubscribed(sourceId)) {
          SourceSubscription sourceSubscription = new SourceSubscription();
          sourceSubscription.setSourceId(sourceId);
          SubscribeManager.getInstance().subscribe(sourceSubscription);
          SubscribeManager.getInstance().refresh(true);
        } else {
          SubscribeManager.getInstance().unsubscribe(sourceId);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @SuppressLint("StringFormatInvalid")
  private void setupSearchInput() {
    // When a query came from the intent, focus is not requested, so the keyboard does not open
    // over the results that load immediately.
    if (!isQueryFromIntent) {
      searchInput.requestFocus();
    }
    // The hint shows the intent's hot word when there is one, because performSearch will search
    // that word if the box is left empty.
    searchInput.setHint(
        hotWord != null
            ? hotWord.query
            : getString(
                R.string.search_hint, getString((R.string.search_hint_name))));
    searchInput.setOnClickListener(this);
    searchInput.setOnEditorActionListener(
        (v, actionId, event) -> onEditorAction(v, actionId, event));
    searchInput.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
						// Keeps the cursor at the end when the change ends at the last character.
						// For example, typing "abc" after "ab" gives start 2 and length 3, so the
						// selection moves to 3.
						if ((charSequence != null) && ((charSequence.length() - 1) == start)) {
							searchInput.setSelection(charSequence.length());
						}
          }

          @Override
          public void afterTextChanged(Editable editable) {
            // The watcher can fire after the activity has been torn down, so view work is skipped
            // then.
            if (!isNotDestroyed()) {
              return;
            }
            if (skipNextTextChange) {
              skipNextTextChange = false;
              return;
            }
            // Any edit returns to the list mode: the results page is hidden and blanked, and the
            // history or suggestion list is shown again.
            ViewUtils.setVisibilitySafely(webView, View.INVISIBLE);
            ViewUtils.setVisibilitySafely(searchTipList, View.VISIBLE);
            webView.loadUrl(null);
            String lookUpQuery = editable.toString().trim();
            // Empty or whitespace-only text counts as empty and brings back history and trending
            // words instead of suggestions.
            if (StringUtils.isEmpty(lookUpQuery)) {
              ViewUtils.setVisibilitySafely(cancelButton, View.GONE);

              if (!historyShown) {
                loadDefaultSuggestions();
                historyShown = true;
              } else {
                int visibility = hasTrendingWords ? View.VISIBLE : View.GONE;
                ViewUtils.setVisibilitySafely(hotWordsLayout, visibility);
                showHistory(searchPresenter.getHistory());
              }

              showKeyboardDelayed();
            } else {
              ViewUtils.setVisibilitySafely(hotWordsLayout, View.GONE);
              ViewUtils.setVisibilitySafely(cancelButton, View.VISIBLE);
              // Checked only after the hot words are hidden and the cancel button is shown, so
              // programmatic text still updates those views but does not trigger a suggestion
              // request.
              if (suppressTextWatcher) {
                suppressTextWatcher = false;
                return;
              }
              SearchDataViewModel.Companion.getInstance().loadSuggestions(lookUpQuery);
            }
          }
        });

    // The default module is always reported with one item and rank 1.
    reportModuleShow(1, "search_page_default");

    // The hint word counts as a shown search word at rank 1 with an empty query and search id "0".
    if (hotWord != null) {
      StatEventParams.SearchWordShowEvent showEvent = new StatEventParams.SearchWordShowEvent();
      showEvent.mQuery = "";
      showEvent.mSearchId = "0";
      showEvent.mRank = 1;
      showEvent.mSearchSource = "search_page_default";
      showEvent.mWordContent = hotWord.query;
      showEvent.mWordType = SearchHotWordHelper.INSTANCE.getAttributeForType(hotWord.type);
      EventReporter.reportEvent(showEvent);
    }
  }

  /**
   * Enter or the IME action always runs a search and reports a bottom_btn click. Returning true
   * consumes the action.
   */
  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    Editable text = searchInput.getText();
    // The source is "input" for non-blank text and "default" when the hint hot word will be
    // searched instead.
    String from = (text != null && !StringUtils.isEmpty(text.toString().trim())) ? "input" : "default";
    performSearch(from);

    reportButtonClick("bottom_btn", getQueryOrHotWord(), getTrimmedQuery());
    return true;
  }

  private void readIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {
      searchSource = intent.getStringExtra("search_source");
      category = intent.getStringExtra("category");
      subCategory = intent.getStringExtra("sub_category");
			// A non-empty keyword is what makes this an intent-driven search; an empty extra
			// leaves the screen in browse mode.
			if (intent.hasExtra("search_query_keyword")) {
				queryKeyword = intent.getStringExtra("search_query_keyword");
				if (!TextUtils.isEmpty(queryKeyword)) {
					isQueryFromIntent = true;
				}
			}
      if (intent.hasExtra("search_query_url")) {
        queryUrl = intent.getStringExtra("search_query_url");
      }
      hotWord = (SearchEntity.SearchTrending.HotWord)intent.getSerializableExtra("search_hot_word");
			searchTabSource = intent.getStringExtra("search_tab_source");
		}
		// With no sub-category, the category is used as the sub-category.
		if (TextUtils.isEmpty(subCategory)) {
			subCategory = category;
		}
	}

  /**
   * History is always shown, but the trending request is made only for the special categories
   * chosen in initData.
   */
  private void loadDefaultSuggestions() {
    showHistory(searchPresenter.getHistory());
    if (this.isSpecialCategory) {
      SearchDataViewModel.Companion.getInstance().loadTrending(true);
    }
  }

  /**
   * Empty or null results leave the current list untouched. Otherwise view type 1 switches the
   * adapter to suggestion rows after the shown words are reported.
   */
  private void showSuggestions(List<SearchEntity.SuggestionItem> suggestions) {
    if (suggestions == null || suggestions.isEmpty()) {
      return;
    }
    reportSuggestionsShown(suggestions);
    searchAdapter.setViewType(1);
    searchAdapter.setEntities(suggestions);
  }

  private void showHistory(List<String> historyData) {
    List<String> data;
    if (historyData != null && !historyData.isEmpty()) {
      // At most five entries are kept, copied into a new list so that adding the footer does not
      // change the presenter's history. For example, seven entries become the first five plus
      // "footer", six rows in all.
      data = new ArrayList<>(historyData.size() > 5 ? historyData.subList(0, 5) : historyData);
      // The history module is reported once per screen, with the trimmed count before the footer
      // is added.
      if (!historyReported) {
        reportModuleShow(data.size(), "search_history");
        historyReported = true;
      }

      data.add("footer");
      searchAdapter.setViewType(0);
      searchAdapter.setKeywords(data);
    } else {
      // An empty or missing history clears the rows but keeps the adapter's current view type.
      searchAdapter.setKeywords(new ArrayList<String>());
    }
  }

  /**
   * Rebuilds the flow layout from scratch on every result. It stays hidden while the results page
   * is visible so trending words never cover search results.
   */
  private void showTrendingWords(final SearchEntity.SearchTrending word) {
    if (hotWordsLayout == null) {
      hasTrendingWords = false;
      return;
    }
    hasTrendingWords = true;
    hotWordsLayout.setMaxLine(word.lines);
    hotWordsLayout.removeAllViews();
    if (this.webView.getVisibility() == View.VISIBLE) {
      ViewUtils.setVisibilitySafely(hotWordsLayout, View.GONE);
    } else {
      ViewUtils.setVisibilitySafely(hotWordsLayout, View.VISIBLE);
    }
    // When the intent gave a hot word, the helper reorders the list with it and the result
    // replaces the list in the response object.
    if (this.hotWord != null) {
      word.hotWords = SearchHotWordHelper.INSTANCE.prioritizeHotWord(this.hotWord, word.hotWords);
    }
    for (int i = 0; i < word.hotWords.size(); i++) {
      final SearchEntity.SearchTrending.HotWord wo = word.hotWords.get(i);
      TextView textView = new TextView(this);
      ViewUtils.setTextAppearanceCompat(this, textView, R.style.ActionFeed);
      textView.setText(wo.query);
      textView.setBackgroundResource(R.drawable.bg_article_keyword);
      textView.setPadding(
          (int) ViewUtils.dpToPx(this, 12),
          (int) ViewUtils.dpToPx(this, 10),
          (int) ViewUtils.dpToPx(this, 12),
          (int) ViewUtils.dpToPx(this, 10));

      // Words whose attribute is "highlight" have their whole text, from 0 to its length, drawn in
      // the highlight color.
      if (wo.attribute != null && wo.attribute.equals("highlight")) {
        ViewUtils.setTextWithColor(textView, wo.query, 0, wo.query.length(), ContextCompat.getColor(this, R.color.search_sug_highlight_color));
      }
      hotWordsLayout.addView(textView);
      final int position = i;
      textView.setOnClickListener(
          new ThrottledClickListener() {
            @Override
            public void onSafeClick(View v) {
              // Set before setText so the watcher does not request suggestions for the chosen
              // word, and the search then runs with source "trending".
              suppressTextWatcher = true;
              reportTrendingClick(position, wo);
              searchInput.setText(wo.query);
              performSearch("trending");
            }
          });
    }
    // The visible-count report is posted so it runs after layout, when the flow layout knows how
    // many words fit within its line limit. It happens only before history has been shown through
    // the watcher.
    if (!historyShown) {
      hotWordsLayout.post(() -> reportTrendingVisible(word));
    }
  }

  private void reportTrendingVisible(final SearchEntity.SearchTrending word) {
    int index;
    String type;
    int visibleCount = hotWordsLayout.getVisibleChildCount();
    index = visibleCount;
    type = "search_page_trending";
    reportModuleShow(index, type);
    reportTrendingShow(word.hotWords, visibleCount);
  }

  private void reportTrendingClick(int position, final SearchEntity.SearchTrending.HotWord wo) {
    StatEventParams.SearchWordClickEvent clickEvent = new StatEventParams.SearchWordClickEvent();
    clickEvent.mQuery = searchInput.getText().toString();
    clickEvent.mSearchSource = "search_page_trending";
    clickEvent.mRank = position + 1;
    clickEvent.mSearchId = "0";
    clickEvent.mWordContent = wo.query;
    clickEvent.mWordType = "normal";
    EventReporter.reportEvent(clickEvent);
  }

  /**
   * Reports one show event per visible word, clamped to the list size. For example, 12 visible
   * children with 8 words give 8 events, ranked 1 to 8.
   */
  private void reportTrendingShow(List<SearchEntity.SearchTrending.HotWord> words, int visibleCount) {
    if (visibleCount > words.size()) {
      visibleCount = words.size();
    }
    for (int i = 0; i < visibleCount; ++i) {
      StatEventParams.SearchWordShowEvent wordShowEvent = new StatEventParams.SearchWordShowEvent();
      wordShowEvent.mSearchSource = "search_page_trending";
      wordShowEvent.mQuery = "";
      wordShowEvent.mRank = i + 1;
      wordShowEvent.mSearchId = "0";
      wordShowEvent.mWordType = SearchHotWordHelper.INSTANCE.getAttributeForType(words.get(i).type);
      wordShowEvent.mWordContent = words.get(i).query;
      EventReporter.reportEvent(wordShowEvent);
    }
  }

  /**
   * Module rank depends on the source: default and any unknown source get 1, trending gets 2, and
   * history gets 3 when trending words are present, otherwise 2.
   */
  private void reportModuleShow(int itemNum, String source) {
    StatEventParams.SearchModuleShowEvent showEvent = new StatEventParams.SearchModuleShowEvent();
    showEvent.mItemType = "word";
    showEvent.mItemNum = itemNum;
    int rank;
    switch (source) {
      default:
      case "search_page_default":
        rank = 1;
        break;
      case "search_page_trending":
        rank = 2;
        break;
      case "search_history":
        rank = hasTrendingWords ? 3 : 2;
        break;
    }
    showEvent.mModuleRank = rank;
    showEvent.mQuery = "";
    showEvent.mSearchSource = source;
    EventReporter.reportEvent(showEvent);
  }

  private void reportSuggestionsShown(List<SearchEntity.SuggestionItem> suggestions) {
    // Log Associate Word
    StatEventParams.AssociateWordShowEvent wordShowEvent = new StatEventParams.AssociateWordShowEvent();
    // Joins the suggestion keywords with commas and no trailing comma; for example "a", "b", "c"
    // become "a,b,c".
    StringBuilder stringBuilder = new StringBuilder("");
    wordShowEvent.mRawQuery = searchInput.getText().toString();
    wordShowEvent.mWordCnt = suggestions.size();
    for (int i = 0; i < suggestions.size(); i++) {
      stringBuilder.append(suggestions.get(i).keyWord);
      if (i != suggestions.size() - 1) {
        stringBuilder.append(",");
      }
    }
    wordShowEvent.mWordList = stringBuilder.toString();
    EventReporter.reportEvent(wordShowEvent);
  }

  /**
   * An intent query is set into the box with the watcher suppressed and searched as "article_tag".
   * Otherwise the results page is loaded hidden with an empty query, so later searches can be
   * pushed to it once it signals that it is initialized.
   */
  private void loadInitialContent() {
    if (isQueryFromIntent) {
			suppressTextWatcher = true;
			searchInput.setText(queryKeyword);
			performSearch("article_tag");
		} else {
      ViewUtils.setVisibilitySafely(webView, View.INVISIBLE);
			loadSearchUrl("", "", false);
		}
	}

  @Override
  public void onSearch(String query, String source) {
    ViewUtils.setVisibilitySafely(hotWordsLayout, View.GONE);
    ViewUtils.setVisibilitySafely(searchTipList, View.GONE);
    suppressTextWatcher = true;
    searchInput.setText(query);
    performSearch(source);
  }

  @Override
  public void onKeywordClick(String keyword) {
    searchPresenter.removeHistory(keyword);
    showHistory(searchPresenter.getHistory());
    AppEvents.SearchHistoryDelete event = new AppEvents.SearchHistoryDelete();
    EventReporter.reportEvent(event);
  }

  /** The clear-history prompt was cancelled: the history stays as it is. */
  @Override
  public void onMoreClick() {
  }

  @Override
  public void onClearHistory() {
    searchPresenter.clearHistory();
    searchAdapter.setKeywords(new ArrayList<String>());
  }

  @Override
  public String getQuery() {
    if (searchInput != null) {
      return searchInput.getText().toString();
    }
    return "";
  }

  @Override
  protected void onDestroy() {
    // History is saved before the superclass teardown, then the subscription listener is removed
    // and the view model cache is cleared.
    searchPresenter.saveHistory();
    super.onDestroy();
    SubscribeManager.getInstance().removeListener(this);
    hideKeyboardDelayed();
    SearchDataViewModel.Companion.getInstance().clearCache();
  }

  @Override
  protected void onResume() {
    // The font size is read again on each resume, so a change made on another screen reaches the
    // results page through the bridge.
    fontSizeLevel = appManager.getFontSize();

    if (hybridBridge != null) {
      hybridBridge.setFontSize(getTextSizeParam());
    }

    // A page show is reported as "search_bar" on the first resume, as "re_enter" on a later resume
    // while no results are showing, and not at all right after returning from a detail page.
    if (detailOpened) {
      detailOpened = false;
    } else {
      StatEventParams.SearchPageShowEvent event = new StatEventParams.SearchPageShowEvent();
      if (isFirstResume) {
        isFirstResume = false;
        event.mEnterType = "search_bar";
        EventReporter.reportEvent(event);
      } else if (!ViewUtils.isVisible(webView)) {
        event.mEnterType = "re_enter";
        EventReporter.reportEvent(event);
      }
    }

    // The subscribe listener is added on every resume, and onDestroy removes it.
    super.onResume();
    SubscribeManager.getInstance().addListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.search_activity;
  }

  @Override
  public void onClick(View view) {
    if (this.isFinishing()) {
      return;
    }
    // Back hides the keyboard after 200 ms and finishes after 300 ms, so the hide request runs
    // before the activity closes.
    if (view.getId() == R.id.back) {
      hideKeyboardDelayed();
      searchInput.postDelayed(this::finish, 300L);
    } else if (view.getId() == R.id.cancel_search) {
			if (isQueryFromIntent) {
				searchInput.requestFocus();
			}
      // Setting empty text goes through the watcher's empty branch, which hides the results page
      // and restores history.
      searchInput.setText("");
      ViewUtils.setVisibilitySafely(searchTipList, View.VISIBLE);
      int visibility = hasTrendingWords ? View.VISIBLE : View.GONE;
      ViewUtils.setVisibilitySafely(hotWordsLayout, visibility);

      StatEventParams.SearchPageShowEvent event = new StatEventParams.SearchPageShowEvent();
      event.mEnterType = "back_previous";
      EventReporter.reportEvent(event);
    } else if (view.getId() == R.id.search_bg) {
      showKeyboardDelayed();
    } else if (view.getId() == R.id.search_input) {
      searchInput.setCursorVisible(true);
    } else if (view.getId() == R.id.start_search) {
      // The start button searches the typed text as "input", or the hint hot word as "default"
      // when the box is blank, then reports a top_icon click.
      String trimmedQuery = getTrimmedQuery();
      if (StringUtils.isEmpty(trimmedQuery)) {
        performSearch("default");
      } else {
        performSearch("input");
      }

      reportButtonClick("top_icon", getQueryOrHotWord(), trimmedQuery);
    }
  }

  @Override
  public void onSubscribeChanged(long source_id, boolean is_subscribe) {
    Map<String, Object> extraPaylod;
    if (hybridBridge == null) {
      return;
    }
    extraPaylod = new HashMap<>();
    extraPaylod.put("isSubscribed", is_subscribe);
    extraPaylod.put("subscriptionId", String.valueOf(source_id));
    hybridBridge.sendEvent("SubscriptionDidChange", new JSONObject(extraPaylod));
  }

  private String getTrimmedQuery() {
    if (searchInput == null) {
      return "";
    }
    String query = searchInput.getText().toString().trim();
    // Strips one leading '#' only when more text follows: "#news" becomes "news", while a lone "#"
    // is kept.
    if (query.startsWith("#") && query.length() > 1) {
      query = query.substring(1);
    }
    return query;
  }

  /**
   * Same as getTrimmedQuery but falls back to the hint hot word when the box is blank; this is the
   * query reported for button clicks.
   */
  private String getQueryOrHotWord() {
    String query = getTrimmedQuery();

    if (StringUtils.isEmpty(query) && hotWord != null && !StringUtils.isEmpty(hotWord.query)) {
      query = hotWord.query;
    }

    if (query.startsWith("#") && query.length() > 1) {
      query = query.substring(1);
    }

    return query;
  }

  /**
   * The query is the trimmed text, or the hint hot word when the box is blank; with neither,
   * nothing happens. For example "  #cats " becomes "cats" before it is reported, stored and
   * URL-encoded.
   */
  private void performSearch(String source) {
    if (isPageDestroyed()) {
      return;
    }
    String query = searchInput.getText().toString().trim();
    if (StringUtils.isEmpty(query)) {
      if (hotWord == null || StringUtils.isEmpty(hotWord.query)) {
        return;
      }
      query = hotWord.query;
    }
    if (query.startsWith("#") && query.length() > 1) {
      query = query.substring(1);
    }
    reportSearchEvent(query, source);
    hideKeyboardDelayed();
    // History is recorded and the search reported before the network check, so an offline attempt
    // still appears in history even though only a toast is shown.
    searchPresenter.addHistory(query);
    String encoded = Uri.encode(query);
    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtil.show(R.string.ss_error_network_error, 0);
      return;
    }
    ViewUtils.setVisibilitySafely(hotWordsLayout, View.GONE);
    ViewUtils.setVisibilitySafely(searchTipList, View.GONE);
    ViewUtils.setVisibilitySafely(webView, View.VISIBLE);
    // Once the page has sent searchDidInit, the encoded query is pushed through the bridge without
    // reloading; before that, the full URL is loaded.
    if (isSearchInitialized) {
      sendSearchWillUpdate(encoded, source);
    } else {
      loadSearchUrl(encoded, source, true);
    }
  }

  private void loadSearchUrl(String query, String searchFrom, boolean hideKeyboard) {
    StringBuilder urlBuilder = new StringBuilder(BaseApiClient.appendCommonParams(AppApiUrls.searchUrl));
    // An intent-supplied URL replaces the query parameter with its whole query string; for example
    // "a=1&b=2" is appended as "&a=1&b=2". onPageFinished clears it, so only the first load uses
    // it.
    if (TextUtils.isEmpty(queryUrl)) {
      urlBuilder.append("&query=").
              append(query);
    } else {
      Uri uri = Uri.parse(queryUrl);
      urlBuilder.append("&").append(uri.getQuery());
    }

    // The tab parameter is added only when the intent gave a tab source, and its value is the
    // current searchTab field.
    if (!TextUtils.isEmpty(searchTabSource)) {
      urlBuilder.append("&search_tab=").
              append(searchTab);
    }
    if (!TextUtils.isEmpty(searchFrom)) {
      urlBuilder.append("&search_from=")
              .append(searchFrom);
    }

    // Screen width is converted from pixels to dp, so the page gets a density-independent width.
    urlBuilder
        .append("&max_cursor=").append("0")
            .append("&tt_daymode=").append("1")
            .append("&tt_font=").append(getTextSizeParam())
            .append("&screen_width=").append(ViewUtils.pxToDp(getApplication(),
                                                          (float)ViewUtils.getScreenWidth(getApplication())));
    webView.loadUrl(urlBuilder.toString());
    if (hideKeyboard) {
      hideKeyboardDelayed();
    }
  }

  /**
   * Sends {"data": {query, is_force_wrong, log_extra, search_from}} to the page. Any error is
   * swallowed, and the finally block always resets the correction fields so they apply to one
   * search only.
   */
  private void sendSearchWillUpdate(String query, String searchFrom) {

    JSONObject jsonObj = new JSONObject();
    JSONObject jsonData = new JSONObject();
    try {
      jsonData.put("query", query);
      jsonData.put("is_force_wrong", forceWrong);
      jsonData.put("log_extra", logExtra);
      jsonData.put("search_from", searchFrom);
      jsonObj.put("data", jsonData);
      hybridBridge.sendEvent("SearchWillUpdate", jsonObj);
    } catch (Throwable t) {

    } finally {
      forceWrong = 0;
      logExtra = "";
    }
  }

  /**
   * Maps font level 1 to "s", 2 to "l" and 3 to "xl"; every other level, including 0, gives "m".
   */
  private String getTextSizeParam() {
    String textSizeParam = "m";
    if (fontSizeLevel == 1) {
      textSizeParam = "s";
    } else if (fontSizeLevel == 2) {
      textSizeParam = "l";
    } else if (fontSizeLevel == 3) {
      textSizeParam = "xl";
    }
    return textSizeParam;
  }

  private void reportSearchEvent(String query, String searchFrom) {
    StatEventParams.SearchEvent searchEvent = new StatEventParams.SearchEvent();
    searchEvent.mSearchQuery = query;
    searchEvent.mSearchFrom = searchFrom;
    // The view tab is "discovery" only for category "401"; any other or missing category gives
    // "home".
    searchEvent.mViewTab = (!TextUtils.isEmpty(category) && "401".equals(category)) ? "discovery" : "home";
    EventReporter.reportEvent(searchEvent);
  }

  private void reportButtonClick(String buttonType, String searchQuery, String inputQuery) {
    StatEventParams.SearchButtonClickEvent event = new StatEventParams.SearchButtonClickEvent();
    event.mButtonType = buttonType;
    event.mQuery = searchQuery;
    event.mInputQuery = inputQuery;
    EventReporter.reportEvent(event);
  }

  private void showKeyboardDelayed() {
    searchInput.setCursorVisible(true);
    // Showing is delayed by 200 ms, and showSoftInput checks again that the activity still exists.
    searchInput.postDelayed(this::showSoftInput, 200L);
  }

  private void showSoftInput() {
    if (isNotDestroyed()) {
      inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
    }
  }

  public void hideKeyboardDelayed() {
    // The cursor is hidden at once, while the keyboard is hidden 200 ms later.
    searchInput.setCursorVisible(false);
    searchInput.postDelayed(this::hideSoftInput, 200L);
  }

  private void hideSoftInput() {
    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
  }

  /**
   * Built on first use and cached, so the bridge and later calls share the same object.
   */
  public AppLogEvent getJsonStatParams() {
    if (this.jsonStatParams == null) {
      AppEvents.SourceParamsBridge jsonStatParams = new AppEvents.SourceParamsBridge();
      jsonStatParams.combineJsonObject(searchSource);
      this.jsonStatParams = jsonStatParams;
    }
    return jsonStatParams;
  }

  /**
   * true returns the cached view parameters and false returns the cached source parameters; both
   * are named "Search" and each is created only once.
   */
  public AppLogEvent getViewStatParams(boolean varparams) {
    if (varparams) {
      if (this.viewStatParams == null) {
        AppEvents.ViewParamsBridge viewStatParams = new AppEvents.ViewParamsBridge();
        viewStatParams.mView = "Search";
        this.viewStatParams = viewStatParams;
      }
      return this.viewStatParams;
    } else {
      if (this.sourceStatParams == null) {
        AppEvents.SourceParamsBridge sourceStatParams = new AppEvents.SourceParamsBridge();
        sourceStatParams.mSource = "Search";
        this.sourceStatParams = sourceStatParams;
      }
      return sourceStatParams;
    }
  }

  @Override
  public void onTipsUpdated() {}

  /**
   * Returning true means this client handled the URL; false lets the WebView load it. Host
   * callbacks from the page are checked first, and then the scheme decides how the URL is handled.
   */
  class SearchWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      // Empty URLs, and any URL after the page is destroyed, are swallowed.
      if (StringUtils.isEmpty(url) || isPageDestroyed()) {
        return true;
      }

      if (Logger.isDebug()) {
        Logger.debug(logTag, "shouldOverrideUrlLoading " + url);
      }
      wapStatHelper.onOverrideUrl(webView, url, 3);

      // URLs the helper says the WebView can load are left to it before any parsing.
      if (IntentHelper.canLoadInWebView(url)) {
        return false;
      }

      try {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme().toLowerCase();
        if (TextUtils.isEmpty(scheme)) {
          return false;
        }

        if ("about".equals(scheme)) {
          return false;
        }

        // The page asks to switch tabs; the new tab is kept for later URL builds and forwarded to
        // the bridge when it is non-empty.
        if ("switchSearchTab".equals(uri.getHost())) {
          searchTab = uri.getQueryParameter("tab");
          if (!TextUtils.isEmpty(searchTab)) {
            hybridBridge.switchTab(searchTab);
          }
        }

        if ("searchDidInit".equals(uri.getHost())) {
          isSearchInitialized = true;
        }

        if ("searchTip".equals(uri.getHost())) {
          try {
            boolean isSearchBool = uri.getBooleanQueryParameter("isSearch", false);
            String query = uri.getQueryParameter("query");
            logExtra = uri.getQueryParameter("log_extra");
            forceWrong = Integer.valueOf(uri.getQueryParameter("is_force_wrong"));
            // Set before setText so the watcher leaves the results page visible and asks for no
            // suggestions. A searchTip link with isSearch=true then runs a "correction" search
            // that carries the stored log_extra and is_force_wrong.
            skipNextTextChange = true;
            searchInput.setText(query);
            if (isSearchBool) {
              performSearch("correction");
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }

        // Links with these two app schemes go to the bridge and are always reported as handled,
        // even when the bridge throws.
        if (("bytedance".equals(scheme) || "sslocal".equals(scheme)) && hybridBridge != null) {
          try {
            if ("detail".equals(uri.getHost())) {
              detailOpened = true;
            }
            hybridBridge.handleUri(uri);
          } catch (Exception e) {
            Logger.error(logTag, "TTAndroidObj handleUri exception: " + e);
          }
          return true;
        }

        // Other non-web schemes are either intercepted by the app or converted if local and opened
        // as a new screen tagged with detail source "Search"; either way the WebView does not load
        // them.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
          if (appManager.isInterceptUrl(url)) {
            return true;
          }

          if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
            url = AdsAppBaseActivity.convertLocalScheme(url);
          }

          try {
            Bundle extras = new Bundle();
            extras.putString("detail_source", "Search");
            AdsAppBaseActivity.openUrlWithBundle(SearchActivity.this, url, extras);
          } catch (Exception e) {
            Logger.error("TAG", "action view " + url + " exception: " + e);
          }
          return true;
        }
      } catch (Exception e) {
        Logger.error("TAG", "view url " + url + " exception: " + e);
      }

      return false;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
      super.onPageStarted(webView, url, bitmap);
      wapStatHelper.onPageStarted(webView, url, 3);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
      super.onPageFinished(webView, url);
      wapStatHelper.onPageFinished(webView, url, 3);
      // Clearing this after the first page finishes makes later URL builds use the typed query
      // instead of the intent's query string.
      queryUrl = null;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      super.onReceivedError(webView, errorCode, description, failingUrl);
      wapStatHelper.onReceivedError(webView, errorCode, description, failingUrl, 3);
    }
  }
}

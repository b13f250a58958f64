/*
 * Keeps the app's bottom tabs, the category lists for each channel type, the tab bar styles and
 * the preload default category. A lazily built singleton sets defaults and reads saved tabs and
 * styles on the calling thread, then loads each type's saved category list on a background thread.
 * Refreshes run on their own background threads and parse the server config into a
 * CategoryRequest, which applyConfig persists. The result is then merged into categoryCache either
 * on the main thread or on the fetch thread. Every request takes a new number from requestCounter,
 * and a result whose number is no longer current is dropped. Listeners hear about updates, a
 * one-shot listener held weakly is called on the main thread after a commit, and flags for new
 * categories live in a map persisted to preferences and guarded by the instance monitor.
 */
package com.ss.android.application.article.category;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.app.core.init.StartupManager;
import com.ss.android.application.app.bus.TopTabRedDotEvent;
import com.ss.android.application.app.mainpage.CategoryUtils;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.article.category.CategoryUtils.CategoryPrefsWriter;
import com.ss.android.application.article.category.dragsortgridview.ChannelType;
import com.ss.android.application.article.feed.prefetch.FeedPrefetcher;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.task.BackgroundTask;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.collection.ListenerList;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives main-looper messages through handleMessage: 10 and 11 carry a CategoryRequest to
 * commit, and MSG_REFRESH_CATEGORIES moves the one-shot listener call onto the main thread.
 */
public class CategoryManager implements MessageHandler2.MessageCallback {
    private static final String TAG = "CategoryManager";
    /**
     * Sent by notifyMainListener when it runs off the main thread, so that the listener call is
     * made again from handleMessage on the main thread.
     */
    private static final int MSG_REFRESH_CATEGORIES = 11101;
    /**
     * Created on first use by getInstance with a double-checked lock on the class.
     */
    private static CategoryManager instance;
    /**
     * Bottom tab keys in display order. setTabs replaces the list with a new one instead of
     * changing it in place, so a reader that holds the old list keeps a stable copy.
     */
    public ArrayList<String> tabs;
    /**
     * Default bottom tab. applyConfig takes config.defaultTab when tabs contains it, and otherwise
     * the first tab.
     */
    public String currentTab;
    /**
     * Bound to the main looper, so posted runnables and sent messages run on the main thread in
     * the order they were queued.
     */
    private MessageHandler2 handler = new MessageHandler2(Looper.getMainLooper(), this);
    /**
     * Becomes true only after the background snapshot load finishes. It is volatile because
     * refreshIfNeeded reads it from other threads.
     */
    private volatile boolean localLoaded;
    /**
     * Records a refresh that was requested before local data finished loading. finishLocalLoad
     * runs it once and then clears the flag.
     */
    private volatile boolean refreshPending;
    private ListenerList<CategoryListener> listeners = new ListenerList<>();
    /**
     * One-shot listener set by refreshForListener. notifyMainListener calls it after the next
     * commit and then drops it.
     */
    private WeakReference<CategoryListener> listenerRef = null;
    /**
     * Maps a category id to 1 while its new tip is showing and to 0 once cleared. It is loaded
     * lazily from preferences, and all access goes through the instance monitor.
     */
    private androidx.collection.ArrayMap<String, Integer> newTipTabs;
    /**
     * A concurrent map because applyConfig writes to it from fetch threads, while readers reach it
     * through this public field.
     */
    public final Map<String, Integer> tabBarStyles = new ConcurrentHashMap<>();
    /**
     * Preload category and its config mark. applyConfig picks them from the current tab's list,
     * writes them to preferences, and readLocalCache restores them.
     */
    public String defaultCategory = "0";
    public String defaultConfigMark = "general";
    public final CategoryCache categoryCache = new CategoryCache();
    /**
     * Held for the whole of performFetch, so that background fetches run one at a time.
     */
    private final Object lock = new Object();
    /**
     * Timestamp of the last successful commit. refreshIfNeeded waits one hour after it.
     */
    private long lastRefreshTime = 0;
    /**
     * Set only when a fetch starts while the network is up. refreshIfNeeded waits 30 seconds after
     * it.
     */
    private long lastNetworkTime = 0;
    /**
     * Bumped for each new request. commitFetchResult ignores any request whose id no longer equals
     * this value.
     */
    private int requestCounter = 0;
    /**
     * Stays -1 until setInsertPosition sets it to 1 or more. addToMyChannel uses it to place a new
     * category.
     */
    private int insertPosition = -1;

    private final Context appContext = AppContextHolder.getContext();
    public boolean initialized;

    /**
     * initDefaults already starts the local load, so the background snapshot thread may still be
     * running when initialized becomes true.
     */
    private CategoryManager() {
        initDefaults();
        initialized = true;
    }

    /**
     * The first call builds the instance and reads category preferences on the calling thread.
     */
    public static CategoryManager getInstance() {
        if (instance == null) {
            synchronized (CategoryManager.class) {
                if (instance == null) {
                    instance = new CategoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resets tabs to the flag-based defaults and sets the default bar styles, then overlays any
     * saved values through tryLoadLocalData.
     */
    private void initDefaults() {
        // A new list is made when tabs is null or not empty, and an empty existing list is reused,
        // so either way tabs is empty before the defaults go in.
        if (tabs == null || tabs.size() > 0) {
            tabs = new ArrayList<>();
        }

        currentTab = "video";

        // The tracing branch and the final branch both give video and stories, while the
        // stats-only branch gives video alone; every branch leaves at least one tab.
        if (StatisticFlags.isTracingEnabled()) {
            tabs.add("video");
            tabs.add("stories");
        } else if (StatisticFlags.isStatsEnabled()) {
            tabs.add("video");
        } else {
            tabs.add("video");
            tabs.add("stories");
        }

        // "general" gets style 2 and every other tab gets 1. Saved styles from readLocalCache and
        // server sections in applyConfig overwrite these values.
        tabBarStyles.put("general", 2);
        tabBarStyles.put("video", 1);
        tabBarStyles.put("subscribe", 1);
        tabBarStyles.put("gif", 1);
        tabBarStyles.put("local", 1);
        tabBarStyles.put("funny", 1);
        tabBarStyles.put("stories", 1);
        tabBarStyles.put("discovery", 1);
        tabBarStyles.put("photo", 1);
        tabBarStyles.put("coupon", 1);
        tabBarStyles.put("buzz", 1);

        // Does nothing once localLoaded is true. For this reason reset clears that flag before it
        // calls this method again.
        tryLoadLocalData();
    }


    /**
     * Wipes saved category preferences, timers, cache and tip flags, rebuilds defaults, and then
     * starts an unconditional fetch.
     */
    public void reset() 
    {
        // Preferences are cleared first, so the reload started from initDefaults reads empty
        // values and keeps the built-in defaults.
        CategoryPrefsWriter.clearAll(appContext);
        lastRefreshTime = 0;
        lastNetworkTime = 0;
        // Clearing localLoaded lets tryLoadLocalData in initDefaults run its load again.
        localLoaded = false;
        categoryCache.clear();
        // Uses the same monitor as the other tip methods. Setting the map to null makes
        // ensureTipMap reload it from the now cleared preferences.
        synchronized (this) {
            if (newTipTabs != null) {
                newTipTabs.clear();
                newTipTabs = null;
            }
        }
        initDefaults();
        refreshNow();
    }

    @Override
    public void handleMessage(Message msg) {
        // A message object that is not a CategoryRequest is passed on as null, which
        // commitFetchResult ignores.
        switch (msg.what) {
            case 10: {
                commitFetchResult(true, msg.obj instanceof CategoryRequest ? (CategoryRequest) msg.obj : null);
                return;
            }
            case 11: {
                commitFetchResult(false, msg.obj instanceof CategoryRequest ? (CategoryRequest) msg.obj : null);
                return;
            }
            case MSG_REFRESH_CATEGORIES: {
                notifyMainListener();
                return;
            }
        }
    }

    /**
     * Applies a config supplied by the caller without any network call. Taking a new request id
     * makes any fetch still in flight stale.
     */
    public void onConfigReady(final CategoryConfig config) {
        requestCounter++;
        final CategoryRequest request = new CategoryRequest(requestCounter);
        request.timestamp = System.currentTimeMillis();
        applyConfig(request, config);
        // When startup is deferred, applyConfig has already queued the commit message on this same
        // handler, so listeners are told only after the commit runs.
        handler.post(CategoryManager.this::dispatchCategoriesUpdated);
    }

    private void dispatchCategoriesUpdated() {
        notifyCategoriesUpdated();
    }

    /**
     * A listener that is already registered is not added a second time.
     */
    public void addListener(CategoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Ignores null. It removes a listener only when the list contains it.
     */
    public void removeListener(final CategoryListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Null entries in the listener list are skipped. The same rule holds for the two notify
     * methods below.
     */
    public void notifyCategoriesUpdated() {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onCategoriesUpdated();
            }
        }
    }

    public void notifyCategoriesRefreshing() {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onRefreshStart();
            }
        }
    }

    public void notifyItemChanged(CategoryItem category) {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onItemChanged(category);
            }
        }
    }

    /**
     * Types 0 and 1 are looked up only in the type's map, and type 2 only matches the type's
     * default item. Other types try the map first and fall back to the default item. For example,
     * type 4 with an id equal to the default item's id and absent from the map returns the default
     * item. An empty id returns null.
     */
    public CategoryItem getCategoryItem(String category, int channelType) {
        if (TextUtils.isEmpty(category)) return null;

        Map<String, CategoryItem> categoryItemMap = categoryCache.getItemsByType(channelType);
        CategoryItem categoryItem = categoryCache.getItemById(channelType);

        switch (channelType) {
            case 0:
            case 1:
                if (categoryItemMap == null) {
                    return null;
                }
                return categoryItemMap.get(category);

            case 2:
                if (categoryItem != null && categoryItem.category.equals(category)) {
                    return categoryItem;
                }
                return null;
            default:
                if (categoryItemMap != null) {
                    CategoryItem item = categoryItemMap.get(category);
                    if (item == null && categoryItem != null && categoryItem.category.equals(category)) {
                        return categoryItem;
                    }
                    return item;
                } else if (categoryItem != null && categoryItem.category.equals(category)) {
                    return categoryItem;
                }
                return null;
        }
    }

    /**
     * Writes the managed order on the thread pool, off the caller's thread.
     */
    private void saveTabAsync(final int tabType) {
        ThreadPools.execute(() -> saveCategoryMap(tabType));
    }

    /**
     * tabType is a preferences key, not a channel type: 1 saves the managed list of channel 0 and
     * 7 saves that of channel 1. Any other key, such as the -1 that setCategoryOrder passes for
     * other channels, saves nothing.
     */
    private void saveCategoryMap(final int tabType) {
        Collection<String> keys = null;
        switch (tabType) {
            case 1:
                keys = categoryCache.getSecondaryItemsByType(0).keySet();
                break;

            case 7:
                keys = categoryCache.getSecondaryItemsByType(1).keySet();
                break;
        }

        if (keys == null) {
            return;
        }

        // The keys are copied into a list so that the write uses a single snapshot of the managed
        // order.
        ArrayList<String> categories = new ArrayList<>(keys);
        CategoryPrefsWriter.create(appContext)
                .setAddedCategories(tabType, categories)
                .commit();
    }

    /**
     * Starts a fetch only when an hour has passed since the last success and 30 seconds since the
     * last online attempt. If local data is not loaded yet, the fetch is deferred until it is. For
     * example, a success at 10:00 followed by a call at 10:40 logs a 1200 s countdown and returns.
     * On the first call lastRefreshTime is 0, so the hour check passes.
     */
    public void refreshIfNeeded() {
        long now = System.currentTimeMillis();
        if (Logger.isDebug()) {
            Logger.debug(TAG, "interval=" + 3600L);
        }
        // 3600 * 1000 is 3,600,000 ms, which fits in an int before it is widened to long.
        if (now - lastRefreshTime < 3600 * 1000) {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "do not refresh category now. count down " + ((3600 * 1000 - now + lastRefreshTime) / 1000) + "s.");
            }
            return;
        } else {
            if (Logger.isDebug()) {
                Logger.debug(TAG, "more " + ((now - lastRefreshTime - 3600 * 1000) / 1000) + "s.");
            }
        }
        if (now - lastNetworkTime < 30 * 1000) {
            return;
        }
        
        // When offline with local data already loaded, nothing is done. When offline with nothing
        // loaded, the code falls through and only marks a pending refresh.
        if (!NetworkUtils.isNetworkAvailable(appContext)) 
        {
            if (localLoaded) {
                return;
            }
        }

        if (localLoaded) {
            refreshNow();
        } else {
            refreshPending = true;
        }
    }

    /**
     * Automatic refresh: it sends a plain GET, and the channel type -1 is used for no request
     * body.
     */
    private void refreshNow() {
        fetchCategories(false, -1);
    }

    /**
     * Starts one fetch on a new background thread. A manual fetch first seeds the request's map
     * for the given type with the user's chosen categories, which buildRequestJson posts as
     * default_add entries.
     */
    private void fetchCategories(final boolean isManual, final int channelType) {
        requestCounter++;
        final CategoryRequest request = new CategoryRequest(requestCounter);
        Map<String, CategoryItem> categoryItemMap = categoryCache.getItemsByType(channelType);
        Map<String, CategoryItem> secondaryItemsByType = categoryCache.getSecondaryItemsByType(channelType);
        if (isManual) {
            switch (channelType) {
                case 0:
                case 1:
                    // For types 0 and 1, the managed list holds the user's order, and it is copied
                    // as it stands.
                    request.categoriesByType.get(channelType).putAll(secondaryItemsByType);
                    break;
                default:
                    // For other types, items flagged default_add are marked TYPE_CHANEL_MY on the
                    // cached objects themselves before being put into the request.
                    for (CategoryItem category : categoryItemMap.values()) {
                        if (category.default_add) {
                            category.setChannelType(ChannelType.TYPE_CHANEL_MY);
                            request.categoriesByType.get(channelType).put(category.category, category);
                        }
                    }
                    break;
            }
        }
        // Only attempts made with the network up count toward the 30-second gap in
        // refreshIfNeeded.
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            lastNetworkTime = System.currentTimeMillis();
        }

        Runnable action = new Runnable() {
            @Override
            public void run() {
                fetchCategoriesLocked(request, isManual, channelType);
            }
        };

        new BackgroundTask(action, 
                "CategoryList-Thread", false).start();
    }


    /**
     * The lock covers the network call, applyConfig and, when startup is not deferred, the commit
     * itself.
     */
    private void fetchCategoriesLocked(CategoryRequest request, boolean isManual, int channelType) {
        synchronized (lock) {
            performFetch(request, isManual, channelType);
        }
    }

    /**
     * Automatic refresh that calls the given listener once after the next commit.
     */
    public void refreshWithListener(CategoryListener listener) {
        refreshForListener(listener, false, -1);
    }

    /**
     * A non-null listener replaces any earlier one-shot listener. Passing null keeps the one
     * already set.
     */
    public void refreshForListener(CategoryListener listener, final boolean isManual, final int channelType) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
        fetchCategories(isManual, channelType);
    }

    /**
     * Sends a GET for automatic fetches and a POST of the managed list for manual ones. A response
     * is applied only when its message is "success" and it has data. Any non-empty body returns
     * here, even an unapplied one, so no error is recorded for it. An empty body or a thrown error
     * sets errorCode and takes the failure path, which changes no cached state.
     */
    private void performFetch(CategoryRequest request, boolean isManual, int channelType) {
        int errorCode;

        try {
            String url = BuzzApiUrls.articleCategoryUrl + "?gender="
                    + AppLocalSettingModel.getInstance().userGenderId.getValue();

            String data = null;
            if (!isManual) {
                data = NetApiClient.getInstance().getPlain(url);
            } else {
                JSONObject json = buildRequestJson(request, channelType);
                if (json != null) {
                    data = NetApiClient.getInstance().post(url, json.toString());
                }
            }

            if (!StringUtils.isEmpty(data)) {
                Type categoryType = new TypeToken<ApiResponse<CategoryConfig>>() {
                }.getType();
                ApiResponse<CategoryConfig> response = GsonHolder.getGson().fromJson(data, categoryType);
                if (response != null && "success".equals(response.message) && null != response.getData()) {
                    CategoryConfig config = response.getData();
                    if (config != null) {
                        applyConfig(request, config);
                    }
                }

                return;
            }

            // This is reached only with a null or empty body, which includes a manual fetch whose
            // request JSON could not be built.
            errorCode = 18;

        } catch (Throwable e) {
            errorCode = NetworkServiceHelper.mapExceptionToErrorType(appContext, e);
        }

        request.errorCode = errorCode;
        // With success false, commitFetchResult only checks the request and returns, so the cache
        // and lastRefreshTime keep their old values.
        commitFetchResult(false, request);
    }

  
    /**
     * Builds a body of the form {key: [...]}, where the key comes from CategoryUtils for the type.
     * For example, type 1 with request ids ["13","a"] and cached ids {"13","a","b"} gives 13 and a
     * with default_add true, then b with false. A type missing from the request, or with no key,
     * gives null.
     */
    private JSONObject buildRequestJson(CategoryRequest request, int channelType) throws JSONException {
        if (request == null) return null;
        Map<String, CategoryItem> requestMap = request.categoriesByType.get(channelType);
        String category = CategoryUtils.getCategoryKey(channelType);
        if (requestMap == null || TextUtils.isEmpty(category)) {
            return null;
        }
        JSONObject json = new JSONObject();
        JSONArray array = buildCategoryJson(requestMap.keySet(), channelType);
        // buildCategoryJson returns null for an empty id set, and that case is sent as an empty
        // array.
        if (array == null || array.length() <= 0) {
            array = new JSONArray();
        }
        json.put(category, array);

        return json;
    }

    /**
     * Filters and adopts the server tab list, picks the current tab, and fills the request's
     * per-type maps with bar styles. It then chooses the preload default, persists everything, and
     * commits either directly or through the main-thread handler.
     */
    private void applyConfig(CategoryRequest request, CategoryConfig config) {
        request.timestamp = System.currentTimeMillis();
        if (!CollectionUtils.isEmpty(config.tabs)) {
            // Unknown tab keys are removed from config.tabs itself, so the filtered list is also
            // the one that gets persisted below.
            Iterator<String> it = config.tabs.iterator();
            while (it.hasNext()) {
                if (!isKnownTab(it.next()))
                    it.remove();
            }
            if (!config.tabs.isEmpty() && !config.tabs.equals(tabs)) {
                setTabs(config.tabs);
            }
        }
        // tabs.get(0) depends on tabs being non-empty. initDefaults always adds "video", and
        // setTabs ignores empty lists.
        if (config.defaultTab != null && tabs.contains(config.defaultTab)) {
            currentTab = config.defaultTab;
        } else {
            currentTab = tabs.get(0);
        }

        // Each section present in the config sets that tab's style and replaces the request map
        // for its type. An absent section leaves the map empty, so commitFetchResult keeps that
        // type's cached list.
        applyTabBarStyle("general", request.generalCategories, config.general);
        applyTabBarStyle("video", request.videoCategories, config.video);
        applyTabBarStyle("subscribe", request.subscribeCategories, config.subscribe);
        applyTabBarStyle("gif", request.gifCategories, config.gif);
        applyTabBarStyle("local", request.localCategories, config.local);
        applyTabBarStyle("funny", request.funnyCategories, config.funny);
        applyTabBarStyle("stories", request.storiesCategories, config.stories);
        applyTabBarStyle("discovery", request.discoveryCategories, config.discovery);
        applyTabBarStyle("photo", request.photoCategories, config.photos);
        applyTabBarStyle("coupon", request.couponCategories, config.coupons);

        ArrayList<CategoryItem> categoryList = null;
        int pos = 0;
        // Only "video" and "general" can change the preload default. For any other current tab,
        // the earlier defaultCategory and defaultConfigMark stay.
        switch (currentTab) {
            case "video":
                if (config.video != null) {
                    categoryList = config.video.categoryList;
                }
                break;
            case "general":
                categoryList = config.general != null ? config.general.categoryList : null;
                // In the general list, a first entry with id "72" is skipped so the preload
                // default comes from the second entry; a one-item list like that keeps the
                // current default.
                if (categoryList != null && !categoryList.isEmpty() && categoryList.get(0) != null &&
                        "72".equals(categoryList.get(0).getCategory())) {
                    pos = 1;
                }
                break;
        }
        // The bounds check covers a list that is empty, or a one-item general list whose single
        // entry is skipped.
        if (categoryList != null && pos < categoryList.size() && categoryList.get(pos) != null) {
            defaultCategory = categoryList.get(pos).category;
            defaultConfigMark = categoryList.get(pos).config_mark;
        }

        // The instance monitor also guards the tip writes in markNewTips, clearNewTip and reset.
        synchronized (this) {
            CategoryPrefsWriter.create(appContext)
                    .setBottomTabs(config.tabs, config.defaultTab)
                    .setCategoryConfig(config)
                    .setTabBarStyleMap(tabBarStyles)
                    .setPreloadCategory(defaultCategory, defaultConfigMark)
                    .setRefreshTime(request.timestamp)
                    .commit();
        }

        request.errorCode = 0;
        // When startup is deferred, the commit runs later on the main thread through message 10.
        // Otherwise it runs here on the current thread: the fetch thread, or the caller of
        // onConfigReady.
        if (StartupManager.isDeferred()) {
            Message msg = handler.obtainMessage(10);
            msg.obj = request;
            handler.sendMessage(msg);
        } else {
            commitFetchResult(true, request);
        }
    }

    /**
     * fillCategoryMap ignores a null or empty category list, so such a section changes the style
     * and leaves the request map empty.
     */
    private void applyTabBarStyle(String tab, Map<String, CategoryItem> categoryItems, CategoryConfig.CategorySection section) {
        if (section != null) {
            tabBarStyles.put(tab, section.barStyle);
            fillCategoryMap(categoryItems, section.categoryList);
        }
    }

    /**
     * Only the tab keys listed here pass. applyConfig drops any other key from the server's tab
     * list.
     */
    private boolean isKnownTab(String tab) {
        return !TextUtils.isEmpty(tab) && "general".equals(tab) || "video".equals(tab) || "subscribe".equals(tab) || "gif".equals(tab) || "local".equals(tab) || "funny".equals(tab) || "stories".equals(tab) || "stories".equals(tab) || "buzz".equals(tab) || "stories".equals(tab) || "discovery".equals(tab) || "photo".equals(tab) || "coupon".equals(tab);
    }

    /**
     * Merges a successful request into categoryCache, type by type, then raises new-tip flags and
     * calls the one-shot listener. A null request, a stale request or a failed request changes
     * nothing.
     */
    private void commitFetchResult(boolean success, CategoryRequest request) {
        if (request == null) {
            return;
        }
        if (request.requestId != requestCounter) {
            return;
        }
        if (success) {
            lastRefreshTime = request.timestamp;
            // lastRefreshTime is already updated at this point, so a response with no general and
            // no video categories still holds off automatic refresh for an hour, yet it notifies
            // nobody.
            if (request.generalCategories.isEmpty() && request.videoCategories.isEmpty()) {
                return;
            }
            ArrayList<String> newCategoryList = null;
            // Walks every channel type registered in the CategoryRequest constructor, ten in all.
            for (int i = 0; i < request.categoriesByType.size(); i++) {
                int channelType = request.categoriesByType.keyAt(i);

                Map<String, CategoryItem> categoryByResponseList = request.categoriesByType.get(channelType);
                Map<String, CategoryItem> localCategoryByList = categoryCache.getItemsByType(channelType);
                CategoryItem selectedCategory = categoryCache.getItemById(channelType);
                switch (channelType) {
                    case 0:
                    case 1: {
                        // The default_add ids in the response become the new managed order through
                        // setCategoryOrder.
                        List<String> defaultAddCategoryList = new ArrayList<>();
                        if (categoryByResponseList != null && !categoryByResponseList.isEmpty()) {
                            for (CategoryItem remoteCategory : categoryByResponseList.values()) {
                                if (remoteCategory.default_add) {
                                    defaultAddCategoryList.add(remoteCategory.category);
                                }
                                if (remoteCategory.isTipNew()) {
                                    if (newCategoryList == null)
                                        newCategoryList = new ArrayList<>();
                                    newCategoryList.add(remoteCategory.category);
                                }
                            }

                            CategoryItem default_category = categoryByResponseList
                                    .get(CategoryUtils.getCategoryServerId(channelType));

                            if ((default_category != null)) {
                                categoryCache.putItemById(channelType, default_category);
                            } else {
                                // When the response lacks the server default item for this type,
                                // the locally selected item is put into the request map of this
                                // type; the next line copies that map into the cache.
                                request.categoriesByType.get(channelType).put(selectedCategory.category, selectedCategory);
                            }

                            // The cached map is cleared and refilled in place, so categoryCache
                            // keeps the same map instance.
                            localCategoryByList.clear();
                            localCategoryByList.putAll(request.categoriesByType.get(channelType));
                        } else {
                            // No categories of this type came back: the user's managed list for
                            // it is kept as it is.
                            break;
                        }
                        // Puts the selected id into the order. For example, default_add ids
                        // ["a","b"] with a selected id of "0" give ["a","b","0"].
                        if (defaultAddCategoryList.isEmpty() || !defaultAddCategoryList.contains(selectedCategory.category)) {
                            defaultAddCategoryList.add(selectedCategory.category);
                        }

                        // Passing false saves the order asynchronously without starting another
                        // fetch.
                        setCategoryOrder(defaultAddCategoryList, false, channelType);
                    }
                    break;
                    case 2:
                        // For type 2, only the item with id "72" is taken, as the default item,
                        // and the type's cached map stays as it is.
                        if (!request.subscribeCategories.isEmpty()) {
                            CategoryItem subscribeDefaultCategory = request.subscribeCategories.get("72");
                            if (subscribeDefaultCategory != null) {
                                categoryCache.putItemById(channelType, subscribeDefaultCategory);
                            }
                        }
                        break;
                    default:
                        Map<String, CategoryItem> deferCategoryMap = request.categoriesByType.get(channelType);
                        // Other types replace their cached map and adopt the server's default item
                        // when present. They then make sure the current default item is in the
                        // map. An empty response map leaves the cache alone.
                        if (deferCategoryMap != null && !deferCategoryMap.isEmpty()) {
                            localCategoryByList.clear();
                            localCategoryByList.putAll(deferCategoryMap);
                            CategoryItem topTab = deferCategoryMap.get(CategoryUtils.getCategoryServerId(channelType));
                            if (topTab != null) {
                                categoryCache.putItemById(channelType, topTab);
                            }

                            CategoryItem selectCategory = categoryCache.getItemById(channelType);
                            localCategoryByList.put(selectCategory.category, selectCategory);
                        }
                        break;
                }
            }
            // markNewTips records only ids it has not seen before, while the event lists every
            // tip-new id in this response.
            if (newCategoryList != null && !newCategoryList.isEmpty()) {
                markNewTips(newCategoryList);
                EventBus.getDefault().post(new TopTabRedDotEvent(newCategoryList, 2));
            }
            notifyMainListener();
        }
    }

    private void notifyMainListener() {
        // On the main thread, the listener is called once and dropped. From any other thread, a
        // message brings control back here on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (listenerRef != null) {
                CategoryListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onCategoriesUpdated();
                    // The listener may have ended the one-shot itself through refreshForListener,
                    // so the field is checked again before it is cleared.
                    if (listenerRef != null) {
                        listenerRef.clear();
                        listenerRef = null;
                    }
                }
            }
        } else {
            handler.sendEmptyMessage(MSG_REFRESH_CATEGORIES);
        }
    }

    /**
     * Replaces the map's contents with the list's items, in list order, and skips items with an
     * empty id or name. For example, [a:"A", b:"", a:"A2"] gives {a:"A2"}. A null map, or a null
     * or empty list, leaves the map untouched.
     */
    private void fillCategoryMap(Map<String, CategoryItem> map, ArrayList<CategoryItem> categories) {
        if (map == null || categories == null || categories.size() <= 0) {
            return;
        }

        map.clear();
        for (CategoryItem category : categories) {
            String categoryId = category.category;
            String name = category.name;
            if (StringUtils.isEmpty(categoryId) || StringUtils.isEmpty(name)) {
                continue;
            }
            map.put(categoryId, category);
        }
    }

    /**
     * Rebuilds a type's managed list from the given ids. Ids missing from the type's main map are
     * dropped, and the selected item is appended when absent. For example, ids ["x","a"] with main
     * map {a,b,0} and selected "0" give {a,0}. The order is saved for types 0 and 1 only, and
     * refreshNow starts a manual fetch.
     */
    public void setCategoryOrder(Collection<String> ids, boolean refreshNow, int channelType) {
        if (ids == null) {
            return;
        }
        Map<String, CategoryItem> newManagedMap = new LinkedHashMap<>();
        int type = -1;
        Map<String, CategoryItem> mCategories = categoryCache.getItemsByType(channelType);
        Map<String, CategoryItem> mManagedCategories = categoryCache.getSecondaryItemsByType(channelType);
        CategoryItem mSelectedCategory = categoryCache.getItemById(channelType);
        for (String id : ids) {
            if (mCategories.containsKey(id)) {
                CategoryItem category = mCategories.get(id);
                newManagedMap.put(id, category);
            }
        }
        mManagedCategories.clear();
        mManagedCategories.putAll(newManagedMap);
        if (!mManagedCategories.containsKey(mSelectedCategory.category)) {
            mManagedCategories.put(mSelectedCategory.category, mSelectedCategory);
        }
        switch (channelType) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 7;
                break;
        }

        saveTabAsync(type);

        if (refreshNow) {
            fetchCategories(true, channelType);
        }
    }

    /**
     * Works on the general type only. The item is marked default_add, put into the main map and
     * moved into the managed order; its old position, if any, is removed first.
     */
    public void addToMyChannel(CategoryItem category, boolean refreshNow) {
        if (category == null) {
            return;
        }
        category.default_add = true;
        Map<String, CategoryItem> generalCategories = categoryCache.getItemsByType(0);
        generalCategories.put(category.category, category);
        List<String> addedCategories = new LinkedList<>();
        addedCategories.addAll(categoryCache.getSecondaryItemsByType(0).keySet());
        addedCategories.remove(category.category);
        // For example, a managed list [0,a,b], insertPosition 1 and a new category c give
        // [0,c,a,b]. Without refreshNow, or with a position out of range, c is appended at the
        // end.
        if (refreshNow && insertPosition >= 0 && insertPosition < addedCategories.size()) {
            addedCategories.add(insertPosition, category.category);
        } else {
            addedCategories.add(category.category);
        }
        setCategoryOrder(addedCategories, true, 0);
    }

    /**
     * Fetches at once and skips the hour and 30-second gates in refreshIfNeeded.
     */
    public void refresh() {
        refreshNow();
    }

    /**
     * Tabs, styles and the preload values are read synchronously here. The per-type category lists
     * are loaded on a background thread.
     */
    private void tryLoadLocalData() {
        Logger.debug(TAG, "tryLoadLocalData");
        if (localLoaded) {
            return;
        }
      
        readLocalCache();
        Runnable loadLocalData = CategoryManager.this::finishLocalLoad;
        new BackgroundTask(loadLocalData, "Category-LoadLocalData-Thread", false).start();
    }

   
    /**
     * localLoaded is set only after the snapshot is in the cache, so a deferred refresh then runs
     * on this background thread with local data present.
     */
    private void finishLocalLoad() {
        loadLocalSnapshot();
        localLoaded = true;
        if (refreshPending) {
            refreshPending = false;
            refreshNow();
        }
    }

    /**
     * Each saved value overrides a default only when it is non-empty. JSON that fails to parse is
     * logged to Crashlytics and the default is kept. The saved default tab is taken as it stands
     * and is not checked against tabs.
     */
    private void readLocalCache() {
        String bottomTabsJson = CategoryPrefsWriter.getBottomTabs(appContext);
        String defaultTabStr = CategoryPrefsWriter.getDefaultBottomTab(appContext);
        String tabBarStyleJson = CategoryPrefsWriter.getTabBarStyleMap(appContext);
        String savedPreloadCategory = CategoryPrefsWriter.getPreloadCategory(appContext);
        String savedPreloadConfigMark = CategoryPrefsWriter.getPreloadConfigMark(appContext);
        if (!StringUtils.isEmpty(bottomTabsJson)) {
            try {
                Type tabsType = new TypeToken<ArrayList<String>>() {
                }.getType();
                ArrayList<String> ret = GsonHolder.getGson().fromJson(bottomTabsJson, tabsType);
                if (ret != null && !ret.isEmpty()) {
                    setTabs(ret);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        if (!StringUtils.isEmpty(defaultTabStr)) {
            currentTab = defaultTabStr;
        }
        if (!StringUtils.isEmpty(savedPreloadCategory)) {
            defaultCategory = savedPreloadCategory;
        }
        if (!StringUtils.isEmpty(savedPreloadConfigMark)) {
            defaultConfigMark = savedPreloadConfigMark;
        }
        if (!StringUtils.isEmpty(tabBarStyleJson)) {
            try {
                Type type = new TypeToken<HashMap<String, Integer>>() {
                }.getType();
                HashMap<String, Integer> map = GsonHolder.getGson().fromJson(tabBarStyleJson, type);
                if (map != null && !map.isEmpty()) {
                    // Saved styles are merged over the defaults, not swapped in for them, so tabs
                    // missing from the saved map keep their default style.
                    tabBarStyles.putAll(map);
                    for (String tab : map.keySet()) {
                        Logger.debug(TAG, "tabBarStyleMap loadLocal: " + tab + " " + tabBarStyles.get(tab));
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * An empty list is ignored. Otherwise the argument is copied into a new list, so later changes
     * to the caller's list do not reach this.tabs.
     */
    private void setTabs(ArrayList<String> tabs) {
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }

        if (!tabs.equals(this.tabs)) {
            this.tabs = new ArrayList<>();
            this.tabs.addAll(tabs);
        }
    }

   
    /**
     * Starts the feed prefetch for the current tab first, then loads each type id in
     * categoryCache.categoryIds. A default item for a type is made before that type's list is
     * read.
     */
    private LocalCategoryData loadLocalSnapshot() {
        LocalCategoryData ret = new LocalCategoryData();
        String managedGeneralCategoryJson = CategoryPrefsWriter.getSubscribeList(appContext);
        String managedVideoCategoryJson = CategoryPrefsWriter.getAddedVideoCategories(appContext);
        FeedPrefetcher.startRequest(currentTab);
        for (int i = 0; i < categoryCache.categoryIds.length; i++) {
            int type = categoryCache.categoryIds[i];
            ensureDefaultItem(type);
            String categoryJson = CategoryPrefsWriter.getCategoryListJson(appContext, type);
            switch (type) {
                case 0:
                    loadLocalGeneral(type, ret, categoryJson, managedGeneralCategoryJson);
                    break;
                case 1:
                    loadLocalVideo(type, ret, categoryJson, managedVideoCategoryJson);
                    break;
                case 2:
                    loadLocalSubscribe(type, ret, categoryJson);
                    break;
                default:
                    loadLocalOther(type, ret, categoryJson);
                    break;
            }
        }
        return ret;
    }

    /**
     * Builds a default item from the server id and the localized title held by CategoryUtils. The
     * locale context is set first so the title resolves in the right language. The fourth argument
     * is "video" for types 1 and 4, "default" for 2, 5, 6 and 12, and "waterfall" for 7; all other
     * types get the two-argument item.
     */
    private void ensureDefaultItem(int type) {
        if (categoryCache.getItemById(type) == null) {
            LocaleHelper.initLocaleContext(BVApplication.getInstance());
            String categoryId = CategoryUtils.getCategoryServerId(type);
            String categoryName = CategoryUtils.getCategoryTitle(appContext, type);
            switch (type) {
                case 0: {
                    categoryCache.putItemById(type, new CategoryItem(categoryId, categoryName));
                    break;
                }
                case 1:
                case 4:
                    categoryCache.putItemById(type, new CategoryItem(categoryId, categoryName, "", "video"));
                    break;
                case 2:
                case 5:
                case 6:
                case 12:
                    categoryCache.putItemById(type, new CategoryItem(categoryId, categoryName, "", "default"));
                    break;
                case 7: {
                    categoryCache.putItemById(type, new CategoryItem(categoryId, categoryName, "", "waterfall"));
                    break;
                }
                default: {
                    categoryCache.putItemById(type, new CategoryItem(categoryId, categoryName));
                    break;
                }
            }
        }
    }

    /**
     * Loads the saved general list, or just the default item when nothing is saved or parsing
     * fails. An item with id "0" becomes the default item. The list replaces the cached map, and
     * the default item is then ensured in it. The saved managed order is then applied through
     * setCategoryOrder, which also writes it back.
     */
    private void loadLocalGeneral(int type, LocalCategoryData
            ret, String localJson, String managedJson) {
        CategoryItem currentCategory = categoryCache.getItemById(type);
        Map<String, CategoryItem> generalItems = categoryCache.getItemsByType(type);

        try {
            ArrayList<CategoryItem> list;
            if (!StringUtils.isEmpty(localJson)) {
                Type generalCategoryType = new TypeToken<ArrayList<CategoryItem>>() {
                }.getType();
                list = GsonHolder.getGson().fromJson(localJson, generalCategoryType);
            } else {
                list = new ArrayList<>();
                list.add(currentCategory);
            }
            fillCategoryMap(ret.generalItems, list);
        } catch (Exception e) {
            ArrayList<CategoryItem> list = new ArrayList<>();
            list.add(currentCategory);
            fillCategoryMap(ret.generalItems, list);
        }

        if (ret.generalItems != null && !ret.generalItems.isEmpty()) {
            CategoryItem found = ret.generalItems.get("0");
            if (found != null) {
                categoryCache.putItemById(type, found);
            }
            generalItems.clear();
            generalItems.putAll(ret.generalItems);
        }

        // Whichever item is now the default is added when missing, so the general map always has
        // at least that one item.
        if (generalItems.isEmpty() || !generalItems.containsKey(categoryCache.getItemById(type).category)) {
            generalItems.put(categoryCache.getItemById(type).category, categoryCache.getItemById(type));
        }

        if (!StringUtils.isEmpty(managedJson)) {
            Type type2 = new TypeToken<ArrayList<String>>() {
            }.getType();
            ret.generalOrder = GsonHolder.getGson().fromJson(managedJson, type2);
        }
        if (ret.generalOrder != null && !ret.generalOrder.isEmpty()) {
            setCategoryOrder(ret.generalOrder, false, 0);
        }
    }

    /**
     * Reads the saved video list. A parse failure deletes the saved video categories and falls
     * back to the default item. The managed order comes from the saved order if there is one, else
     * from default_add items in the list, else from the default item's id alone. An item with id
     * "13" becomes the default item.
     */
    private void loadLocalVideo(int type, LocalCategoryData
            ret, String localJson, String managedJson) {
        CategoryItem currentCategory = categoryCache.getItemById(type);
        Map<String, CategoryItem> videoItems = categoryCache.getItemsByType(type);
        ArrayList<CategoryItem> list = null;
        try {
            Type videoType = new TypeToken<ArrayList<CategoryItem>>() {
            }.getType();
            // Gson returns null for a null or empty string, so list stays null in that case and
            // nothing is filled.
            list = GsonHolder.getGson().fromJson(localJson, videoType);
            if (!StringUtils.isEmpty(localJson)) {
                fillCategoryMap(ret.videoItems, list);
            }
        } catch (Exception e) {
            CategoryPrefsWriter.create(appContext).removeVideoCategory().commit();
            ArrayList<CategoryItem> videoList = new ArrayList<>();
            videoList.add(currentCategory);
            fillCategoryMap(ret.videoItems, videoList);
        }
        if (!StringUtils.isEmpty(managedJson)) {
            Type videoType2 = new TypeToken<ArrayList<String>>() {
            }.getType();
            ret.videoOrder = GsonHolder.getGson().fromJson(managedJson, videoType2);
        } else if (list != null && !list.isEmpty()) {
            for (CategoryItem category : list) {
                if (category.default_add) {
                    ret.videoOrder.add(category.category);
                }
            }
        } else {
            ret.videoOrder.add(currentCategory.category);
        }
        if (ret.videoItems != null && !ret.videoItems.isEmpty()) {
            CategoryItem found2 = ret.videoItems.get("13");
            if (found2 != null) {
                categoryCache.putItemById(type, found2);
            }
            videoItems.clear();
            videoItems.putAll(ret.videoItems);
        }

        if (videoItems.isEmpty() || !videoItems.containsKey(categoryCache.getItemById(type).category)) {
            videoItems.put(categoryCache.getItemById(type).category, categoryCache.getItemById(type));
        }
        if (ret.videoOrder != null && !ret.videoOrder.isEmpty()) {
            setCategoryOrder(ret.videoOrder, false, 1);
        }
    }

    /**
     * Only looks for the item with id "72" and makes it type 2's default item. The cached map for
     * type 2 is not filled here.
     */
    private void loadLocalSubscribe(int type, LocalCategoryData
            ret, String localJson) {
        try {
            if (!StringUtils.isEmpty(localJson)) {
                Type containerType = new TypeToken<ArrayList<CategoryItem>>() {
                }.getType();
                ArrayList<CategoryItem> list = GsonHolder.getGson().fromJson(localJson, containerType);
                fillCategoryMap(ret.subscribeItems, list);
            }
        } catch (Exception e) {
            Logger.error(TAG, "exception in loadLocalData : " + e.toString());
        }

        if (ret.subscribeItems != null && !ret.subscribeItems.isEmpty()) {
            CategoryItem found2 = ret.subscribeItems.get("72");
            if (found2 != null) {
                categoryCache.putItemById(type, found2);
            }
        }
    }

    /**
     * Follows the general loader but has no managed order. A type with no map registered in
     * LocalCategoryData passes null to fillCategoryMap, which ignores it, so only the default item
     * ends up cached.
     */
    private void loadLocalOther(int type, LocalCategoryData
            ret, String localJson) {
        Map<String, CategoryItem> otherItems = categoryCache.getItemsByType(type);
        try {
            if (!StringUtils.isEmpty(localJson)) {
                Type localType = new TypeToken<ArrayList<CategoryItem>>() {
                }.getType();
                ArrayList<CategoryItem> list = GsonHolder.getGson().fromJson(localJson, localType);
                fillCategoryMap(ret.itemsByType.get(type), list);
            }
        } catch (Exception e) {
            Logger.error(TAG, "exception in loadLocalData : " + e.toString());
        }

        if (ret.itemsByType.get(type) != null && !ret.itemsByType.get(type).isEmpty()) {
            CategoryItem found2 = ret.itemsByType.get(type).get(CategoryUtils.getCategoryServerId(type));
            if (found2 != null) {
                categoryCache.putItemById(type, found2);
            }
            otherItems.clear();
            otherItems.putAll(ret.itemsByType.get(type));
        }

        if (otherItems.isEmpty() || !otherItems.containsKey(categoryCache.getItemById(type).category)) {
            otherItems.put(categoryCache.getItemById(type).category, categoryCache.getItemById(type));
        }
    }

    /**
     * Clamped to at least 1, so setInsertPosition(0) and setInsertPosition(-3) both store 1.
     */
    public void setInsertPosition(int position) {
        insertPosition = Math.max(1, position);
    }

    /**
     * Lists the given ids first with default_add true, then every other cached id of the channel
     * with false. category_parameter falls back to an empty string for ids not in the cache. A
     * null cache map gives an empty array. Null or empty input, or any exception, gives null.
     */
    private JSONArray buildCategoryJson(Collection<String> categoryIds, int channel) {
        if (categoryIds == null) {
            return null;
        }
        if (categoryIds.isEmpty()) {
            return null;
        }
        try {
            Map<String, CategoryItem> mCategories = categoryCache.getItemsByType(channel);
            JSONArray jsonArray = new JSONArray();
            if (mCategories != null) {
                for (String id : categoryIds) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category", id);
                    jsonObject.put("default_add", true);
                    jsonObject.put("category_parameter", mCategories.get(id) != null ? mCategories.get(id).category_parameter : "");
                    jsonArray.put(jsonObject);
                }
                for (String id : mCategories.keySet()) {
                    if (categoryIds.contains(id)) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("category", id);
                    jsonObject.put("default_add", false);
                    jsonObject.put("category_parameter", mCategories.get(id) != null ? mCategories.get(id).category_parameter : "");
                    jsonArray.put(jsonObject);
                }
            }
            return jsonArray;
        } catch (Exception e) {
            // a failed build is reported as no array
        }

        return null;
    }

    /**
     * Holds one fetch's result. The constructor registers each named map under its channel type
     * id, so loops over categoriesByType and the named fields reach the same maps. errorCode is 0
     * after a successful apply.
     */
    private static class CategoryRequest {
        final int requestId;
        long timestamp;
        int errorCode;
        final SparseArray<Map<String, CategoryItem>> categoriesByType = new SparseArray<>();
        final Map<String, CategoryItem> generalCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> videoCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> subscribeCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> gifCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> localCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> funnyCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> storiesCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> discoveryCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> photoCategories = new LinkedHashMap<>();
        final Map<String, CategoryItem> couponCategories = new LinkedHashMap<>();

        CategoryRequest(int id) {
            requestId = id;
            categoriesByType.put(0, generalCategories);
            categoriesByType.put(1, videoCategories);
            categoriesByType.put(2, subscribeCategories);
            categoriesByType.put(4, gifCategories);
            categoriesByType.put(5, localCategories);
            categoriesByType.put(6, funnyCategories);
            categoriesByType.put(7, storiesCategories);
            categoriesByType.put(10, discoveryCategories);
            categoriesByType.put(11, photoCategories);
            categoriesByType.put(12, couponCategories);
        }
    }


    /**
     * Snapshot built while loading preferences, with the same channel type layout as
     * CategoryRequest, plus the managed orders for general and video.
     */
    private static class LocalCategoryData {
        private Map<String, CategoryItem> generalItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> videoItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> subscribeItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> gifItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> localItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> funnyItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> storiesItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> discoveryItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> photoItems = new LinkedHashMap<>();
        private Map<String, CategoryItem> couponItems = new LinkedHashMap<>();
        private SparseArray<Map<String, CategoryItem>> itemsByType = new SparseArray<>();

        private List<String> generalOrder = new ArrayList<>();
        private List<String> videoOrder = new ArrayList<>();

        LocalCategoryData() {
            itemsByType.put(0, generalItems);
            itemsByType.put(1, videoItems);
            itemsByType.put(2, subscribeItems);
            itemsByType.put(4, gifItems);
            itemsByType.put(5, localItems);
            itemsByType.put(6, funnyItems);
            itemsByType.put(7, storiesItems);
            itemsByType.put(10, discoveryItems);
            itemsByType.put(11, photoItems);
            itemsByType.put(12, couponItems);
        }
    }


    /**
     * onItemChanged is called from notifyItemChanged, and onRefreshStart from
     * notifyCategoriesRefreshing. onCategoriesUpdated comes from notifyCategoriesUpdated and from
     * the one-shot path in notifyMainListener.
     */
    public interface CategoryListener {
        void onItemChanged(CategoryItem categoryItem);

        void onRefreshStart();

        void onCategoriesUpdated();
    }

    /**
     * Runs on a background thread. It collects ids whose tip is still 1 while holding the monitor,
     * then posts the red-dot event after releasing it.
     */
    public void checkNewTipCategories() {
        Runnable checkCategories = new Runnable() {
            @Override
            public void run() {
                ArrayList<String>
                        tabs = new ArrayList<>();
                // The map is read under the lock its writers on the main and fetch threads take.
                synchronized (CategoryManager.this) {
                    ensureTipMap();
                    for (String tab : newTipTabs.keySet()) {
                        int tip = newTipTabs.get(tab);
                        if (tip == 1) {
                            tabs.add(tab);
                        }
                    }
                }
                
                if (!tabs.isEmpty()) {
                    EventBus.getDefault().post(new TopTabRedDotEvent(tabs, 2));
                }
            }
        };
        new BackgroundTask(checkCategories, 
                "Category-checkNewTipCategories-Thread", true).start();
    }

    /**
     * Adds only ids not yet in the map. An id already cleared to 0 stays 0, so its tip is not
     * raised again. Preferences are written only when something was added.
     */
    private synchronized void markNewTips(ArrayList
                                     <String> tips) {
        ensureTipMap();
        boolean dirty = false;
        for (String tab : tips) {
            if (!newTipTabs.containsKey(tab)) {
                newTipTabs.put(tab, 1);
                dirty = true;
            }
        }
        if (dirty) {
            CategoryPrefsWriter.create(appContext).setNewTipCategories(newTipTabs).commit();
        }
    }

    /**
     * Loads the map from preferences the first time, or makes an empty one when nothing is saved.
     * Callers hold the instance monitor.
     */
    private void ensureTipMap() {
        if (newTipTabs == null) {
            newTipTabs = CategoryPrefsWriter.getNewTipCategories(appContext);
        }
        if (newTipTabs == null) {
            newTipTabs = new androidx.collection.ArrayMap<>();
        }
    }

    /**
     * Changes a tip from 1 to 0 and persists the map. An absent id, or one already at 0, writes
     * nothing.
     */
    public synchronized void clearNewTip(String category) {
        ensureTipMap();
        if (newTipTabs.containsKey(category) && newTipTabs.get(category) == 1) {
            newTipTabs.put(category, 0);
            CategoryPrefsWriter.create(appContext).setNewTipCategories(newTipTabs).commit();
        }
    }

    /**
     * Loads the map without the empty fallback, so when no flags are saved this returns false and
     * the field stays null until ensureTipMap runs.
     */
    public synchronized boolean hasNewTip(String category) {
        if (newTipTabs == null) {
            newTipTabs = CategoryPrefsWriter.getNewTipCategories(appContext);
        }
        return newTipTabs != null && newTipTabs.containsKey(category) && newTipTabs.get(category) == 1;
    }

    /**
     * Uses the id to decide between the general and video types: general is tried first, then
     * video. The replacement is the item parsed from data, and its own id decides which entry
     * updateItem replaces. A parse failure is printed and skipped.
     */
    public void updateCategoryItem(String categoryId, String data) {
        int type = 0;
        CategoryItem category = getCategoryItem(categoryId, 0);
        if (category == null) {
            category = getCategoryItem(categoryId, 1);
            type = 1;
        }
        if (category == null) {
            return;
        }
        try {
            CategoryItem categoryItem = GsonHolder.getGson().fromJson(data, CategoryItem.class);
            updateItem(categoryItem, type, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With reloadData true, a manual fetch follows; it posts the type's managed list to the
     * server.
     */
    public void updateItem(CategoryItem categoryItem, int type, boolean reloadData) {
        if ((categoryItem == null) || (StringUtils.isEmpty(categoryItem.category))) {
            return;
        }
        String category = categoryItem.category;
        Map<String, CategoryItem> map = categoryCache.getItemsByType(type);
        replaceItemInMap(map, categoryItem, type, category);
        if (reloadData) {
            fetchCategories(true, type);
        }
    }

    /**
     * Only an id the map already holds is replaced. All values are then saved as that type's list,
     * in the map's iteration order.
     */
    private void replaceItemInMap(Map<String, CategoryItem> map, CategoryItem categoryItem, int type, String category) {
        if ((map == null) || (!map.containsKey(category))) {
            return;
        }
        map.put(category, categoryItem);
        ArrayList<CategoryItem> list = new ArrayList<>();
        for (String key : map.keySet()) {
            list.add(map.get(key));
        }

        CategoryPrefsWriter.create(appContext)
                .setCategoryList(type, list)
                .commit();
    }

    /**
     * True when the general managed list and the video main map each hold at most one item.
     */
    public boolean hasFewCategories() {
        return categoryCache.getSecondaryItemsByType(0).size() <= 1 && categoryCache.getItemsByType(1).size() <= 1;
    }

    /**
     * The code depends only on the locale check.
     */
    public String getDefaultCategoryCode() {
        if (LocaleHelper.isIndonesia()) {
            return "384"; 
        } else {
            return "71"; 
        }
    }

    /**
     * Always returns null.
     */
    public String getSelectedCategory() {
        return null;
    }
}

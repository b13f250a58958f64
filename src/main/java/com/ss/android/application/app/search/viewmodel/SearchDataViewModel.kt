/*
 * Serves search trending words and per-input suggestions from one shared instance, publishing
 * results through two LiveData fields. Each load method first checks in-memory state: a trending
 * object limited by a one-hour window, and a map of suggestions keyed by input. Otherwise it runs
 * a fetcher as an RxJava OnSubscribe. The fetcher calls SearchApiClient, parses the JSON with Gson
 * into ApiResponse, and emits only successful, non-empty data. Emissions are observed on the
 * Android main thread, where the handler fills the cache and sets the LiveData; errors and empty
 * results leave both untouched.
 */
package com.ss.android.application.app.search.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.ss.android.application.app.api.ApiResponse
import com.ss.android.application.app.search.SearchHotWordHelper
import com.ss.android.application.app.search.model.SearchEntity
import com.ss.android.application.app.search.model.SuggestionGroup
import com.ss.android.application.app.search.service.SearchApiClient
import com.ss.android.framework.threadpool.ThreadPools
import com.ss.android.utils.GsonHolder
import com.ss.android.utils.app.AppLocaleManager
import com.ss.android.utils.app.locale.LocaleObserver
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

class SearchDataViewModel private constructor() {
    companion object {
        /**
         * Created on first access under a lock, so concurrent callers share one instance and the
         * locale listener in init is added once.
         */
        val instance: SearchDataViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SearchDataViewModel() }
    }

    private var localObserver = object : LocaleObserver {
    }

    /**
     * Keyed by the exact input string; entries are added only by handleSuggestions with non-empty
     * lists, and removed only by clearCache.
     */
    private var suggestionCache: HashMap<String, ArrayList<SearchEntity.SuggestionItem>> = HashMap()

    private var trending: SearchEntity.SearchTrending? = null

    var suggestionsLiveData = MutableLiveData<SuggestionGroup>()

    var trendingLiveData = MutableLiveData<SearchEntity.SearchTrending>()

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private val cacheTimeout = 60 * 60 * 1000

    /**
     * Written on the main thread after a successful fetch and read at the start of loadTrending;
     * it starts at construction time, so the first window is measured from then until a fetch
     * lands.
     */
    @Volatile
    private var lastUpdated: Long = System.currentTimeMillis()

    init {
        AppLocaleManager.getInstance().addListener(localObserver)
    }

    /**
     * With useCache true and less than an hour since lastUpdated, a non-null cached object is
     * published at once; otherwise, or while nothing is cached yet, a network fetch runs. Example:
     * 30 minutes elapsed gives 1,800,000 < 3,600,000, so the cache is used if present.
     */
    fun loadTrending(useCache: Boolean) {
        val timeElapsed = System.currentTimeMillis() - lastUpdated
        if (useCache && (timeElapsed < cacheTimeout)) {
            val cached = getCachedTrending()
            if (cached != null) {
                trendingLiveData.value = cached
                return
            }
        }

        Observable.create(TrendingFetcher())
            .subscribeOn(ThreadPools.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SearchEntity.SearchTrending>() {
                override fun onNext(o: SearchEntity.SearchTrending?) {
                    if (o != null) handleTrending(o)
                }

                // Failures are dropped, and the LiveData keeps its previous value.
                override fun onError(e: Throwable?) {}

                override fun onCompleted() {}

                private fun handleTrending(t: SearchEntity.SearchTrending) {
                    val data = t.hotWords
                    if (data == null || data.isEmpty()) {
                        // 没有数据
                        return
                    }

                    // Only a non-empty result reaches here, so an empty response never replaces
                    // the cached object or restarts the one-hour timer.
                    setCachedTrending(t)

                    SearchHotWordHelper.prefixTopicQueries(t)
                    trendingLiveData.value = t

                    lastUpdated = System.currentTimeMillis()
                }
            })
    }

    fun getCachedTrending(): SearchEntity.SearchTrending? {
        return trending
    }

    fun setCachedTrending(trending: SearchEntity.SearchTrending) {
        this.trending = trending
    }

    /**
     * A cached, non-empty list for the same input is returned at once. A missing or empty entry
     * falls through to a fetch on the computation pool; a non-empty result is then cached and
     * published.
     */
    fun loadSuggestions(input: String) {
        // 1.查询本地缓存
        if (suggestionCache.containsKey(input)) {
            val cache = suggestionCache[input]
            if (cache != null && cache.isNotEmpty()) {
                suggestionsLiveData.value = SuggestionGroup(input, suggestionCache[input])
                return
            }
        }

        // 2.没有缓存，从服务端获取
        Observable.create(SuggestionFetcher(input))
            .subscribeOn(ThreadPools.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<SuggestionGroup>() {
                override fun onNext(o: SuggestionGroup) {
                    handleSuggestions(o)
                }

                override fun onError(e: Throwable?) {}

                override fun onCompleted() {}

                private fun handleSuggestions(data: SuggestionGroup) {
                    val suggestions = data.suggestions
                    if (suggestions == null || suggestions.isEmpty()) {
                        // 没有数据
                        return
                    }

                    // 放入缓存
                    suggestionCache[data.mPreInput] = data.suggestions!!

                    // 返回结果
                    suggestionsLiveData.value = data
                }
            })
    }

    /**
     * Clears suggestions only; the trending object and its timer are kept.
     */
    fun clearCache() {
        suggestionCache.clear()
    }

    /**
     * Runs once per subscription: it sends an empty parameter map, parses the trending JSON, and
     * emits at most one item before completing.
     */
    class TrendingFetcher : Observable.OnSubscribe<SearchEntity.SearchTrending> {
        override fun call(subscriber: Subscriber<in SearchEntity.SearchTrending>) {
            fetchTrending(subscriber)
        }

        private fun fetchTrending(subscriber: Subscriber<in SearchEntity.SearchTrending>) {
            try {
                val url = HashMap<String, Any>()
                val json = SearchApiClient.getInstance().fetchTrending(url)


                // The TypeToken subclass keeps the generic ApiResponse type at runtime, which Gson
                // needs to build data as the right class.
                val response = GsonHolder.getGson().fromJson<ApiResponse<SearchEntity.SearchTrending>>(json, TrendingResponseType().type)


                val trendingData = response.data
                // An unsuccessful response or null data emits nothing, so the subscriber only sees
                // completion.
                if (response.isSuccess() && (trendingData != null)) {
                    trendingData?.also {
                        subscriber.onNext(it)
                    }
                }
            } catch (ex: Exception) {
                subscriber.onError(ex)
            }
            subscriber.onCompleted()
        }

        class TrendingResponseType : TypeToken<ApiResponse<SearchEntity.SearchTrending>>()
    }

    /**
     * Carries the input so each emitted SuggestionGroup is tagged with the query it answers, and
     * the cache key matches that query even if the user has typed on.
     */
    class SuggestionFetcher(private val input: String) : Observable.OnSubscribe<SuggestionGroup> {
        override fun call(subscriber: Subscriber<in SuggestionGroup>) {
            fetchSuggestions(subscriber)
        }

        private fun fetchSuggestions(subscriber: Subscriber<in SuggestionGroup>) {
            try {
                var url = HashMap<String, Any>()
                // The raw input is sent as the query parameter.
                url["query"] = input
                var json = SearchApiClient.getInstance().fetchSuggestions(url)

                var response = GsonHolder.getGson().fromJson<ApiResponse<SearchEntity.SuggestionResult>>(json, SuggestionResponseType().type)

                val suggestionData = response.data
                if (response.isSuccess() && (suggestionData != null)) {
                    val suggestions = suggestionData?.suggestions
                    // Emits only a non-empty list; anything else completes with no item.
                    if ((suggestions != null) && suggestions.isNotEmpty()) {
                        subscriber.onNext(SuggestionGroup(input, suggestionData?.suggestions))
                    }
                }
            } catch (ex: Exception) {
                subscriber.onError(ex)
            }
            subscriber.onCompleted()
        }

        class SuggestionResponseType : TypeToken<ApiResponse<SearchEntity.SuggestionResult>>()
    }
}

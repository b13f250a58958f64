/*
 * Holds a rotating list of trending words. loadSearchTrending fetches the list on
 * immediateDispatcher and stores it from a Dispatchers.Main coroutine. getCurrentHotWord returns
 * the word at the rotation index, and advanceRotation moves that index forward. The fetch caps the
 * list at ten words and records the count in topWordCount, which the lookup uses as the
 * wrap-around modulus.
 */
package com.ss.android.application.app.search

import com.google.gson.reflect.TypeToken
import com.ss.android.application.app.api.ApiResponse
import com.ss.android.application.app.search.model.SearchEntity
import com.ss.android.application.app.search.model.SearchEntity.SearchTrending.HotWord
import com.ss.android.application.app.search.service.SearchApiClient
import com.ss.android.framework.threadpool.ExecutorDispatchers.immediateDispatcher
import com.ss.android.utils.GsonHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object SearchTrendWordManager {
    private var hotWords: List<HotWord> = arrayListOf()
    private var rotateIndex = 0
    /**
     * Stays at Integer.MAX_VALUE until a fetch succeeds. Until then the modulus leaves rotateIndex
     * unchanged, and getOrNull on the empty list returns null.
     */
    private var topWordCount = Integer.MAX_VALUE


    /** 加载榜单数据 */
    fun loadSearchTrending() {
        GlobalScope.launch(Dispatchers.Main) {
            // Only the request runs on immediateDispatcher; the await and setHotWords resume in
            // the coroutine launched on Dispatchers.Main.
            val deferred = async(immediateDispatcher) {
                requestTrendingWords()
            }

            setHotWords(deferred.await())
        }
    }

    private fun setHotWords(words: List<HotWord>) {
        hotWords = words
    }

    private fun requestTrendingWords(): List<HotWord> {
        try {
            val queryMap = mapOf("trending_from" to "pre_set")
            val hotWordsResponse = SearchApiClient.getInstance()
                    .fetchTrending(queryMap)
            val type = object : TypeToken<ApiResponse<SearchEntity.SearchTrending>>() {}.type
            val response =
                    GsonHolder.getGson().fromJson<ApiResponse<SearchEntity.SearchTrending>>(hotWordsResponse, type)
            if (response.isSuccess && response.data != null) {
                val trending = response.data ?: return arrayListOf()
                val hitsWords = trending.hotWords
                SearchHotWordHelper.prefixTopicQueries(trending)
                // Longer lists are trimmed: 15 words give topWordCount 10 and the first ten words.
                // subList is a view over the parsed list.
                if (hitsWords.size > 10) {
                    topWordCount = 10
                    return hitsWords.subList(0, topWordCount)
                }
                topWordCount = hitsWords.size
                return hitsWords
            }
        } catch (e: Exception) {
            // Any exception from the request or the parse yields an empty list and leaves
            // topWordCount unchanged.
            return arrayListOf()
        }
        return arrayListOf()
    }

    /**获取当前热词**/

    fun getCurrentHotWord(): HotWord? {
        // topWordCount is zero only after a successful fetch returned no words. The check comes
        // first to avoid a division by zero in the modulus.
        if (topWordCount == 0) {
            return null
        }
        // For example, 10 words and rotateIndex 23 give index 3. getOrNull returns null when the
        // list is shorter than topWordCount.
        return hotWords.getOrNull(rotateIndex % topWordCount)
    }

    /**轮换逻辑**/
    fun advanceRotation() {
        // The index only grows while words are loaded, and it is not reset when a new list
        // arrives.
        if (hotWords.isNotEmpty()) {
            rotateIndex++
        }
    }
}

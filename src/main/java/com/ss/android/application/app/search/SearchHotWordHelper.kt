/*
 * Helpers that edit trending hot words in place. One moves a chosen word to the front and marks it
 * as highlighted, one maps a type name to an attribute, and one prefixes topic queries with "#".
 */
package com.ss.android.application.app.search

import com.ss.android.application.app.search.model.SearchEntity
import com.ss.android.application.app.search.model.SearchEntity.SearchTrending.HotWord

object SearchHotWordHelper {
    fun prioritizeHotWord(hotWord: HotWord, list: List<HotWord>): ArrayList<HotWord> {
        val prioritized = arrayListOf<HotWord>()
        hotWord.attribute = "highlight"
        prioritized.add(hotWord)

        list.forEach {
            // Entries are matched on query text, so list entries equal to the chosen word are
            // dropped and the rest have their attribute cleared. For example, [a, b, c] with b
            // gives [b, a, c].
            if (it.query != hotWord.query) {
                it.attribute = null
                prioritized.add(it)
            }
        }

        return prioritized
    }

    fun getAttributeForType(type: String) = when (type) {
        "Topic" -> "topic"
        "Keyword" -> "normal"
        else -> ""
    }

    fun prefixTopicQueries(data: SearchEntity.SearchTrending) {
        data.hotWords.forEach { hotWord ->
            if (hotWord.type == "Topic") {
                // Queries are changed in place, so calling this twice on the same data gives "##"
                // prefixes.
                hotWord.query = "#" + hotWord.query
            }
        }
    }

}

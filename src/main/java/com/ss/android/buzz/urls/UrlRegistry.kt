/*
 * Holds one shared set of URLs that containsUrl checks by exact string match.
 */
package com.ss.android.buzz.urls

class UrlRegistry {
    companion object {
        private val urls = mutableSetOf<String>()

        fun containsUrl(url: String): Boolean {
            return urls.contains(url)
        }
    }
}

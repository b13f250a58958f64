/*
 * Pairs an input string with the suggestion list fetched for it.
 */
package com.ss.android.application.app.search.model

class SuggestionGroup(var mPreInput: String, var suggestions: ArrayList<SearchEntity.SuggestionItem>?) {
}

/*
 * Lets the title bar, web client and URI handler call into the page.
 */
package com.ss.android.application.article.detail.abemaTV

import android.content.Intent

interface AbemaPageCallback {
    fun onBackClicked()
    fun hideLoading()
    fun onMoreClicked()
    fun openIntent(intent: Intent)
}

/*
 * Declares one step that takes a share summary and returns a share summary, which may be a
 * different object.
 */
package com.ss.android.application.article.share.action

import com.ss.android.share.IShareSummary

/**
 * Summary generator
 */
interface ShareSummaryProcessor {
    fun process(iShareSummary: IShareSummary):IShareSummary
}

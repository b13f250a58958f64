/*
 * Captures an article's group id, counters, digg state, subscription and read time so that a later
 * isChanged call can tell whether the article moved on since the capture. update re-captures
 * everything after a change has been handled.
 */
package com.ss.android.application.article.feed.helper

import com.ss.android.application.article.article.Article

class ArticleSnapshot(article: Article) {
    private var groupId = article.mGroupId
    private var itemId = article.mItemId
    private var userSubscription = article.mUserSubscription
    private var shareCount = article.mShareCount
    private var userDigg = article.mUserDigg
    private var diggCount = article.mDiggCount
    private var buryCount = article.mBuryCount
    private var commentCount = article.mCommentCount
    private var readTimestamp = article.mReadTimestamp
    /**
     * True when any of seven fields differs. itemId and shareCount are stored but not compared, so
     * a change in only those returns false.
     */
    fun isChanged(article: Article) =
            groupId != article.mGroupId
                    || userDigg != article.mUserDigg
                    || diggCount != article.mDiggCount
                    || buryCount != article.mBuryCount
                    || commentCount != article.mCommentCount
                    || readTimestamp != article.mReadTimestamp
                    || userSubscription != article.mUserSubscription
    /**
     * Overwrites every stored field, including the two that isChanged ignores, so the next
     * isChanged compares against this article.
     */
    fun update(article: Article) {
        groupId = article.mGroupId
        itemId = article.mItemId
        userSubscription = article.mUserSubscription
        shareCount = article.mShareCount
        userDigg = article.mUserDigg
        diggCount = article.mDiggCount
        buryCount = article.mBuryCount
        commentCount = article.mCommentCount
        readTimestamp = article.mReadTimestamp
    }
}

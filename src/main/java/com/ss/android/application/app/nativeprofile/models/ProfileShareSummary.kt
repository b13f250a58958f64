/*
 * Builds a share summary for a profile. The author fields fill the IShareSummary constructor, with
 * a null description or share text defaulting to an empty string. The init block then rewrites the
 * share URL and lets the handler for the token type pack the rest.
 */
package com.ss.android.application.app.nativeprofile.models

import android.content.Context
import com.ss.android.application.article.share.ArticleShareHelper
import com.ss.android.application.article.share.ShareProxyActivity
import com.ss.android.share.IShareSummary
import com.ss.android.share.ShareParams

class ProfileShareSummary(context: Context,
                          tokenType: Int,
                          itemIdString: String?,
                          imageUrl: String?,
                          shareUrl: String,
                          authorName: String,
                          displayDescription: String?,
                          shareText: String?,
                          authorDescription: String,
                          sharableItem: ShareParams
) : IShareSummary(tokenType, itemIdString, null, imageUrl, shareUrl, null, "", null, null,
    ShareProxyActivity.getChannelCode(tokenType), false, false, "", authorName, displayDescription
        ?: "", authorDescription, 0, false, "", "", 0, shareText ?: "", 1, null, null, 0, 0, null, 0,
    sharableItem.authorInfo) {

    init {
        // Runs after the superclass constructor, so shareDestination is already set. Parameters
        // for the group id and video id are appended to the given URL.
        this.shareUrl = ArticleShareHelper.appendShareParams(shareUrl, this.shareDestination, sharableItem.groupId.toString(), sharableItem.videoId)
        // Comes after the URL rewrite, so the handler packs the summary with the final shareUrl.
        ShareProxyActivity.createHandler(tokenType).packSummary(context, sharableItem, this)
    }
}

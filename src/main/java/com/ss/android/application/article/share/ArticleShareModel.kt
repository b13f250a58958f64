/*
 * Builds share parameters from an article by passing its basic text and ids to the ShareParams
 * constructor and then filling the remaining fields in the init block. When the article is a
 * repost with a repost model, the cover, rich title and rich span come from the reposted item,
 * which repostRoot rebuilds as an Article; otherwise they come from the article itself. The fields
 * set after that branch always come from the outer article.
 */
package com.ss.android.application.article.share

import android.text.TextUtils
import com.ss.android.application.article.article.Article
import com.ss.android.buzz.BuzzArticle
import com.ss.android.share.ShareParams
import org.json.JSONObject

class ArticleShareModel(private val article: Article) : ShareParams(article.mTitle,
        article.mAbstract,
        article.mShareUrl,
        article.mContent,
        article.mGroupId,
        article.mItemId,
        article.mImprId,
        article.mMediaId) {
    init {
        isVideo = article.isLocalOrH5Video
        isGif = article.hasVideoFlagA()
        // Both a nonzero repost flag and a non-null repost model are needed; if either is missing,
        // the article goes down the plain path.
        if (article.mHasRepost != 0 && article.repostArticleModel != null) {
            val root = repostRoot(article.repostArticleModel!!)
            val coverUrl = root.firstImageUrl
            // The shared text is the reposted item's own, as for an article that is not a repost.
            val repostContent = root.mRichTitle
            val repostRichSpan = root.mRichSpan
            // The reposted item counts as video only when it has a video with a non-empty id; then
            // isVideo is forced true and the video download fields are filled from it.
            if (root.mVideo == null || TextUtils.isEmpty(root.mVideo.id)) {
                shareTitle = coverUrl
                articleContent = repostContent
                richSpan = repostRichSpan
            } else {
                isVideo = true
                shareTitle = coverUrl
                articleContent = repostContent
                richSpan = repostRichSpan
                shareDestination = root.mVideo.videoShareDownloadUrl
                videoShareDownloadUrl = root.mVideo.id
                isEnableVideoShare = root.mEnableVideoShareDownload
            }
        } else {
            shareTitle = article.firstImageUrl
            articleContent = article.mRichTitle
            richSpan = article.mRichSpan
            isEnableVideoShare = article.mEnableVideoShareDownload
            if (article.mVideo != null) {
                shareDestination = article.mVideo!!.videoShareDownloadUrl
                videoShareDownloadUrl = article.mVideo!!.id
            }
        }

        shareUrl = article.mAuthorName
        shareContent = article.authorAvatarUrl
        shareType = article.mShareCount
        channelLabel = article.mContent
        authorInfo = article.authorInfo
        extraParams = article.shareImageUrl
    }

    /** The reposted item, built from the JSON the repost carries of it. */
    private fun repostRoot(model: BuzzArticle): Article {
        val root = Article(model.groupId, model.itemId, model.aggrType)
        if (!TextUtils.isEmpty(model.json)) {
            root.updateFromJson(null, JSONObject(model.json), null)
        }
        return root
    }
}

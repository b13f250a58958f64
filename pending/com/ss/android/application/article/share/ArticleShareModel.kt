package com.ss.android.application.article.share

import com.ss.android.application.article.article.Article
import com.ss.android.share.ShareParams

/**
 * Constructor arguments seed ShareParams; the init block then overwrites several of them.
 */
class ArticleShareModel(private val article: Article) : ShareParams(article.mTitle,
        article.mAbstract,
        article.mShareUrl,
        article.mContent,
        article.mGroupId,
        article.mItemId,
        article.mImprId,
        article.mMediaId) {
    init {
        setVideo(article.isLocalOrH5Video)
        setGif(article.hasVideoFlagA())
        // The repost path needs both a non-zero flag and a repost model; otherwise the article's
        // own fields are used.
        if (article.mHasRepost != 0 && article.repostArticleModel != null) {
            val coverUrl = article.repostArticleModel!!.getCoverImageUrl()
            // Built from the values the superclass constructor set, before they are replaced
            // below.
            val content = article.repostArticleModel!!.buildRepostContent(articleContent, richSpan)
            val repostContent = content.first
            val repostRichSpan = content.second
            // With a repost video, sharing is marked as video and the download settings come from
            // that video.
            if (article.repostArticleModel?.getVideo() == null) {
                shareTitle = coverUrl
                articleContent = repostContent
                richSpan = repostRichSpan
            } else {
                setVideo(true)
                shareTitle = coverUrl
                articleContent = repostContent
                richSpan = repostRichSpan
                setShareDestination(article.repostArticleModel!!.getVideo()!!.getVideoShareDownloadUrl())
                setVideoShareDownloadUrl(article.repostArticleModel!!.getVideo()!!.getId())
                setEnableVideoShareDownload(article.repostArticleModel!!.isEnableVideoShareDownload)
            }
        } else {
            shareTitle = article.firstImageUrl
            articleContent = article.mRichTitle
            richSpan = article.mRichSpan
            setEnableVideoShareDownload(article.mEnableVideoShareDownload)
            // The enable flag is always set, but destination and download values only when a video
            // exists.
            if (article.mVideo != null) {
                setShareDestination(article.mVideo!!.videoShareDownloadUrl)
                setVideoShareDownloadUrl(article.mVideo!!.id)
            }
        }

        // Runs on both paths, so these values always come from the article itself.
        shareUrl = article.mAuthorName
        shareContent = article.authorAvatarUrl
        shareType = article.mShareCount
        setChannelLabel(article.mContent)
        authorInfo = article.authorInfo
        extraParams = article.shareImageUrl
    }

}

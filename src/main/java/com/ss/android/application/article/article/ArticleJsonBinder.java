/*
 * Applies four stored raw JSON strings (image list, comment, large image, middle image) to an
 * Article when bindArticle is called. Each field is cleared first, then parsed again from its
 * string. The matching JSON mirror field on the article is filled only when parsing produced a
 * non-null result, so a blank mirror means the value was absent or unparsable. The method is
 * synchronized, so two threads cannot bind through the same binder at the same time.
 */
package com.ss.android.application.article.article;

import com.crashlytics.android.Crashlytics;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleJsonBinder {
    private String arrayJson;
    private String commentJson;
    private String largeImageJson;
    private String middleImageJson;

    public ArticleJsonBinder(String arrayJson, String commentJson, String largeImageJson, String middleImageJson) {
        this.arrayJson = arrayJson;
        this.commentJson = commentJson;
        this.largeImageJson = largeImageJson;
        this.middleImageJson = middleImageJson;
    }

    public synchronized void bindArticle(Article article) {
        if (article == null) {
            return;
        }
        // Extra data is parsed before the image and comment steps, which rely on fields such as
        // mListStyle and mVideo.
        article.parseExtraData();
        // Old images are cleared first, so an empty or failed array leaves the article with no
        // images rather than stale ones.
        article.mImageList = "";
        article.mImageInfoList = null;
        if (!StringUtils.isEmpty(this.arrayJson)) {
            try {
                article.parseImageList(new JSONArray(this.arrayJson));
            } catch (Exception e) {
                // Only image-list failures are reported; bad comment or image JSON below is
                // dropped silently and leaves the mirror string empty.
                Crashlytics.logException(e);
            }
        }
        article.mCommentJson = "";
        if (!StringUtils.isEmpty(this.commentJson)) {
            try {
                article.parseComment(new JSONObject(this.commentJson));
                if (article.mComment != null) {
                    article.mCommentJson = this.commentJson;
                }
            } catch (Exception e2) {
            }
        }
        article.mLargeImageJson = "";
        if (!StringUtils.isEmpty(this.largeImageJson)) {
            try {
                article.mLargeImage = ImageInfo.fromJson(new JSONObject(this.largeImageJson), true);
                if (article.mLargeImage != null) {
                    article.mLargeImageJson = this.largeImageJson;
                }
            } catch (Exception e3) {
            }
        }
        // This must run after the large image is parsed: style 13 takes the video height from the
        // large image, and mVideo is assumed non-null for that style.
        if (article.mListStyle == 13 && article.mLargeImage != null) {
            article.mVideo.height = article.mLargeImage.mHeight;
        }
        article.mMiddleImageJson = "";
        if (!StringUtils.isEmpty(this.middleImageJson)) {
            try {
                article.mMiddleImage = ImageInfo.fromJson(new JSONObject(this.middleImageJson), false);
                if (article.mMiddleImage != null) {
                    article.mMiddleImageJson = this.middleImageJson;
                }
            } catch (Exception e4) {
            }
        }
    }
}

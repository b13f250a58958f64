/*
 * Fills a feed card's title, source, comment count and cover image from a CellRef, and builds the
 * statistics parameters for that card's impression. bindViews must run before bindArticle, because
 * bindArticle writes straight to the view fields that bindViews looks up. reportItemShow does not
 * touch the views and hands its merged parameters to the inherited setData.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.statistic.context.CategoryMapper;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

public class ArticleDescCard extends ImpressionHolder {

    /**
     * Null until bindViews runs; bindArticle uses these fields without checking them.
     */
    private TextView titleView;
    private TextView sourceView;
    private TextView commentCountView;
    private SSImageView imageView;
    protected Context context;

    ArticleDescCard(Context context) {
        this.context = context;
    }

    public void bindViews(View view) {
        titleView = view.findViewById(R.id.des_title);
        sourceView = view.findViewById(R.id.des_source);
        commentCountView = view.findViewById(R.id.des_comment_count);
        imageView = view.findViewById(R.id.news_card_background_img);
    }

    /**
     * A null cellRef leaves every view untouched. The title comes from the cell, not the article,
     * so it is set even when cellRef.article is null; in that case the source, comment count and
     * image keep whatever an earlier bind left in them.
     */
    public void bindArticle(CellRef cellRef) {
        if (cellRef == null) {
            return;
        }
        titleView.setText(cellRef.title);

        Article article = cellRef.article;

        if (article != null) {
            sourceView.setText(article.mSource);
            commentCountView.setText(String.valueOf(article.mCommentCount));

            // When no cover is found the image view is set GONE, so a reused view does not keep
            // showing an earlier article's picture.
            ImageInfo imageInfo = getCoverImage(article);
            if (imageInfo != null) {
                ViewUtils.setVisibilitySafely(imageView, View.VISIBLE);
                loadImage(imageInfo);
            } else {
                ViewUtils.setVisibilitySafely(imageView, View.GONE);
            }
        }
    }

    /**
     * Takes the first non-null image in this order: large, then middle, then the first non-null
     * entry of mImageInfoList. For example, with no large or middle image and a list [null, B, C],
     * the loop stops at B. An empty list, or one holding only nulls, yields null, and bindArticle
     * then hides the image view.
     */
    protected ImageInfo getCoverImage(Article article) {
        ImageInfo imageInfo = article.mLargeImage;
        if (imageInfo == null) {
            imageInfo = article.mMiddleImage;
        }

        if (imageInfo == null &&
                article.mImageInfoList != null) {
            for (int i = 0; i < article.mImageInfoList.size(); ++i) {
                imageInfo = article.mImageInfoList.get(i);
                if (imageInfo != null) {
                    break;
                }
            }
        }
        return imageInfo;
    }

    private void loadImage(ImageInfo imageInfo) {
        GlideImageLoader2.load(context, imageInfo, imageView, R.color.C4_test);
    }

    /**
     * Reports nothing when the cell or its article is null. enter_from is read only when both the
     * callback and its event helper exist; otherwise mEnterFrom stays unset.
     */
    public void reportItemShow(CellRef cellRef, ArticleItemActionCallback articleItemActionCallback) {
        if (cellRef == null || cellRef.article == null) {
            return;
        }
        final Article article = cellRef.article;
        String category = cellRef.category;
        StatisticEvents.ArticleParams params = new StatisticEvents.ArticleParams();
        AppLogEvent impressionHelper = null;
        if (articleItemActionCallback != null) {
            EventParams eventParamHelper = articleItemActionCallback.getEventParamHelper();
            if (eventParamHelper != null) {
                params.mEnterFrom = eventParamHelper.getParamScoped(String.class, "enter_from", 2);
            }
            impressionHelper = articleItemActionCallback.getImpressionHelper();
        }

        // impressionHelper is still null here when no callback was given. The parts are merged in
        // a fixed order: the helper, then the article's stat item, then the cell's log extra, and
        // after that the article fields are set directly.
        params.combineEvent(impressionHelper);
        params.combineEvent(article.toStatItem());
        params.combineJsonObject(cellRef.logExtra);
        params.mLogPb = article.mLogPb;
        params.mImprId = article.mImprId;
        params.mMediaId = String.valueOf(article.mMediaId);
        params.mArticleClass = CategoryMapper.map(article.mArticleClass);
        params.mArticleSubClass = article.mArticleSubClass;
        setData(1, String.valueOf(article.mGroupId), "", category,
                "item_id", article.mItemId, "aggr_type", article.mAggrType, params, article.mTitle);
    }
}

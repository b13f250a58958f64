/*
 * Turns a feed cell that holds two child items into a side-by-side video card and reports
 * impressions for those items. bindViews must run first: it inflates the left and right halves
 * from stubs, looks up their views and sizes both images from the screen width. bind stores the
 * cell and fills both halves only when the cell has exactly two children. A tap on either half
 * writes 0 or 1 into the cell's lastIndex before handing the cell to the callback, and onClose
 * resets it to -1. collectImpressions builds one impression record per child and reports them as
 * one group.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.video.preload.VideoPreloader;
import com.ss.android.config.AppConfig;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.impression.ImpressionHolder;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.event.NamedEvent;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.StatisticEvents.ArticleParams;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed card that shows two videos side by side.
 */
public class DualVideoCardHolder extends ImpressionHolder implements ActionListener,
        VisibilityListener {
    public View rootView;
    public SSImageView leftLargeImage;
    public SSImageView rightLargeImage;
    public ImageView leftCenterPlayIcon;
    public ImageView rightCenterPlayIcon;
    public TextView leftViewCount;
    public TextView rightViewCount;
    public TextView leftVideoTitle;
    public TextView rightVideoTitle;
    public ImageView leftPlayIcon;
    public ImageView rightPlayIcon;
    public TextView cardTitle;
    public View topDivider1;
    public View topDivider2;
    public View topDivider3;
    public View bottomDivider1;
    public View bottomDivider2;
    public View leftCard;
    public View rightCard;
    private Context context;
    /**
     * Cell from the latest bind call; the click listeners, onClose and collectImpressions all read
     * this field when they run, not a copy taken at bind time.
     */
    private CellRef article;
    /**
     * Children of the cell; bindCards reads indexes 0 and 1, which bind checks before calling it.
     */
    private List<CellRef> articleList;
    private ArticleItemActionCallback listener;

    public DualVideoCardHolder(Context context, ArticleItemActionCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void bindViews(View v) {
        rootView = v.findViewById(R.id.root);
        // Inflating a ViewStub replaces it in the hierarchy, so these stub lookups succeed only
        // once per root view.
        leftCard = ((ViewStub) rootView.findViewById(R.id.left_stub)).inflate();
        rightCard = ((ViewStub) rootView.findViewById(R.id.right_stub)).inflate();

        cardTitle = (TextView) rootView.findViewById(R.id.card_title);

        // Both halves inflate layouts with the same ids, so each lookup is scoped to its own card;
        // searching rootView would return the same view for both sides.
        leftLargeImage = (SSImageView) leftCard.findViewById(R.id.large_image);
        leftViewCount = (TextView) leftCard.findViewById(R.id.view_count);
        leftVideoTitle = (TextView) leftCard.findViewById(R.id.video_title);
        leftCenterPlayIcon = (ImageView) leftCard.findViewById(R.id.video_center_play_icon);
        leftPlayIcon = (ImageView) leftCard.findViewById(R.id.video_play_icon);

        rightLargeImage = (SSImageView) rightCard.findViewById(R.id.large_image);
        rightViewCount = (TextView) rightCard.findViewById(R.id.view_count);
        rightVideoTitle = (TextView) rightCard.findViewById(R.id.video_title);
        rightCenterPlayIcon = (ImageView) rightCard.findViewById(R.id.video_center_play_icon);
        rightPlayIcon = (ImageView) rightCard.findViewById(R.id.video_play_icon);

        topDivider1 = rootView.findViewById(R.id.top_divider1);
        topDivider2 = rootView.findViewById(R.id.top_divider2);
        topDivider3 = rootView.findViewById(R.id.top_divider3);
        bottomDivider1 = rootView.findViewById(R.id.bottom_divider1);
        bottomDivider2 = rootView.findViewById(R.id.bottom_divider2);

        // Each image takes half the screen minus a 1dp gap and is 12/9 as tall as wide. Example:
        // 1080px screen, 3px divider gives (1080-3)/2 = 538 wide and 538*12/9 = 717 high after
        // integer division.
        int width = ViewUtils.getScreenWidth(context);
        int dividerWidth = (int) ViewUtils.dpToPx(context, 1.0F);
        int smallImageWidth = (width - dividerWidth) / 2;
        int smallImageHeight = smallImageWidth * 12 / 9;
        ViewUtils.setLayoutSize(leftLargeImage, -3,
                smallImageHeight);
        ViewUtils.setLayoutSize(rightLargeImage, -3,
                smallImageHeight);
    }

    public void hideTopDividers() {
        topDivider1.setVisibility(View.GONE);
        topDivider2.setVisibility(View.GONE);
        topDivider3.setVisibility(View.GONE);
    }

    public void hideBottomDividers() {
        bottomDivider1.setVisibility(View.GONE);
        bottomDivider2.setVisibility(View.GONE);
    }

    public void bind(CellRef article, int position) {
        this.article = article;
        this.articleList = article.items;

        // On a missing list or any size other than two, the views keep their previous content, but
        // the article field already points at the new cell for clicks and impressions.
        if (articleList == null || articleList.size() != 2) {
            return;
        }
        bindCards();
    }

    private void bindCards() {
        if (StringUtils.isEmpty(article.title)) {
            ViewUtils.setVisibilitySafely(cardTitle, View.GONE);
        } else {
            ViewUtils.setVisibilitySafely(cardTitle, View.VISIBLE);
            cardTitle.setText(article.title);
        }

        // Safe to index 0 and 1 only because bind has checked the size.
        Article leftArticle = articleList.get(0).article;
        Article rightArticle = articleList.get(1).article;

        String leftImgUrl = ImageInfo.getUrlFromImageInfo(leftArticle.mLargeImage, false);
        String rightImgUrl = ImageInfo.getUrlFromImageInfo(rightArticle.mLargeImage, false);
        GlideImageLoader2.loadImage(context, leftImgUrl, leftLargeImage);
        GlideImageLoader2.loadImage(context, rightImgUrl, rightLargeImage);
        // Visibility from the global flag is set first, then setTextOrHide may override it. With
        // the flag off the titles stay hidden.
        ViewUtils.setVisibilitySafely(leftVideoTitle, AppConfig.showVideoTitle ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(rightVideoTitle, AppConfig.showVideoTitle ? View.VISIBLE : View.GONE);

        if (AppConfig.showVideoTitle) {
            setTextOrHide(leftVideoTitle, leftArticle.mTitle);
            setTextOrHide(rightVideoTitle, rightArticle.mTitle);
        }

        // Both videos start preloading on bind, before the user taps either one.
        VideoPreloader.preloadArticle(context, leftArticle);
        VideoPreloader.preloadArticle(context, rightArticle);

        // The resource is a format pattern with one placeholder, filled separately for each side
        // with the formatted view count.
        String viewCountText = context.getResources().getString(R.string.view_count);
        leftViewCount.setText(String.format(viewCountText, ArticleUtils
                .formatCount(context, leftArticle.mViewCount)));
        rightViewCount.setText(String.format(viewCountText, ArticleUtils
                .formatCount(context, rightArticle.mViewCount)));

        // The flags are global, so both halves always show or hide these icons and counts
        // together.
        ViewUtils
                .setVisibilitySafely(leftCenterPlayIcon, AppConfig.showCenterPlayIcon ? View.VISIBLE : View.GONE);
        ViewUtils
                .setVisibilitySafely(rightCenterPlayIcon, AppConfig.showCenterPlayIcon ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(leftPlayIcon, AppConfig.showPlayIcon ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(rightPlayIcon, AppConfig.showPlayIcon ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(leftViewCount, AppConfig.showViewCount ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibilitySafely(rightViewCount, AppConfig.showViewCount ? View.VISIBLE : View.GONE);

        // The listener reads the article field at click time, so after a rebind it reports the
        // newest cell.
        leftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // lastIndex is set before onCellViewAction so the callback can tell that the
                    // left half (0) was tapped.
                    article.lastIndex = 0;
                    // The enter position is put into the callback's shared event params before the
                    // action fires so the action's event can include it.
                    listener.getEventParamHelper().putString("detail_content_enter_position", "content");
                    listener.onCellViewAction(article, v);
                }
            }
        });

        rightCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Same as the left card, but marks the right half with index 1.
                    article.lastIndex = 1;
                    listener.getEventParamHelper().putString("detail_content_enter_position", "content");
                    listener.onCellViewAction(article, v);
                }
            }
        });
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose() {
        // -1 clears the tapped half recorded by the click listeners.
        article.lastIndex = -1;
    }

    @Override
    public void onAction() {

    }

    /**
     * Unlike bind, this does not require exactly two children; it returns early only when there is
     * no cell or no child list.
     */
    public void collectImpressions(EventParams container) {
        if (article == null || article.items == null) {
            return;
        }

        List<ImpressionData> dataList = new ArrayList<>();

        for (CellRef cellRef : article.items) {
            // This local shadows the field, so inside the loop article is the child's Article;
            // after the loop article is again the stored CellRef.
            Article article = cellRef.article;
            ArticleParams articleParams = new ArticleParams();

            // With no listener, null is passed so the impression helper's data is left out.
            articleParams.combineEvent((listener == null) ? null : listener.getImpressionHelper());
            articleParams.combineEvent(article.toStatItem());
            articleParams.combineEvent(new NamedEvent("Article Stay"));

            articleParams.combineJsonObject(cellRef.logExtra);

            articleParams.mLogPb = article.mLogPb;
            articleParams.mImprId = article.mImprId;
            articleParams.mArticleClass = article.mArticleClass;
            articleParams.mArticleSubClass = article.mArticleSubClass;
            articleParams.mMediaId = String.valueOf(article.mMediaId);
            articleParams.mEnterFrom = container
                    .getParamScoped(String.class, "enter_from", 2);
            articleParams.mTopicId = EventParamsKt.joinTopicIds(article.mTopicList);

            ImpressionData data = new ImpressionData();
            data.type = 1;
            // The key joins the type and the article key, for example type 1 and key abc give
            // 1_abc.
            data.key = data.type + "_" + article.buildKey();
            data.itemId = String.valueOf(article.mGroupId);
            data.category = "";
            data.statistic = articleParams;

            dataList.add(data);
        }

        // The group uses the first child's key and group id; with an empty child list no group
        // data is set and the built list is dropped.
        if (article.items.size() > 0) {
            Article first = article.items.get(0).article;
            setGroupData(1, first.buildKey(),
                    String.valueOf(first.mGroupId), null, dataList);
        }

    }

    /**
     * Skips a null view; empty text hides it, otherwise it is shown with the text, which overrides
     * the visibility set from the title flag.
     */
    private void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (StringUtils.isEmpty(text)) {
            ViewUtils.setVisibilitySafely(view, View.GONE);
        } else {
            ViewUtils.setVisibilitySafely(view, View.VISIBLE);
            view.setText(text);
        }
    }
}

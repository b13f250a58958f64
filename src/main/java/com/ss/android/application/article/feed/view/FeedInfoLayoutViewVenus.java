/*
 * Fills a feed cell's info row, made of three text slots plus a pop icon, a deleted hint and a
 * topic entrance, from an article. bindFeed or bindArticle stores the article and maps its
 * bottomInfoItems names onto the slots by index, while a user's own post shows a single view-count
 * line instead. Both ordinary paths then register a pre-draw listener. That listener measures the
 * visible slots and shrinks or hides the source slot if the row would overflow, cancelling that
 * frame so layout runs again.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.helper.FeedViewBinder;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.TimeFormatter;

/**
 * FeedInfoLayoutViewVenus
 *
 * <p>This class draw time/source/...news info item in feed list.
 */
public class FeedInfoLayoutViewVenus extends LinearLayout {

  /**
   * Field initializers, including infoItems and preDrawListener declared further down, run before
   * each constructor body, so initViews can fill the array.
   */
  public FeedInfoLayoutViewVenus(Context context) {
    super(context, null);
    this.context = context;
    initViews();
  }

  public FeedInfoLayoutViewVenus(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    this.context = context;
    initViews();
  }

  public FeedInfoLayoutViewVenus(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  public TextView deleteText;
  public ImageView popIcon;

  /**
   * Fixed to three slots: bottomInfoItems entries map to them by index, so entries past the third
   * are not shown.
   */
  public TextView[] infoItems = new TextView[3];

  private Article article;
  private View rootView;
  private View topicEntrance;
  private Context context;

  private VectorDrawableCompat commentIconDrawable;
  /**
   * Created on first use in bindPublishTime and reused afterwards.
   */
  private TimeFormatter timeFormatter;

  private void initViews() {
    rootView = inflate(getContext(), R.layout.feed_info_layout_venus, this);

    infoItems[0] = (TextView) rootView.findViewById(R.id.info_item0);
    infoItems[1] = (TextView) rootView.findViewById(R.id.info_item1);
    infoItems[2] = (TextView) rootView.findViewById(R.id.info_item2);
    popIcon = (ImageView) rootView.findViewById(R.id.info_pop_icon);
    deleteText = (TextView) rootView.findViewById(R.id.info_delete_text);
    topicEntrance = rootView.findViewById(R.id.info_topBuzz_topic_entrance);

    commentIconDrawable =
        VectorDrawableCompat.create(getResources(), R.drawable.vector_feed_tag_comment, null);
  }

  /**
   * Bind Info items with feedItem.
   */
  public void bindFeed(FeedArticleItemView feedItem) {
    // Nothing is bound when the feed item has no cell article, so the previous contents stay in
    // place.
    if (feedItem.mCellArticle == null) {
      return;
    }

    article = feedItem.mCellArticle;

    // Bind popicon
    FeedViewBinder.bindImage(popIcon, feedItem.mArticle.imageInfo);
    // Own posts skip the bottom items, the delete hint and the overflow listener, and use only
    // slot 0.
    if (feedItem.mIsMyPost) {
      bindViewCount(feedItem);
    } else {
      popIcon.setOnClickListener(feedItem.mOnMoreClickListener);
      bindBottomItems();
      bindDeleteText(feedItem);
      FeedViewBinder.hideView(
          topicEntrance, feedItem.mFeedListener, feedItem.mArticle);

      // Registered after binding so the listener sees the final visibility of every slot.
      this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
  }

  /**
   * Bind view count and publish date in info item.
   */
  private void bindViewCount(FeedArticleItemView feedItem) {
    // Slot 0 gets the formatted view count and the time-ago text joined by one space; the other
    // slots and the delete hint are hidden.
    popIcon.setOnClickListener(feedItem.mOnStatusClickListener);
    String viewCount =
        String.format(
            getContext().getString(R.string.view_count),
            ArticleUtils.formatCount(getContext(), article.mViewCount));
    String publishTime = feedItem.mAppBackground.formatTimeAgo(getContext(), article.mDisplayTime);
    String viewString = viewCount + " " + publishTime;
    ViewUtils.setVisibilitySafely(infoItems[0], View.VISIBLE);
    ViewUtils.setVisibilitySafely(infoItems[1], View.GONE);
    ViewUtils.setVisibilitySafely(infoItems[2], View.GONE);
    ViewUtils.setVisibilitySafely(deleteText, View.GONE);
    feedItem.bindTextOrHide(infoItems[0], viewString);
  }

  /**
   * Bind Info items with article.
   */
  public void bindArticle(Article article) {
    if (article == null) {
      return;
    }

    this.article = article;

    // Hide popicon
    ViewUtils.setVisibilitySafely(popIcon, View.GONE);

    bindBottomItems();

    this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
  }

  /**
   * Bind info items with article BottomInfo.
   */
  private void bindBottomItems() {
    // i is declared outside the loop so the second loop continues from the first unbound slot.
    // Example: ["source", "comment"] binds slots 0 and 1 and hides slot 2, while a list of five
    // names binds only the first three. A name matching no case leaves its slot's visibility and
    // text as they were.
    int i;
    for (i = 0; i < article.bottomInfoItems.size() && i < infoItems.length; i++) {
      String item = article.bottomInfoItems.get(i);
      switch (item) {
        case "source":
          bindSource(infoItems[i]);
          break;
        case "comment":
          bindComment(infoItems[i]);
          break;
        case "publish-time":
          bindPublishTime(infoItems[i]);
          break;
        default:
          break;
      }
    }

    for (; i < 3; i++) {
      ViewUtils.setVisibilitySafely(infoItems[i], View.GONE);
    }
  }

  private void bindSource(TextView infoItem) {
    // Slots are reused across binds, so any comment icon left on this slot by an earlier bind is
    // cleared first.
    infoItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    ViewUtils.setVisibilitySafely(infoItem, View.VISIBLE);
    // The slot is shown first; bindSourceText may hide it again when the source text is empty.
    bindSourceText(article, infoItem);
  }

  private void bindComment(TextView infoItem) {
    // The comment icon goes at the start, and the slot is shown whatever the count is.
    infoItem.setCompoundDrawablesWithIntrinsicBounds(
        commentIconDrawable, null, null, null);
    setCommentCount(article, infoItem);
    ViewUtils.setVisibilitySafely(infoItem, View.VISIBLE);
  }

  private void bindPublishTime(TextView infoItem) {
    if (timeFormatter == null) {
      // The locale context is set up before the formatter is built with the current locale.
      LocaleHelper.initLocaleContext(context);
      timeFormatter =
          new TimeFormatter(context, AppData.getInstance().getCurrentLocale());
    }
    String time = timeFormatter.formatLatestTime(article.mPublishTime);
    if (!TextUtils.isEmpty(time)) {
      infoItem.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      infoItem.setText(time);
      ViewUtils.setVisibilitySafely(infoItem, View.VISIBLE);
    } else {
      ViewUtils.setVisibilitySafely(infoItem, View.GONE);
    }
  }

  public void bindDeleteText(FeedArticleItemView feedItem) {
    feedItem.bindDeletedHint(deleteText);
    // Must run after bindBottomItems: when the hint is shown, all three slots are hidden,
    // overriding what bindBottomItems made visible.
    if (deleteText.getVisibility() == VISIBLE) {
      for (TextView i : infoItems) {
        ViewUtils.setVisibilitySafely(i, View.GONE);
      }
    }
  }

  private void setCommentCount(Article article, TextView comCountView) {
    if (comCountView != null) {
      String comCount = ArticleUtils.formatCount(getContext(), article.mCommentCount);
      comCountView.setText(comCount);
    }
  }

  private void bindSourceText(Article article, TextView sourceView) {
    // Video and inline video detail articles use mSource; others prefer the subscribe item's
    // source name when one is present and otherwise fall back to mSource.
    if (article.hasVideoFlagA() || article.isInlineVideoDetail()) {
      setTextOrHide(sourceView, article.mSource);
    } else if (article.mSubscribeItem != null) {
      setTextOrHide(sourceView, article.mSubscribeItem.getSourceName());
    } else {
      setTextOrHide(sourceView, article.mSource);
    }
  }

  private void setTextOrHide(TextView view, String text) {
    if (TextUtils.isEmpty(text)) {
      ViewUtils.setVisibilitySafely(view, View.GONE);
    } else {
      ViewUtils.setVisibilitySafely(view, View.VISIBLE);
      view.setText(text);
    }
  }

  private ViewTreeObserver.OnPreDrawListener preDrawListener =
      new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          // The listener removes itself first, so each registration runs once. The pass returns
          // true to draw as is unless the source slot had to shrink.
          FeedInfoLayoutViewVenus.this
              .getViewTreeObserver()
              .removeOnPreDrawListener(this);
          int count = article.bottomInfoItems.size();
          if (count == 0) {
            return true;
          }
          int sum = 0;
          for (TextView i : infoItems) {
            if (i.getVisibility() == View.VISIBLE) {
              sum += i.getWidth();
            }
          }
          // The width estimate adds 12 dp per bottomInfoItems entry, counting entries beyond the
          // third slot too, and reserves 16 dp plus 24 dp for each visible topic entrance or pop
          // icon. Example at 1 px per dp: visible slots of 150, 80 and 60 px with three entries
          // give 326. With only the pop icon visible, space is 40, so a 300 px row allows 260 and
          // overflows by 66.
          sum += count * (int) ViewUtils.dpToPx(context, 12);
          int ext = 0;
          if (topicEntrance.getVisibility() == View.VISIBLE) ext++;
          if (popIcon.getVisibility() == View.VISIBLE) ext++;
          int space = (int) ViewUtils.dpToPx(context, 16 + ext * 24);
          if (sum > getWidth() - space) {
            int index = article.bottomInfoItems.indexOf("source");
            // Only a source entry within the three slots can be shrunk; otherwise the row is drawn
            // as is.
            if (index == -1 || index > 2) return true;
            int rest = sum - getWidth() + space;
            // Continuing the example, a 150 px source slot gets a max width of 84, while a result
            // of 0 or less hides the slot. Returning false cancels this frame so the next pass
            // lays out the new width.
            int width = infoItems[index].getWidth() - rest;
            if (width <= 0) {
              ViewUtils.setVisibilitySafely(infoItems[index], View.GONE);
            } else {
              infoItems[index].setMaxWidth(width);
            }
            return false;
          }
          return true;
        }
      };
}

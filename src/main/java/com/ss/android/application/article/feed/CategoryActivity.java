/*
 * Shows the feed of one category inside a slide-back activity. initViews reads the category id,
 * channel name and channel detail source from the launching intent. It then sets the title and
 * installs an ArticleFeedFragment whose arguments carry only the category id. The saved channel
 * detail source later feeds getSourceParam, while getStatParam builds fixed "Channel Detail"
 * events.
 */
package com.ss.android.application.article.feed;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents.SourceParamsBridge;
import com.ss.android.application.app.event.AppEvents.ViewParamsBridge;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * 展示单个category的feed列表
 */
public class CategoryActivity extends AbsSlideBackActivity
    implements SourceParamProvider {
  private ArticleFeedFragment feedFragment;
  private CategoryManager categoryManager;

  /**
   * Raw value of the channel_detail_source extra, kept for getSourceParam; it stays null when the
   * intent has no extras or lacks that key.
   */
  private String channelDetailSource;

  @Override protected void initViews() {
    super.initViews();

    categoryManager = CategoryManager.getInstance();
    Bundle extras = getIntent().getExtras();
    String categoryId = null;
    String channelName = null;
    if (extras != null) {
      categoryId = extras.getString("category");
      channelName = extras.getString("channel_name");
      channelDetailSource =
          extras.getString("channel_detail_source");
    }

    String categoryName = "";
    // An empty or missing id falls back to "0" with no lookup, so categoryName stays "". For
    // example, no extras at all gives an empty title and a fragment for category "0".
    if (StringUtils.isEmpty(categoryId)) {
      categoryId = "0";
    } else {
      CategoryItem item = categoryManager.getCategoryItem(categoryId, 0);
      // The lookup may miss, in which case categoryName keeps its empty default and the title can
      // end up blank.
      if (item != null) {
        categoryName = item.name;
      }
    }

    // the channel name from the intent wins over the category's own name
    if (!StringUtils.isEmpty(channelName)) {
      setTitle(channelName);
    } else {
      setTitle(categoryName);
    }

    feedFragment = new ArticleFeedFragment();
    feedFragment.setCategoryProvider(new FeedSourceInfo() {
      @Override public String getSourceName() {
        return "General";
      }

      @Override public int getSourceType() {
        return 0;
      }
    });

    Bundle fragmentArgs = new Bundle();
    fragmentArgs.putString("category", categoryId);
    feedFragment.setArguments(fragmentArgs);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, feedFragment);
    // Allows the commit after the activity state has been saved instead of throwing, at the cost
    // that the fragment replacement may not survive a state restore.
    transaction.commitAllowingStateLoss();
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_category;
  }

  @Override public AppLogEvent getSourceParam() {
    SourceParamsBridge event = new SourceParamsBridge();
    event.combineJsonObject(channelDetailSource);

    return event;
  }

  /**
   * Returns a view param when the flag is set, otherwise a source param, both with "Channel Detail".
   */
  @Override public AppLogEvent getStatParam(boolean isTransitionEnd) {
    if (isTransitionEnd) {
      ViewParamsBridge event = new ViewParamsBridge();
      event.mView = "Channel Detail";
      return event;
    } else {
      SourceParamsBridge event = new SourceParamsBridge();
      event.mSource = "Channel Detail";
      return event;
    }
  }
}

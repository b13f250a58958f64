/*
 * Feeds a ViewPager with one fragment per category of a MainPageFragment and exposes each category
 * to the tab strip by position. getItem picks the fragment kind from the category's web_url and
 * id, and wires feed fragments back to the main page as their callbacks. Stable item ids and
 * "cate_"-prefixed tags tie fragments to categories rather than positions, and getItemPosition
 * tells the pager when a kept fragment no longer fits its category. setPrimaryItem tracks the
 * shown fragment through a weak reference, calling onRetry on the page left and onRefresh on the
 * page entered; isCurrentItem and getCurrentFeedPage read that reference.
 */
package com.ss.android.application.app.mainpage.tabs;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ss.android.application.app.browser.WebBrowserFragment;
import com.ss.android.application.app.mainpage.FeedPageCallback;
import com.ss.android.application.app.mainpage.MainPageFragment;
import com.ss.android.application.app.mainpage.SubscribeTabFragment;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryTabStrip;
import com.ss.android.application.article.category.SubCategoryPresenter;
import com.ss.android.application.article.feed.ArticleFeedFragment;
import com.ss.android.application.article.feed.FeedListCallback;
import com.ss.android.application.article.feed.FeedSourceInfo;
import com.ss.android.application.article.local.CityPickRegistry;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.BaseFragmentAdapter;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class MainPageFragmentAdapter extends BaseFragmentAdapter implements CategoryTabStrip.CategoryItemProvider {
  private ViewPager viewPager;

  private Field pagerField = null;
  private MainPageFragment mainPage;
  /**
   * Positions index this list directly; count, titles, tags, ids and fragments all follow it.
   */
  private List<CategoryItem> categories;
  /**
   * Maps a category string to the id handed out by getItemId; nextId starts at 1 because 0 is
   * reserved for the default category.
   */
  private HashMap<String, Integer> categoryIds;
  private int nextId;

  /**
   * Last position passed to setPrimaryItem, or -1 before any.
   */
  int primaryPosition = -1;

  /**
   * Weak, so the adapter does not keep a removed fragment alive.
   */
  private WeakReference<Object> currentItemRef;

  public MainPageFragmentAdapter(FragmentManager fm, ViewPager pager, MainPageFragment mainPage,
                                 List<CategoryItem> categories) {
    super(fm, mainPage.getActivity());
    categoryIds = new HashMap<>();
    nextId = 1;
    viewPager = pager;
    this.mainPage = mainPage;
    this.categories = categories;

    try {
      pagerField = BaseFragmentAdapter.class.getDeclaredField("c");
      pagerField.setAccessible(true);
    } catch (Exception ignored) {
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return getCategoryName(position);
  }

  @Override
  public int getCount() {
    return categories.size();
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment;
    Bundle args = null;

    // Branches are tried in order: a web URL gives a browser page, an app-scheme URL with host
    // location_list gives the city picker, category "72" gives the subscribe tab at page 3, and
    // anything else gives an article feed. A category "72" with a web URL therefore gets the
    // browser.
    CategoryItem categoryItem = categories.get(position);
    if (IntentHelper.isWebUrl(categoryItem.web_url)) {
      fragment = new WebBrowserFragment();
      args = new Bundle();
      args.putString("category", categoryItem.category);
      args.putString("bundle_url", categoryItem.web_url);
      args.putBoolean("allows_custom_fragment", true);
      fragment.setArguments(args);
    } else if (categoryItem.web_url != null && AdsAppBaseActivity.isAppScheme(
        Uri.parse(categoryItem.web_url).getScheme())
        && "location_list".equals(Uri.parse(categoryItem.web_url).getHost())) {
      fragment = CityPickRegistry.fragmentFactory.createCityPickFragment();
      args = new Bundle();
      args.putString("category", categoryItem.category);
      args.putInt("current_tab", mainPage.getCategoryType());
      fragment.setArguments(args);
    } else if ("72".equals(categoryItem.category)) {
      fragment = new SubscribeTabFragment();
      args = new Bundle();
      args.putInt("current_page", 3);
      fragment.setArguments(args);
      ((SubscribeTabFragment) fragment).setFeedPageCallback((FeedPageCallback) this.mainPage);
    } else {
      // mainPage must implement FeedPageCallback and SubCategoryListener or these casts throw
      // ClassCastException. The position becomes the feed's cache type, and the source info reads
      // the tab name and type from mainPage on each call.
      args = new Bundle();
      args.putString("category", categoryItem.category);
      args.putString("category_config_mark", categoryItem.config_mark);
      args.putBoolean("use_info_structure", false);
      fragment = new ArticleFeedFragment();
      ((ArticleFeedFragment) fragment).cacheType = position;
      ((ArticleFeedFragment) fragment).setSubCategoryListener((SubCategoryPresenter.SubCategoryListener) this.mainPage);
      ((ArticleFeedFragment) fragment).setPageCallback((FeedPageCallback) this.mainPage);
      ((ArticleFeedFragment) fragment).setCategoryProvider(new FeedSourceInfo() {
        @Override
        public String getSourceName() {
          return mainPage.getSourceTabName();
        }

        @Override
        public int getSourceType() {
          return mainPage.getCategoryType();
        }
      });
      ((ArticleFeedFragment) fragment).setChannelItem(categoryItem);
      fragment.setArguments(args);
    }
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Failures in the extra removal after the base destroy are swallowed.
    super.destroyItem(container, position, object);
    try {
      if (object instanceof Fragment) {
        Fragment fragment = (Fragment) object;
        if (c != null) {
          c.remove(fragment);
        }
      }
    } catch (Exception e) {

    }
  }

  @Override
  public int getItemPosition(Object object) {
    // Returns the current index of the fragment's category, or POSITION_NONE so the pager
    // recreates it. Example: a feed fragment for "news" with "news" at index 2 and no web_url
    // returns 2. If "news" gains a web_url, a feed fragment no longer fits and POSITION_NONE is
    // returned. Objects that are not FeedListCallback always get POSITION_NONE.
    if (object instanceof FeedListCallback) {
      FeedListCallback itemObj = (FeedListCallback) object;

      String itemCategory = itemObj.getCategoryItem().category;

      if (!StringUtils.isEmpty(itemCategory)) {
        int i = 0;

        for (CategoryItem item : categories) {

          if (itemCategory.equals(item.category)) {
            if (!StringUtils.isEmpty(item.web_url) && itemObj instanceof ArticleFeedFragment ||
                (StringUtils.isEmpty(item.web_url) && !(itemObj instanceof ArticleFeedFragment))) {
              return POSITION_NONE;
            }
            return i;
          }
          i++;
        }
      }
    }
    return POSITION_NONE;
  }

  @Override
  public long getItemId(int position) {
    // The default category always gets 0; other categories get ids from 1 upward in order of first
    // request, kept per category string so a moved category keeps its id. Example: "a" then "b"
    // get 1 and 2, and "a" again gets 1. A null item gives -1, and an out-of-range position is
    // returned as is.
    if (position >= 0 && position < categories.size()) {
      final CategoryItem categoryItem = categories.get(position);
      if (categoryItem != null) {
        if (mainPage.getDefaultCategoryId().equals(categoryItem.category)) {
          return 0;
        }
        Integer id = categoryIds.get(categoryItem.category);
        if (id != null) {
          return id.intValue();
        } else {
          int r = nextId;
          categoryIds.put(categoryItem.category, r);
          ++nextId;
          return r;
        }
      }
      return -1;
    }
    return position;
  }

  @Override
  protected String getFragmentTag(int position) {
    // Tags are keyed by category, so a null item gives "cate_".
    if (position >= 0 && position < categories.size()) {
      final CategoryItem categoryItem = categories.get(position);
      return "cate_" + (categoryItem != null ? categoryItem.category : "");
    }

    return super.getFragmentTag(position);
  }

  /**
   * Returns null when no fragment has been added under that position's tag.
   */
  public Fragment getFragmentAt(int position) {
    return fragmentManager.findFragmentByTag(getFragmentTag(position));
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    final int lastPrimary = primaryPosition;
    super.setPrimaryItem(container, position, object);
    primaryPosition = position;

    // Nothing happens when the same object is set again. On a change, the page left gets onRetry
    // before the main page is told the new position and the page entered gets onRefresh. A null
    // object clears the reference, so the next non-null one counts as new.
    if (object != null) {
      Object lastPrimaryItem = currentItemRef != null ? currentItemRef.get() : null;
      if (lastPrimaryItem != object) {
        if (lastPrimaryItem instanceof FeedListCallback) {
          ((FeedListCallback) lastPrimaryItem).onRetry();
        }
      }
      if (lastPrimaryItem != object) {
        notifyPageSelected(position);

        currentItemRef = new WeakReference<>(object);
        if (object instanceof FeedListCallback) {
          ((FeedListCallback) object).onRefresh();
        }
      }
    } else {
      currentItemRef = null;
    }
  }

  private void notifyPageSelected(int position) {
    this.mainPage.resetEnterTypeIfOutOfRange(position);
  }

  public boolean isCurrentItem(FeedListCallback itemObj) {
    // Identity with the tracked page is checked first; for an article feed the fallback compares
    // its category with that of the pager's current position, which covers a cleared or not yet
    // set reference.
    boolean result = itemObj != null && currentItemRef != null && itemObj == currentItemRef.get();
    if (!result && viewPager != null && itemObj instanceof ArticleFeedFragment) {
      String itemCategory = ((ArticleFeedFragment) itemObj).getCategoryItem().category;
      int currentTab = viewPager.getCurrentItem();
      return (currentTab >= 0 && currentTab < categories.size() && itemCategory != null
          && categories.get(currentTab) != null && itemCategory
          .equals(categories.get(currentTab).category));
    }
    return result;
  }

  public FeedListCallback getCurrentFeedPage() {
    if (currentItemRef != null) {
      Object item = currentItemRef.get();
      // Null when no page is tracked, the page was collected, or it is not a feed page.
      return item instanceof FeedListCallback ? (FeedListCallback) item : null;
    }
    return null;
  }

  public String getCategoryName(int position) {
    final CategoryItem categoryItem = getCategoryItem(position);
    // Out-of-range positions give an empty title.
    return categoryItem != null ? categoryItem.name : "";
  }

  @Override
  public CategoryItem getCategoryItem(int position) {
    // Positions outside 0 to size minus 1 give null.
    if (position >= 0 && position < categories.size()) {
      return categories.get(position);
    }
    return null;
  }
}

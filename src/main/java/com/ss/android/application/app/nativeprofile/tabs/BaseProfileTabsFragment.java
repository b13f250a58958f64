/*
 * Hosts a tabbed ViewPager with a tab strip, where subclasses supply the layout, the two view ids
 * and the list of tab delegates. When the view is created it builds the adapter, installs the
 * delegates and picks the starting tab. That tab is the "last_selected_item_pos" argument if
 * present, otherwise the tab whose name getCurrentTabName resolves. The strip is wired to an
 * internal listener that records selectedPosition and forwards every event to an optional external
 * listener. The current index is saved under the same key in onSaveInstanceState and re-applied
 * through selectTab in onViewStateRestored.
 */
package com.ss.android.application.app.nativeprofile.tabs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.uilib.base.SSViewPager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseProfileTabsFragment extends AbsFragment {

  protected SSViewPager viewPager;
  protected TabPagerAdapter pagerAdapter;
  protected PagerSlidingTabStrip tabStrip;

  /**
   * Highest-priority source for the initial tab name; it must be set before onViewCreated to
   * affect which tab opens first.
   */
  public String preferredTabName = null;
  /**
   * A negative value means no default index is set, so getCurrentTabName falls through to
   * getDefaultTabName.
   */
  protected int defaultTabIndex = -1;

  private View rootView;
  /**
   * Last page index reported by the internal listener, first seeded from getInitialPosition.
   */
  private int selectedPosition;

  /**
   * Optional external listener; it may stay null, so every forward is null-checked.
   */
  private ViewPager.OnPageChangeListener pageChangeListener;

  private Set loadedTabs = new HashSet();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept so that onViewCreated can look up the strip and pager by the ids the subclass supplies.
    rootView = inflater.inflate(getLayoutId(), container, false);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tabStrip = rootView.findViewById(getTabStripId());
    viewPager = rootView.findViewById(getViewPagerId());
    // Uses the child fragment manager, so tab fragments are nested under this fragment's
    // lifecycle.
    pagerAdapter = new TabPagerAdapter(getActivity(), getChildFragmentManager());
    List<TabDelegate> tabs = getTabs();
    viewPager.setAdapter(pagerAdapter);
    // With a null or empty tab list the pager keeps an adapter with no delegates, and no current
    // item is set.
    if (tabs != null && !tabs.isEmpty()) {
      pagerAdapter.setDelegates(tabs);
      pagerAdapter.notifyDataSetChanged();
      // Runs after setDelegates because resolving a tab name to an index looks it up in the
      // populated adapter.
      selectedPosition = getInitialPosition();
      // A saved position passed in the arguments wins over the name-based choice and is applied
      // without animation.
      if (getArguments() != null && getArguments().containsKey("last_selected_item_pos")) {
        viewPager.setCurrentItem(getArguments().getInt("last_selected_item_pos"), false);
      } else {
        viewPager.setCurrentItem(selectedPosition);
      }
    }

    // Attached only after the adapter is filled, and the listener is registered through the strip
    // rather than directly on the pager.
    tabStrip.setViewPager(viewPager);
    tabStrip.setOnPageChangeListener(internalPageListener);
  }

  public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
    this.pageChangeListener = pageChangeListener;
  }

  private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) {

      if (pageChangeListener != null) {
        pageChangeListener.onPageScrolled(position, positionOffset,
            positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      if (selectedPosition != position) {
        selectedPosition = position;
      }
      if (pageChangeListener != null) {
        pageChangeListener.onPageSelected(position);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (pageChangeListener != null) {
        pageChangeListener.onPageScrollStateChanged(state);
      }
    }
  };

  /**
   * Maps the resolved tab name to an index and falls back to 0 when it is unknown; for example, a
   * preferred name absent from the adapter gives -1, which becomes 0.
   */
  private int getInitialPosition() {
    if (pagerAdapter == null || getCurrentTabName() == null) {
      return 0;
    }
    int index = getTabIndex(getCurrentTabName());
    return index >= 0 ? index : 0;
  }

  protected abstract int getLayoutId();

  protected abstract int getTabStripId();

  protected abstract int getViewPagerId();

  protected String getTabName(int tabIndex) {
    return pagerAdapter.getTabTitle(tabIndex);
  }

  protected int getTabIndex(String tabName) {
    return pagerAdapter.findTabPosition(tabName);
  }

  public abstract List<TabDelegate> getTabs();

  protected String getDefaultTabName() {
    return "";
  }

  /**
   * Resolution order is: a non-empty preferredTabName, then the title at defaultTabIndex, then
   * getDefaultTabName, which returns an empty string unless overridden.
   */
  public String getCurrentTabName() {
    if (!TextUtils.isEmpty(preferredTabName)) {
      return preferredTabName;
    } else if (defaultTabIndex >= 0) {
      return getTabName(defaultTabIndex);
    } else {
      return getDefaultTabName();
    }
  }

  /**
   * Ignores out-of-range positions (with 3 tabs, position 3 or -1 does nothing), stores the bundle
   * as that tab's fragment arguments, then jumps there without animation.
   */
  public void selectTab(int position, Bundle bundle) {
    if (viewPager == null || viewPager.getAdapter() == null) {
      return;
    }
    int tabSize = viewPager.getAdapter().getCount();
    if (position < 0 || position >= tabSize) {
      return;
    }
    pagerAdapter.setFragmentArgs(position, bundle);
    viewPager.setCurrentItem(position, false);
  }

  public void setCurrentTab(int position) {
    if (viewPager == null || viewPager.getAdapter() == null) {
      return;
    }
    int tabSize = viewPager.getAdapter().getCount();
    if (position < 0 || position >= tabSize) {
      return;
    }
    viewPager.setCurrentItem(position, false);
  }

  /**
   * Before the view exists it reports the position the fragment would open on, which is 0 while
   * pagerAdapter is still null.
   */
  public int getCurrentTabIndex() {
    if (viewPager != null) {
      return viewPager.getCurrentItem();
    }
    return getInitialPosition();
  }

  @Override
  public void onDestroy() {
    loadedTabs.clear();
    super.onDestroy();
  }

  /**
   * Dereferences pagerAdapter and tabStrip without checks, so it is only usable after
   * onViewCreated.
   */
  public void setTabs(List<TabDelegate> tabs) {
    pagerAdapter.setDelegates(tabs);
    tabStrip.updateTabs();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Uses the same key that onViewCreated reads from the arguments.
    outState.putInt("last_selected_item_pos", getCurrentTabIndex());
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // -1 marks "nothing saved"; the whole saved bundle is handed on as the tab's fragment
      // arguments.
      int tabPosition = savedInstanceState.getInt("last_selected_item_pos", -1);
      if (tabPosition != -1) {
        selectTab(tabPosition, savedInstanceState);
      }
    }
    super.onViewStateRestored(savedInstanceState);
  }

  public ViewPager getViewPager() {
    return viewPager;
  }
}

/*
 * Builds one fragment per page from a list of TabDelegates and tracks them by page index.
 * Fragments are created lazily in instantiateItem and added through one shared transaction that
 * finishUpdate commits and runs. When a page is destroyed its fragment state is saved by position
 * and given to the fragment that later replaces it. Arguments are kept per position and can be
 * merged in later. The fragment for the primary page gets menu and user-visible flags and show or
 * hide callbacks. As a TabProvider it also supplies the strip's tab items from the delegates.
 */
package com.ss.android.application.app.nativeprofile.tabs;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Pager adapter that creates the tab fragments from {@link TabDelegate}s and keeps their saved states.
 */
public class TabPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.TabItem.TabProvider {

  private final FragmentManager fragmentManager;
  private final Context context;
  private final List<TabDelegate> delegates = new ArrayList<>();

  /**
   * Opened lazily by the first add or remove and shared until finishUpdate commits it, so several
   * page changes go into one commit.
   */
  private FragmentTransaction transaction = null;
  /**
   * Live fragments by page position; presence here is what getItemPosition uses to keep a page.
   */
  private SparseArray<Fragment> fragments = new SparseArray<>();
  /**
   * Instance state of fragments destroyed earlier, keyed by position and used when the page is
   * created again.
   */
  private SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();
  /**
   * Arguments per position, used to create fragments and merged by setFragmentArgs.
   */
  private SparseArray<Bundle> savedArgs = new SparseArray<>();

  private Fragment primaryFragment = null;

  private boolean autoCommit = true;

  private PageListener pageListener;

  public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
    this.fragmentManager = fragmentManager;
    this.context = context;
  }

  public Fragment getFragment(int pos) {
    return fragments.get(pos);
  }

  /**
   * Clearing fragments makes every old fragment report POSITION_NONE, so the pager destroys and
   * recreates all pages after the notify in addDelegates.
   */
  public void setDelegates(List<TabDelegate> delegates) {
    this.delegates.clear();
    fragments.clear();
    savedStates.clear();
    savedArgs.clear();
    addDelegates(delegates);
  }

  /**
   * Appends after the existing pages; for example, with 2 pages, adding 3 delegates stores their
   * args at positions 2, 3 and 4.
   */
  public void addDelegates(List<TabDelegate> delegates) {
    if (delegates == null) {
      throw new RuntimeException("delegates should not be null for setFragments()");
    }
    int index = this.delegates.size();
    for (int i = index; i < index + delegates.size(); i++) {
      //add args for new add tab page
      TabDelegate item = delegates.get(i - index);
      savedArgs.put(i, item.getArgs());
    }
    this.delegates.addAll(delegates);

    notifyDataSetChanged();
  }

  /**
   * Merges into any stored bundle for the position, so keys not in the new args are kept and
   * matching keys are overwritten; a null args does nothing. The merged bundle is used by later
   * fragment creation and, if a fragment exists and is an ArgsReceiver, is passed to it at once.
   */
  public void setFragmentArgs(int position, Bundle args) {
    if (args == null) {
      return;
    }
    Bundle saveBundle = savedArgs.get(position);
    if (saveBundle != null) {
      saveBundle.putAll(args);
      args = saveBundle;
    }
    savedArgs.put(position, args);

    //get fragment if needed
    Fragment fragment = getFragment(position);
    if (fragment instanceof ArgsReceiver) {
      ((ArgsReceiver) fragment).onArgsChanged(args);
    }
  }

  @Override
  public int getCount() {
    return delegates.size();
  }

  /**
   * Fragments still tracked keep their page; any other object makes the pager destroy it.
   */
  @Override
  public int getItemPosition(Object object) {
    return fragments.indexOfValue((Fragment) object) < 0 ? POSITION_NONE : POSITION_UNCHANGED;
  }

  private Fragment createFragment(int position) {
    return Fragment.instantiate(context, delegates.get(position).getFragmentClass().getName(),
        savedArgs.get(position));
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    return getOrCreateFragment(container, position);
  }

  /**
   * Returns the tracked fragment if one exists, or else creates one from the delegate's class and
   * stored args, restores saved state, and queues it to be added to the container.
   */
  public Fragment getOrCreateFragment(ViewGroup container, int position) {
    Fragment fragment = fragments.get(position);
    if (fragment != null) {
      return fragment;
    }

    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }

    fragment = createFragment(position);
    // Saved state must be set before the fragment is added, which is why it is applied here and
    // not after the commit.
    Fragment.SavedState savedState = savedStates.get(position);
    if (savedState != null) {
      fragment.setInitialSavedState(savedState);
    }
    // New pages start hidden; setPrimaryItem turns these flags on only for the page being shown.
    fragment.setMenuVisibility(false);
    fragment.setUserVisibleHint(false);

    fragments.put(position, fragment);
    // The add runs only when finishUpdate commits the shared transaction.
    transaction.add(container.getId(), fragment);
    if (pageListener != null) {
      pageListener.onFragmentCreated(position);
    }

    return fragment;
  }

  /**
   * Saves state only if the map still holds this exact fragment for the position, so a fragment
   * already replaced is removed without overwriting saved state.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;

    if (transaction == null) {
      transaction = fragmentManager.beginTransaction();
    }
    if (fragments.get(position) == fragment) {
      savedStates.put(position, fragmentManager.saveFragmentInstanceState(fragment));
      fragments.remove(position);
    }
    transaction.remove(fragment);
  }

  /**
   * Acts only when the primary fragment changes; the old one is hidden and gets onHidden before
   * the new one is shown and gets onShown.
   */
  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    if (fragment != primaryFragment) {
      if (primaryFragment != null) {
        primaryFragment.setMenuVisibility(false);
        primaryFragment.setUserVisibleHint(false);
        if (primaryFragment instanceof FragmentVisibility) {
          ((FragmentVisibility) primaryFragment).onHidden();
        }
      }

      if (fragment != null) {
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
        if (fragment instanceof FragmentVisibility) {
          ((FragmentVisibility) fragment).onShown();
        }
      }

      primaryFragment = fragment;
    }
  }

  /**
   * Commits the pending adds and removes allowing state loss and runs them at once, so fragment
   * views exist before the pager checks them with isViewFromObject.
   */
  @Override
  public void finishUpdate(ViewGroup container) {
    if (transaction != null) {
      try {
        transaction.commitAllowingStateLoss();
        // Cleared before executing, so a failure there does not leave the committed transaction in
        // use for the next update.
        transaction = null;
        fragmentManager.executePendingTransactions();
      } catch (Exception e) {
        e.printStackTrace();
        // reset the manager's executing flag so that later transactions can run
        try {
          // Looks the field up on the manager's runtime class alone; if it is not found or not
          // accessible the error is printed and nothing is reset.
          Field field = fragmentManager.getClass().getDeclaredField("mExecutingActions");
          field.setAccessible(true);
          if (field.getBoolean(fragmentManager)) {
            field.setBoolean(fragmentManager, false);
          }
        } catch (NoSuchFieldException e1) {
          e1.printStackTrace();
        } catch (IllegalAccessException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment) object).getView() == view;
  }

  @Override
  public void startUpdate(ViewGroup container) {

  }

  /**
   * Returns null when there is nothing to save; otherwise the bundle holds the saved states under
   * "state" and each added live fragment under "f" plus its position.
   */
  @Override
  public Parcelable saveState() {
    Bundle state = null;
    if (savedStates.size() > 0) {
      // saved states of destroyed fragments
      state = new Bundle();
      state.putSparseParcelableArray("state", savedStates);
    }
    for (int i = 0; i < fragments.size(); i++) {
      Fragment f = fragments.get(fragments.keyAt(i));
      if (f != null) {
        if (state == null) {
          state = new Bundle();
        }
        String key = "f" + fragments.keyAt(i);
        // A fragment not yet added is skipped, so it is not restored later.
        if (f.isAdded()) {
          fragmentManager.putFragment(state, key, f);
        }
      }
    }

    return state;
  }

  /**
   * Rebuilds the maps from a bundle made by saveState; the saved states object is replaced
   * wholesale when present.
   */
  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
    if (state != null) {
      Bundle bundle = (Bundle) state;
      bundle.setClassLoader(loader);
      SparseArray<Fragment.SavedState> fss = bundle.getSparseParcelableArray("state");

      savedStates.clear();
      fragments.clear();
      if (fss != null) {
        savedStates = fss;
      }
      Iterator<String> keys = bundle.keySet().iterator();
      while (keys.hasNext()) {
        String key = keys.next();
        // Only fragment keys start with "f"; for example "f3" puts the restored fragment back at
        // position 3, hidden from menus until it is made primary again.
        if (key.startsWith("f")) {
          int index = Integer.parseInt(key.substring(1));
          Fragment f = fragmentManager.getFragment(bundle, key);
          if (f != null) {
            f.setMenuVisibility(false);
            fragments.put(index, f);
          }
        }
      }
    }
  }

  /**
   * Returns null for positions outside the delegate list.
   */
  @Override
  public PagerSlidingTabStrip.TabItem getTab(int position) {
    if (delegates == null || delegates.isEmpty()) {
      return null;
    }
    if (position >= 0 && position < delegates.size()) {
      return delegates.get(position).getTab();
    }
    return null;
  }

  /**
   * Returns the first position whose tab id matches, or -1 for an empty id or no match.
   */
  public int findTabPosition(String tabId) {
    if (delegates == null || TextUtils.isEmpty(tabId)) {
      return -1;
    }
    for (int i = 0; i < delegates.size(); i++) {
      TabDelegate tab = delegates.get(i);
      if (tab != null && tab.getTab() != null && tabId.equals(tab.getTab().getTabId())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the tab's id, or an empty string when the tab or its id is missing.
   */
  public String getTabTitle(int position) {
    PagerSlidingTabStrip.TabItem item = getTab(position);
    return (item == null || item.getTabId() == null) ? "" : item.getTabId();
  }

  public void setPageListener(PageListener pageListener) {
    this.pageListener = pageListener;
  }

  /**
   * Told each time a page fragment is newly created, before the transaction adding it is
   * committed.
   */
  public interface PageListener {

    void onFragmentCreated(int position);
  }

  /**
   * Fragments implementing this are told when they become or stop being the primary page.
   */
  public interface FragmentVisibility {

    void onShown();

    // currently call onHidden just before next fragment's onShow
    void onHidden();
  }

  /**
   * Fragments implementing this get merged args from setFragmentArgs while they exist.
   */
  public interface ArgsReceiver {

    void onArgsChanged(Bundle args);
  }

}

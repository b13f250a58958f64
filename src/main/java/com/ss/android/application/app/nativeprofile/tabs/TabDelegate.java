/*
 * Holds what one page of the tab pager needs: its tab item, the fragment class to build, and the
 * arguments the adapter first stores for that page. The values are kept as given and never changed
 * after construction.
 */
package com.ss.android.application.app.nativeprofile.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class TabDelegate {

  private PagerSlidingTabStrip.TabItem tab;

  private Class<? extends Fragment> fragmentClass;

  private Bundle args;

  public TabDelegate(PagerSlidingTabStrip.TabItem tab, Class<? extends Fragment> fragmentClass,
      Bundle args) {
    this.tab = tab;
    this.fragmentClass = fragmentClass;
    this.args = args;
  }

  public PagerSlidingTabStrip.TabItem getTab() {
    return tab;
  }

  public Class<? extends Fragment> getFragmentClass() {
    return fragmentClass;
  }

  public Bundle getArgs() {
    return args;
  }
}

/*
 * Inflates the bottom tab, article list and list header layouts in advance. Each view is stored in
 * a static field guarded by its own lock, so another thread can pick it up.
 */
package com.ss.android.application.app.core.init;

import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;

public class ViewPreloader {

  /**
   * bottomTabLock, articleListLock and listHeaderLock each guard the view field with the matching
   * prefix.
   */
  public static Object bottomTabLock = new Object();
  public static Object articleListLock = new Object();
  public static Object listHeaderLock = new Object();

  public static View bottomTabView;
  public static View articleListView;
  public static View listHeaderView;

  public static SparseArray<View> viewCache = new SparseArray<>();

  public static void inflateViews() {
    try {
      // The application context carries no theme; the views need the app's (AppCompat) theme.
      BaseApplication app = BaseApplication.getInstance();
      LayoutInflater layoutInflater = LayoutInflater.from(
          new ContextThemeWrapper(app, app.getApplicationInfo().theme));
      synchronized (bottomTabLock) {
        bottomTabView = layoutInflater.inflate(R.layout.bottom_tab_activity_venus, null);
      }

      synchronized (articleListLock) {
        articleListView = layoutInflater.inflate(R.layout.article_list_venus, null);
      }

      synchronized (listHeaderLock) {
        listHeaderView = layoutInflater.inflate(R.layout.list_header, null);
      }
    } catch (Exception e) {
    }
  }
}

/*
 * Inflates the video tab layout and the article list layout ahead of time and parks them in static
 * fields for later pickup.
 */
package com.ss.android.application.app.core.init;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.feed.tab.HomeTabLayoutUtils;

public class FeedViewPreloader {

  /**
   * feedLayoutLock guards feedCardView and feedArticleListLock guards feedArticleListView, so a
   * reader holding the same lock sees either the old value or a fully inflated view.
   */
  public static Object feedLayoutLock = new Object();
  public static Object feedArticleListLock = new Object();

  public static View feedCardView;
  public static View feedArticleListView;

  public static void inflateViews() {
    try {
      // The application context carries no theme; the views need the app's (AppCompat) theme.
      BaseApplication app = BaseApplication.getInstance();
      LayoutInflater layoutInflater = LayoutInflater.from(
          new ContextThemeWrapper(app, app.getApplicationInfo().theme));
      synchronized (feedLayoutLock) {
        // Inflating with a null root returns a detached view without layout params from a parent.
        feedCardView =
            layoutInflater.inflate(HomeTabLayoutUtils.getVideoTabLayout(), null);
      }
      synchronized (feedArticleListLock) {
        feedArticleListView = layoutInflater.inflate(R.layout.article_list_venus, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}

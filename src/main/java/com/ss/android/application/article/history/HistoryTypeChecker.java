/*
 * Tells whether a callback's runtime class is exactly sFragmentClass; subclasses never match, and
 * a null callback gives false.
 */
package com.ss.android.application.article.history;

import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;

/**
 * 浏览记录页面
 * 判断一个对象是否浏览历史页面
 *
 */

public class HistoryTypeChecker {

  public static Class<?> sFragmentClass;

  public static boolean isHistoryFragment(ArticleItemActionCallback fragment) {
    if (fragment == null) {
      return false;
    }

    return fragment.getClass().equals(sFragmentClass);
  }
}

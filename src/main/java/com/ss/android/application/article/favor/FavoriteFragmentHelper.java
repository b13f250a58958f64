/*
 * Static entry point that forwards the favorites and edit-mode checks to the implementation stored
 * in the public checker field. While that field is null, both methods return false.
 */
package com.ss.android.application.article.favor;

import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;

public class FavoriteFragmentHelper {
  public static FavoriteFragmentChecker checker;

  public static boolean isFavorite(ArticleItemActionCallback fragment) {
    if (checker != null) {
      return checker.isFavoriteFragment(fragment);
    } else {
      return false;
    }
  }

  public static boolean isEditing(ArticleItemActionCallback fragment) {
    if (checker != null) {
      return checker.isInEditMode(fragment);
    } else {
      return false;
    }
  }
}

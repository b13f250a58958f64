/*
 * Process-wide static slot that pairs the group id of an opened detail page with a favorite flag.
 * The favorites list sets both fields and reads the flag when the page returns.
 */
package com.ss.android.application.article.favor;

import com.ss.android.application.article.article.Article;

public class FavoriteState {
  public static boolean pendingResult;
  public static long pendingGroupId;

  public static void setPendingResultForGroup(boolean result, long groupId) {
    // The flag changes only for a non-zero id equal to the pending one, so a reset id of 0 ignores
    // every call.
    if (0 != groupId && groupId == pendingGroupId) {
      pendingResult = result;
    }
  }

  public static void setPendingResult(boolean result, Article article) {
    if (article == null) {
      return;
    }
    setPendingResultForGroup(result, article.mGroupId);
  }
}

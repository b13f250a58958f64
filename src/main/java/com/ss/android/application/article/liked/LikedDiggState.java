/*
 * Static state shared by the liked list and the detail screen: the fragment sets groupId when it
 * opens an article, and setEnabledForGroup changes enabled only for that same nonzero group.
 */
package com.ss.android.application.article.liked;

import com.ss.android.application.article.article.Article;

/**
 * Digg state of the article opened from the liked list.
 */
public class LikedDiggState {
    public static boolean enabled;
    public static long groupId;

    public static void setEnabledForGroup(boolean enabled, long groupId) {
        if (0 != groupId && groupId == LikedDiggState.groupId) {
            LikedDiggState.enabled = enabled;
        }
    }

    public static void setEnabledForArticle(boolean enabled, Article article) {
        if (null == article) {
            return;
        }
        setEnabledForGroup(enabled, article.mGroupId);
    }
}

package com.ss.android.application.article.detail;

import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.ArrayList;

/**
 * The host of the detail fragments. It supplies articles by position, the shared detail data, and
 * control of the toolbar, input and comment UI.
 */
public interface DetailView {

    /**
     * May return null for a position that has no article. BaseDetailFragment.loadArguments checks
     * for that.
     */
    Article getArticleAt(int pos);

    Article getCurrentArticle();

    void onDetailStart();

    void setPage(int pageIndex);

    boolean isCommentShown();

    void openCommentDetail(Article article, CommentItem keyItem, ArrayList<CommentItem> itemList, boolean isShow, int initPosition, CommentPostController.CommentItemProvider listener, SourceParamProvider provider, String from, CommentStayTracker commentStayTracker, EventParams eventParams);

    void setToolbarVisible(boolean v);

    void setCommentVisible(boolean v);

    void setInputVisible(boolean v);

    /** The content has loaded its comments (the host may scroll to them). */
    void onCommentLoaded();

    void setLoading(boolean isLoading);

    void showLoading();

    void hideLoading();

    void refreshView();

    void updateToolbar();

    /** The content changed the article's digg; the host's bars show it. */
    void updateDigg(boolean digged);

    <T> T getExtra(EventParams eventParamHelper, Class<T> type, String key);

    DetailData getDetailData();

    void setFullscreenState(boolean fullscreen);

    StartParamCache.StartParam getPageListener();

    void setArticle(Article article);

    /**
     * Screen locations {x, y, height} of the bottom toolbar and of the title bar.
     */
    int[] getToolbarLocation();
    int[] getTitlebarLocation();

    /** The content's top video is dragged up while DetailScrollConfig.enableScrollHint is on; hosts without a hint ignore it. */
    default void onVerticalDrag() {
    }

    /** Whether the content's comment list scrolls nested in the page; the list's own default is off. */
    default boolean isNestedScrollEnabled() {
        return false;
    }
}

/*
 * Contract for a comment area component. It is set up once through initCommentView with the
 * article, statistics, preferences, impression tracking and callbacks. After that it is driven
 * through article binding, adding, updating, removing and replying to comments, visibility
 * switches and refresh.
 */
package com.ss.android.application.article.comment;

import android.content.Context;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.commentlist.LoadResult;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.ArrayList;

import rx.Observable;

/**
 * 评论区view接口
 */
public interface CommentPresenter{

    /**
     * 初始化组件
     */
    void initCommentView(Context context, Article article, EventParams eventParamHelper, AppData preference, CommentActionListener listener, ImpressionManager mImpressionManager, ImpressionGroup mImpressionGroup, CommentViewCallback callback, boolean showHeader);

    void bindArticle(Article article, boolean blocked);

    void addComment(CommentItem mComment);

    void setCommentsVisible(boolean isVisible);

    boolean hasComments();

    void removeComment(CommentItem mComment);

    boolean isLoading();

    //刷新评论列表
    void refresh();

    void updateComment(CommentItem mComment);

    void replyToComment(CommentItem comment);

    /**
     * Returns the replies held for the given comment.
     */
    ArrayList<CommentItem> getReplies(CommentItem mComment);

    /**
     * Loads comments as an rx Observable that emits LoadResult values.
     */
    Observable<LoadResult> getComment();

    void setAdapterArticle(Article mArticle);

    void setAdapterListVisible(boolean visible);
}

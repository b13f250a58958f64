/*
 * A list view that shows an article's comments by pairing a CommentAdapter, which holds and draws
 * the items, with a CommentListManager, which loads and edits them. initCommentView must run
 * first: it stores the context, article and callbacks, builds the adapter and the manager,
 * attaches the adapter and styles the list. Most other methods hand off to the manager or the
 * adapter. bindArticle swaps in a new manager for another article but keeps the same adapter, and
 * refresh clears the adapter's data.
 */
package com.ss.android.application.article.comment.commentlist.detail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionManager;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.AbsCommentListView;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentViewCallback;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.commentlist.CommentAdapter;
import com.ss.android.application.article.comment.commentlist.CommentListManager;
import com.ss.android.application.article.comment.commentlist.CommentListState;
import com.ss.android.application.article.comment.commentlist.LoadResult;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.ArrayList;

import rx.Observable;

public class CommentListView extends AbsCommentListView {
    CommentListManager presenter;
    CommentAdapter adapter;
    Context context;
    Article article;
    EventParams statsSender;
    CommentActionListener commentSource;
    ImpressionManager impressionManager;
    ImpressionGroup impressionTracker;
    CommentViewCallback config;
    AppData appState;

    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads colors through the stored context, so it only works once initCommentView has set that
     * field; it is called there as the last step.
     */
    private void setupListStyle() {
        setDivider(null);
        setDividerHeight(0);
        setCacheColorHint(ContextCompat.getColor(context, R.color.black_100));
        setBackgroundColor(ContextCompat.getColor(context, R.color.comment_list_bg_color));
        setSelector(R.color.black_100);
    }

    @Override
    public void initCommentView(Context context, Article article, EventParams statsSender,
                                AppData appState, CommentActionListener cmtSource,
                                ImpressionManager impressionManager,
                                ImpressionGroup impressionTracker, CommentViewCallback config,
                                boolean autoRefresh) {
        // The fields must be set before the adapter and manager are built, because both
        // constructors and setupListStyle read this.context and this.config.
        this.context = context;
        this.appState = appState;
        this.article = article;
        this.config = config;
        this.statsSender = statsSender;
        this.commentSource = cmtSource;
        this.impressionManager = impressionManager;
        this.impressionTracker = impressionTracker;
        adapter = new CommentAdapter(this.context, statsSender, cmtSource,
                impressionManager, impressionTracker);
        adapter.setArticle(this.article);
        // The adapter starts expanded; setAdapterListVisible can collapse it later.
        adapter.setExpanded(true);
        setAdapter(adapter);
        presenter = new CommentListManager(this.context, article, adapter, this.config);
        presenter.setAutoRefresh(autoRefresh);
        setupListStyle();
    }

    @Override
    public void setCommentsVisible(boolean visible) {
        // presenter is only set by initCommentView or bindArticle, so this throws
        // NullPointerException if called before either.
        presenter.setVisible(visible);
    }

    @Override
    public boolean hasComments() {
        // True only when a manager exists, reports more to load, and is not loading right now;
        // false before initCommentView.
        return (presenter != null && presenter.hasMore() && !presenter.isLoading());
    }

    @Override
    public boolean isLoading() {
        // True only when a manager exists, is idle and holds no comments.
        return (presenter != null && !presenter.isLoading() && presenter.isEmpty());
    }

    @Override
    public void setAdapterListVisible(boolean visible) {
        if (adapter != null) {
            adapter.setExpanded(visible);
        }
    }

    @Override
    public void setAdapterArticle(Article article) {
        if (adapter != null) {
            adapter.setArticle(article);
        }
    }

    @Override
    public void bindArticle(Article article, boolean commViewVisible) {
        if (adapter != null) {
            // Builds a new manager for the other article around the same adapter and replaces the
            // old one, reusing the context and config saved by initCommentView. It does nothing
            // before init, when adapter is still null.
            presenter = new CommentListManager(context, article, adapter, config);
            presenter.setAutoRefresh(commViewVisible);
        }
    }

    @Override
    public void addComment(CommentItem cmt) {
        presenter.addComment(cmt);
    }

    /**
     * These forward to the presenter's calls of the same name; presenter must be set by
     * initCommentView or they throw.
     */
    @Override
    public void removeComment(CommentItem cmt) {
        presenter.removeComment(cmt);
    }

    @Override
    public void updateComment(CommentItem cmt) {
        presenter.updateComment(cmt);
    }

    @Override
    public void replyToComment(CommentItem cmt) {
        // Replies go through the same addComment path as new top-level comments.
        presenter.addComment(cmt);
    }

    @Override
    public Observable<LoadResult> getComment() {
        // Returns the manager's load Observable as is; the caller decides when to subscribe.
        return presenter.loadComments();
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            // The cast picks the updateData overload that takes a CommentListState;
            // notifyDataSetChanged then redraws the list.
            adapter.updateData((CommentListState) null);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<CommentItem> getReplies(CommentItem comment) {
        // Has no null check, so it throws if called before initCommentView has built the adapter.
        return adapter.getReplies(comment);
    }
}

/*
 * Shows the comment list of one article taken from a locally cached feed, loads more pages as the
 * list is scrolled to its end, and reports write, click, report and impression events.
 * onViewCreated drives setup, and parseArguments must succeed first because it sets article,
 * commentActionHelper and batchActionHelper; on failure the fragment removes itself and posts
 * CommentAreaInitFailedEvent. Paging runs through CommentListManager (presenter), which reports
 * list state back through loadListener into the footer and the empty-state sofaLayout, while
 * CommentStayTracker records which comments stay visible. reportWithParams merges source, view and
 * article parameters into each event it sends. Closing posts CloseArticleCommentAreaRequest with
 * dataChanged, which is set when a write is started, a comment is removed or detail-page changes
 * are applied.
 */
package com.ss.android.application.article.comment.commentlist.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionReporter;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.CommentIdBox;
import com.ss.android.application.article.comment.CommentIdHolder;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.CommentLists;
import com.ss.android.application.article.comment.CommentRootView;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.CommentViewCallback;
import com.ss.android.application.article.comment.CommentViewHelper;
import com.ss.android.application.article.comment.CommentsChangeListener;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.comment.action.CommentDeleteHelper;
import com.ss.android.application.article.comment.commentdetail.CommentDetailNavigator;
import com.ss.android.application.article.comment.commentdetail.CommentResultHandler;
import com.ss.android.application.article.comment.commentlist.CommentAdapter;
import com.ss.android.application.article.comment.commentlist.CommentListManager;
import com.ss.android.application.article.comment.commentlist.LoadResult;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.report.CommentReportManager;
import com.ss.android.application.article.video.event.CloseArticleCommentAreaRequest;
import com.ss.android.application.article.video.event.CommentAreaInitFailedEvent;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.impression.ArticleImpressionRecorder;
import com.ss.android.framework.locale.LocaleHelper;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.EventSender;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.feed.state.FeedLoadStateView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment for displaying comments.
 */
public class CommentListFragment extends AbsFragment implements EventReporter,
        CommentPostController.CommentItemProvider, CommentsChangeListener,
        CommentItemListener, SourceParamProvider, MessageHandler2.MessageCallback {
    /**
     * Set to the host activity in onCreateView; used for the network check before paging and as
     * the context of the delete confirmation.
     */
    private Context context;

    private AppData appSettings = AppData.getInstance();

    private View closeButton;

    private View editCommentView;

    /**
     * Read from the show_keyboard argument; when true, the first load result at once starts a
     * comment write from the "comment_cell" position.
     */
    private boolean showKeyboard;

    private MessageHandler2 paramHelper = new MessageHandler2(this);

    /**
     * Created in onViewCreated only after parseArguments succeeds, so the scroll and load-more
     * paths check it for null.
     */
    private CommentListManager presenter;
    /**
     * Empty-state view: hidden when a comment is added, shown again when the count drops to zero,
     * and also handed to CommentViewHelper by loadListener.
     */
    private View sofaLayout;
    private FeedLoadStateView footerHolder;
    private ListView listView;

    private String logExtra;
    private AppEvents.SourceParamsBridge sourceParam;

    private String detailView;
    private Article article;
    private CommentAdapter adapter;

    private ArticleImpressionRecorder impressionTracker;
    private ImpressionGroup impressionListener;
    private CommentPostController commentActionHelper;
    private ItemActionManager batchActionHelper;

    /**
     * Returns null until parseArguments has found the article.
     */
    @Override public SpipeItem getItem() {
        return getArticle();
    }

    public static CommentListFragment newInstance() {
        return new CommentListFragment();
    }

    @Override public long getGroupId() {return 0;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.initLocaleContext(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        context = getActivity();

        View view = inflater.inflate(R.layout.comment_fragment_old, container, false);

        ((CommentRootView) view).setInterceptClickListener(new CommentRootView.InterceptClickListener() {
            // Returning true consumes the click on the root view when an open comment input was
            // hidden; before setup creates commentActionHelper, every click passes through.
            @Override public boolean onClick(View v) {
                return commentActionHelper != null && commentActionHelper.hideCommentDialog();
            }
        });

        listView = view.findViewById(R.id.list_view);
        editCommentView = view.findViewById(R.id.edit_comment_view);
        sofaLayout = view.findViewById(R.id.sofa_layout);
        sofaLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Tapping the empty state reports the first-comment click, then starts a write
                // from the "article_bottom" position.
                AppEvents.ArticleCommentFirstoneClick event = new AppEvents.ArticleCommentFirstoneClick(eventParamHelper);
                reportWithParams(event, null);
                reportCommentWrite("article_bottom");
            }
        });
        View footerView = inflater.inflate(R.layout.list_footer, listView, false);
        View footerContent = footerView.findViewById(R.id.ss_footer_content);
        // The footer starts in its loading state; the first load's onNext or onError hides it.
        footerHolder = new CommentFooterHolder(footerContent);
        footerHolder.showLoading();
        listView.addFooterView(footerView);

        closeButton = view.findViewById(R.id.btn_close);
        return view;
    }

    /**
     * Null until onViewCreated passes setup; the EventBus handlers check for null before using it.
     */
    private CommentStayTracker commentPresenter = null;

    /**
     * Parse arguments, return false if failed
     */
    private boolean parseArguments() {
        // Each early false return leaves article null or skips creating the helpers, and
        // onViewCreated then removes the fragment.
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }

        // parse arguments
        String sourceParamStr = args.getString("detail_source");
        showKeyboard = args.getBoolean("show_keyboard", false);
        // An empty or absent detail_source leaves sourceParam null; onCommentStateChanged then
        // returns at once without opening the report flow.
        sourceParam = TextUtils.isEmpty(sourceParamStr)
                ? null : GsonHolder.getGson().fromJson(sourceParamStr, AppEvents.SourceParamsBridge.class);

        detailView = args.getString("detail_view");
        logExtra = args.getString("log_extra");

        // log_extra is stored under "log_extra_v1" even when it is null, so later events built
        // from eventParamHelper carry it.
        eventParamHelper.putString("log_extra_v1", logExtra);

        // parse article
        int listType = args.getInt("list_type", 0);
        // Only list types 1, 2, 3, 5, 6, 7 and 15 are accepted; for example 4, or the default 0,
        // makes setup fail.
        if (listType != 1 &&
                listType != 2 &&
                listType != 3 &&
                listType != 5 &&
                listType != 6 &&
                listType != 7
                && listType != 15)
            return false;

        // The category defaults to "immersive_list"; together with listType it selects the cached
        // feed state in AppData.
        String category = args.getString("category",
                "immersive_list");
        FeedLoadState feedState = appSettings.getLocalFeedKey(listType, category);
        if (feedState == null) {
            return false;
        }
        List<CellRef> articles = feedState.articles;
        if (articles == null || articles.isEmpty()) {
            return false;
        }

        // offset is the index of the current item in the cached list: with offset 3 and 5 entries,
        // entry 3 is used; an offset of 5 or -1, or a non-item cell, leaves article null and setup
        // fails.
        int pos = feedState.offset;
        if (pos >= 0 && pos < articles.size()) {
            CellRef cellRef = articles.get(pos);
            if (cellRef != null && cellRef.isItemCell() && cellRef.article != null) {
                article = cellRef.article;
                // Article fields are added to eventParamHelper so every event built from it
                // carries them.
                EventParamUtils.putArticleParams(eventParamHelper, this.article);
            }
        }

        if (article == null) {
            return false;
        }

        batchActionHelper = new ItemActionManager(getContext(), appSettings);
        // The host activity must be an AbsActivity, since the cast throws otherwise; this fragment
        // serves as both comment item provider and change listener.
        commentActionHelper = new CommentPostController((AbsActivity)getActivity(),
                eventParamHelper, this, this);
        commentActionHelper.setBarParams(this);

        // The bottom edit bar gets its listener only on a successful setup; it reports a write
        // from "bottom_bar".
        editCommentView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                reportCommentWrite("bottom_bar");
            }
        });

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!parseArguments()) {
            // commitAllowingStateLoss lets removal go ahead even after state is saved; the posted
            // event lets the host react to the failed setup.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            EventBus.getDefault().post(new CommentAreaInitFailedEvent());
            return;
        }

        // comment stay
        commentPresenter = new CommentStayTracker(this, article, this, logExtra,
                (byte) 11);
        // Stay tracking restores its earlier state from the same argument Bundle.
        commentPresenter.restoreStay(getArguments());

        // init
        impressionTracker = new ArticleImpressionRecorder();
        // Impression group keyed by the article's group id; getExtra returns null if building its
        // JSON throws.
        impressionListener = new ImpressionGroup() {
            @Override public String getName() {
                return String.valueOf(article.mGroupId);
            }

            @Override public JSONObject getExtra() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("group_id", article.mGroupId);
                    jsonObject.put("item_id", article.mItemId);
                    jsonObject.put("aggr_type", article.mAggrType);
                    return jsonObject;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override public int getId() {
                return 2;
            }
        };
        // These profile-entry keys are set before the adapter receives eventParamHelper, so its
        // events include them.
        eventParamHelper.putString("enter_profile_position", "detail");
        eventParamHelper.putString("enter_profile_click_by", "detail_page_comment_list");
        adapter = new CommentAdapter(getContext(), eventParamHelper,
                commentActionListener, impressionTracker,
                impressionListener);
        // Only an exact detail_view of "Full Screen" makes the adapter report the "comment_area"
        // view position.
        if ("Full Screen".equals(detailView)) {
            adapter.reportViewPosition("comment_area");
        }
        adapter.setArticle(article);
        adapter.setExpanded(true);
        listView.setAdapter(adapter);

        // Giving the presenter both the adapter and loadListener is how new pages reach the list
        // and state changes reach the footer and sofaLayout.
        presenter = new CommentListManager(getContext(), article, adapter, loadListener);
        presenter.setAutoRefresh(true);

        // First page load; the isAdded checks drop results that arrive after the fragment has left
        // its activity.
        presenter.loadComments().subscribe(new Subscriber<LoadResult>() {
            @Override public void onCompleted() { }

            @Override public void onError(Throwable e) {
                if (!isAdded()) {
                    return;
                }

                footerHolder.hideAll();
            }

            @Override public void onNext(LoadResult result) {
                if (!isAdded()) {
                    return;
                }

                footerHolder.hideAll();
                if (showKeyboard) {
                    reportCommentWrite("comment_cell");
                }

                // Stay tracking restarts only when the list is actually on screen; the post defers
                // tracking until the new rows are laid out.
                if (listView.getGlobalVisibleRect(new Rect())) {
                    commentPresenter.getStayTracker().resetVisibleItems();
                    listView.post(new Runnable() {
                        @Override public void run() {
                            commentPresenter.getStayTracker().trackVisibleItems(listView);
                        }
                    });
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                commentPresenter.getStayTracker().scrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                commentPresenter.getStayTracker().scrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                // Goes on only when the last visible row reaches the end: first 10, 5 visible,
                // total 15 proceeds, while total 16 returns.
                if (firstVisibleItem + visibleItemCount < totalItemCount) {
                    return;
                }

                if (view instanceof ListView) {
                    ListView lv = (ListView) view;
                    // With no comments and one footer, totalItemCount 1 is not more than 0 + 1, so
                    // nothing loads.
                    if (totalItemCount <= lv.getHeaderViewsCount() + lv.getFooterViewsCount()) {
                        return;  // this is the case when only header and footer are visible.
                    }
                }


                // No paging without network; loadMoreComments repeats the presenter checks because
                // the footer reload path calls it directly.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                if (presenter == null) {
                    return;
                }

                if (!presenter.hasMore()) {
                    return;
                }

                if (presenter.isLoading()) {
                    return;
                }

                loadMoreComments();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The close button posts the close request and removes this fragment through
                // openArticleCommentArea.
                openArticleCommentArea();
            }
        });
        // Registration happens only after a successful setup; onDestroyView unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is null when setup failed; otherwise impressions restart counting here after
        // onPause paused them.
        if (impressionTracker != null) {
            impressionTracker.resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses impressions and reports those collected, unless a comment
        // detail fragment is present.
        reportImpression();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public Article getArticle() {
        return article;
    }

    @Override
    public void onCommentClicked(CommentItem comment) {
        if (isDestroyed2()) {
            return;
        }

        // The count is raised by one, e.g. 4 becomes 5, and stored after the presenter has added
        // the comment; the empty-state view is then hidden.
        int commentCount = article.mCommentCount;
        commentCount += 1;

        presenter.addComment(comment);
        article.mCommentCount = commentCount;

        ViewUtils.setVisibilitySafely(sofaLayout, View.GONE);
    }

    @Override
    public void onDataChanged() {
        if (!isAdded()) {
            return;
        }

        if (commentActionHelper != null) {
            // Only while attached, asks the post controller to request sign-in.
            commentActionHelper.requestSignIn();
        }
    }

    @Override
    public AppLogEvent getSourceParam() {
        return sourceParam;
    }

    @Override
    public AppLogEvent getStatParam(boolean v2) {
        // An empty detail_view gives no stat params; otherwise v2 gives a view bridge with mView
        // and the else branch a source bridge with mSource, both merged with article params that
        // include log_extra.
        if (StringUtils.isEmpty(detailView)) {
            return null;
        }
        if (v2) {
            AppEvents.ViewParamsBridge statBridgeM = new AppEvents.ViewParamsBridge();
            statBridgeM.mergeArticleParamsToViewWithPrefix(buildArticleParam(true), true);
            statBridgeM.mView = detailView;
            return statBridgeM;
        } else {
            AppEvents.SourceParamsBridge statBridgeL = new AppEvents.SourceParamsBridge();
            statBridgeL.mergeArticleParamsToViewWithPrefix(buildArticleParam(true), false);
            statBridgeL.mSource = detailView;
            return statBridgeL;
        }
    }

    @Override
    public void reportEvent(AbstractEvent event, Article article, Map<String, Object> extra) {
        reportWithParams(event, extra);
    }

    /**
     * Handed to the adapter; the effect of each callback is given by its body, not its name.
     */
    CommentActionListener commentActionListener = new CommentActionListener() {
        @Override public void onCommentDeleted(CommentItem comment) {
            // Opens the comment detail with its loaded replies in comment_detail_container;
            // changes made there come back through onCommentsChange, which sets dataChanged.
            CommentDetailNavigator.openDetail(comment, adapter.getReplies(comment), article,
                    CommentListFragment.this, logExtra, comment.mCommentCount == 0, getChildFragmentManager(),
                    R.id.comment_detail_container, -1, eventParamHelper,
                    commentPresenter, CommentListFragment.this::onCommentsChange);
            new AppEvents.ArticleCommentClickReply(eventParamHelper).mCommentId = String.valueOf(comment.mId);
            reportImpression();
        }

        /**
         * Opened with comment detail.
         */
        @Override public void onCommentUpdated(CommentItem top, CommentItem sub) {
            CommentItem originCmt = null;
            // A null sub means a top-level comment was tapped and that comment is opened;
            // otherwise the reply is opened, and the reported event differs to match.
            if (sub == null) {// comment in head list;
                originCmt = top;
            } else {
                originCmt = sub;
            }
            CommentDetailNavigator.openDetail(originCmt, adapter.getReplies(originCmt), article,
                    CommentListFragment.this, logExtra, false, getChildFragmentManager(),
                    R.id.comment_detail_container, -1, eventParamHelper,
                    commentPresenter, CommentListFragment.this::onCommentsChange);
            if (sub == null) {
                reportWithParams(new AppEvents.ArticleCommentCellClick(eventParamHelper), null);
            } else {
                reportWithParams(new AppEvents.ArticleCommentTopReplyClick(), null);
            }
            reportImpression();
        }

        @Override public void onCommentStateChanged(CommentItem comment, boolean isReported) {
            // Without a source param nothing happens, so the report dialog cannot open.
            if (getSourceParam() == null) {
                return;
            }

            CombinedEvent event = new CombinedEvent();
            // The combined event yields a JSONObject on the main thread, whose text is passed to
            // the report manager along with the comment.
            event.combineEvent(getStatParam(true), getSourceParam(), buildArticleParam(false));
            event.getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override public void onCompleted() { }

                    @Override public void onError(Throwable e) { }

                    @Override public void onNext(Object o) {
                        handleResult((JSONObject) o);
                    }

                    public void handleResult(JSONObject result) {
                        CommentReportManager manager = CommentReportManager.getInstance();

                        if (manager != null) {
                            manager.setSilent(false);
                            manager.showCommentReport(getActivity(), comment,
                                    result.toString(), dialogListener,
                                    CommentListFragment.this, eventParamHelper);
                        }

                        // isReported goes into the CommentReport event, which also carries
                        // log_extra before it is sent.
                        AbstractEvent statEvent = new AppEvents.CommentReport(isReported);
                        statEvent.combineEvent(getSourceParam(), getStatParam(true),
                                buildArticleParam(false));
                        statEvent.combineJsonObject(logExtra);
                        EventSender.reportEvent(statEvent);
                    }
                });
        }

        @Override
        public void onCommentReported(final CommentItem comment) {
            if (comment == null) {
                return;
            }

            // The delete confirmation appears only for comments whose author passes
            // appSettings.canUseCurrentUser; confirming removes the comment.
            if (!appSettings.canUseCurrentUser(comment.mUserId)) {
                return;
            }

            CommentDeleteHelper.getInstance().showDeleteConfirm(context,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeComment(comment);
                        }
                    });
        }

        // Unlike onCommentStateChanged, the page event merges article params with log_extra
        // included.
        @Override public AppLogEvent getEventPage() {
            CombinedEvent event = new CombinedEvent();
            event.combineEvent(getSourceParam(), getStatParam(true), buildArticleParam(true));
            return event;
        }
    };

    private void removeComment(CommentItem comment) {
        if (comment == null) {
            return;
        }

        // The comment leaves the list first, then the article count drops: a count of 1 becomes 0
        // and shows the empty state; <= 0 also covers counts already at zero.
        presenter.removeComment(comment);

        if (article != null) {
            article.mCommentCount--;
            if (article.mCommentCount <= 0) {
                ViewUtils.setVisibilitySafely(sofaLayout, View.VISIBLE);
            }
        }

        // The delete request goes through CommentDeleteHelper by id after the local removal, and
        // dataChanged tells listeners on close.
        CommentDeleteHelper.getInstance()
                .deleteComment(comment.mId);
        dataChanged = true;
    }

    private ReportDialog.ReportListener dialogListener;

    {
        // Instance initializer, so the listener exists before any callback can use it; results are
        // ignored and a submit is only logged.
        dialogListener = new ReportDialog.ReportListener() {
            @Override
            public void onReportResult(int resultCode, Intent data) {}

            @Override
            public void onReportSubmitted(final Intent reason) {
                Log.d(getClass().getSimpleName(), "onSubmit  CommentListFragment");
            }
        };
    }

    final CommentViewCallback loadListener = new CommentViewCallback() {
        @Override
        public void updateListState(boolean canLoadMore, boolean isLoading, int errorCode) {
            // Calls that arrive before onCreateView has built the footer and empty state are
            // ignored.
            if (footerHolder == null || sofaLayout == null) {
                return;
            }

            CommentViewHelper.applyListState(canLoadMore, isLoading, errorCode,
                    footerHolder, sofaLayout);
        }

        @Override public void setCommentCount(int commentCount) {
            if (footerHolder == null) {
                return;
            }

            // Passes the comment count to the footer through CommentViewHelper.
            CommentViewHelper.dispatchRefreshState(commentCount, footerHolder);
        }
    };

    @Override
    public void onCommentsChange(CommentLists comments) {
        // Applies detail-page changes to the presenter's list and the article, then marks data as
        // changed for the close request.
        CommentResultHandler.applyCommentChanges(comments, presenter, article);
        dataChanged = true;
    }

    private void loadMoreComments() {
        if (presenter == null) {
            return;
        }

        if (!presenter.hasMore()) {
            return;
        }

        if (presenter.isLoading()) {
            return;
        }

        // Footer states after this point come from the presenter through loadListener; errors are
        // ignored here, and onNext only restarts stay tracking.
        footerHolder.showLoading();
        presenter.loadComments().subscribe(new Subscriber<LoadResult>() {
            @Override public void onCompleted() { }

            @Override public void onError(Throwable e) { }

            @Override public void onNext(LoadResult loadResult) {
                handleLoadResult(loadResult);
            }

            public void handleLoadResult(LoadResult result) {
                if (!isAdded()) {
                    return;
                }
                // Visible items are reset and then tracked again after layout, so new rows count
                // for stay time.
                commentPresenter.getStayTracker().resetVisibleItems();
                listView.post(new Runnable() {
                    @Override public void run() {
                        commentPresenter.getStayTracker().trackVisibleItems(listView);
                    }
                });
            }
        });
    }

    private void reportWithParams(AbstractEvent event,
            Map<String, Object> extra) {
        // Merges source, view and article params, the article part with log_extra, then adds the
        // extra map, which most callers pass as null.
        event.combineEvent(getSourceParam(), getStatParam(true), buildArticleParam(true));
        event.combineMap(extra);
        EventSender.reportEvent(event);
    }

    /**
     * useBudget decides whether the log_extra JSON is merged; article fields are added only when
     * article is set.
     */
    private AppLogEvent buildArticleParam(boolean useBudget) {
        AppEvents.AggrItemEvent result = new AppEvents.AggrItemEvent();
        if (article != null) {
            result.combineEvent(article.toStatItem());
        }
        if (useBudget && !StringUtils.isEmpty(logExtra)) {
            result.combineJsonObject(logExtra);
        }
        return result;
    }

    /**
     * Becomes true on a write start, removal or detail change, and is sent with
     * CloseArticleCommentAreaRequest.
     */
    private boolean dataChanged = false;

    /**
     * Reports the write with its position and "comment_area" view position, as a merged event and
     * as a V3 event, then passes an empty string and the position to the post controller; with no
     * article only the reports are sent.
     */
    void reportCommentWrite(String position) {
        EventParams params = new EventParams(eventParamHelper, getClass());
        params.putString("comment_write_position", position);
        params.putString("comment_view_position", "comment_area");

        AppEvents.ArticleWriteComment writeComment =
                new AppEvents.ArticleWriteComment(params);
        writeComment.mLevel = 0;
        reportWithParams(writeComment, null);

        EventSender.reportEvent(writeComment.toV3(params));

        if (getArticle() == null) {
            return;
        }

        if (commentActionHelper != null) {
            // dataChanged is set as soon as the write starts, whether or not a comment is finally
            // posted.
            commentActionHelper.postComment("", position);
            dataChanged = true;
        }
    }

    /**
     * Footer whose write button reports its own click and then a write from "article_bottom".
     */
    public class CommentFooterHolder extends FeedLoadStateView {
        public CommentFooterHolder(View itemView) {
            super(itemView);
        }

        @Override protected void onWriteCommentClick() {
            reportWithParams(new AppEvents.ArticleCommentWriteownClick(eventParamHelper), null);
            reportCommentWrite("article_bottom");
        }

        /**
         * Reload goes through loadMoreComments, so it does nothing while loading or when no pages
         * remain.
         */
        @Override protected void onReload() {
            loadMoreComments();
        }
    }

    public void openArticleCommentArea() {
        // Once state is saved, a plain commit would throw, so the whole close is skipped.
        if (!isAdded() || isStateSaved()) {
            return;
        }

        // Listeners receive the article's group id, the article and whether comments changed; the
        // fragment then removes itself.
        CloseArticleCommentAreaRequest request = new CloseArticleCommentAreaRequest(
                article.mGroupId, article, dataChanged);
        EventBus.getDefault().post(request);
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Runs on the main thread: a CommentIdBox restores stay tracking, and a CommentIdHolder in the
     * next handler stops it for the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleCommentAreaStay(CommentIdBox idBox) {
        if (commentPresenter != null) {
            commentPresenter.onStayRestored(idBox);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetArticleCommentAreaStay(CommentIdHolder evt) {
        if (commentPresenter != null) {
            commentPresenter.onPageStop();
        }
    }

    private void reportImpression() {
        // Nothing is reported while a comment detail fragment exists in the fragment manager.
        if (CommentDetailNavigator.hasDetailFragment(getFragmentManager())) {
            return;
        }

        if (impressionTracker != null) {
            // Pausing first stops counting, and then the impressions collected so far are sent
            // with eventParamHelper.
            impressionTracker.pauseImpressions();
            ImpressionReporter.INSTANCE
                    .reportImpressions(BVApplication.getInstance(),
                            impressionTracker.getImpressions(), eventParamHelper);
        }
    }

    @Override public void handleMessage(Message msg) { }
}

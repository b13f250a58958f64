/*
 * Shows an article's comments in a RecyclerView, fetching pages through a CommentDataLoader and
 * handing the adapter only top-level comments. onCreate checks the ArticleSummary argument,
 * closing the host activity if it is bad, and otherwise builds the posting controller, loader,
 * stay tracker and impression group before any view exists. The loader starts at once, so a result
 * or error that comes before onViewCreated is held in pendingLoadedState or pendingLoadError and
 * replayed once the adapter is built. Likes, deletes, reports, reply opens and writes send
 * analytics through reportEventWithParams, change the list through the loader's editor, and tell a
 * CommentDataListener host found up the fragment and activity chain. EventBus subscribers keep the
 * adapter and the stay-time tracking in step with comment events posted elsewhere.
 */
package com.ss.android.application.article.comment.commentlist.livevideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionReporter;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.bus.CommentListChangedEvent;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentDataListener;
import com.ss.android.application.article.comment.CommentEvent;
import com.ss.android.application.article.comment.CommentIdBox;
import com.ss.android.application.article.comment.CommentIdHolder;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.CommentLists;
import com.ss.android.application.article.comment.CommentsChangeListener;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.action.CommentDeleteHelper;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.comment.tracker.CommentAreaTracker;
import com.ss.android.application.article.comment.commentdetail.CommentDetailNavigator;
import com.ss.android.application.article.comment.commentlist.CommentListState;
import com.ss.android.application.article.report.CommentReportManager;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.impression.ArticleImpressionRecorder;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * This is the article comment area fragment.
 */
public class CommentSectionFragment extends AbsFragment
        implements CommentPostController.CommentItemProvider,
        CommentDataLoader.LoadCallback, CommentAdapter.CommentAdapterListener,
        CommentsChangeListener, CommentItemListener, MessageHandler2.MessageCallback{
    /**
     * Created in initComponents, so it is still null when onCreate rejected the arguments;
     * onViewCreated checks this to skip all view setup.
     */
    protected ArticleImpressionRecorder impressionTracker;
    private CommentPostController commentPresenter;
    /**
     * Records per-comment impressions and time spent in the area; it is only null when
     * initComponents never ran, which is why each use checks it.
     */
    protected CommentStayTracker commentStayTracker = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentAdapter commentAdapter;
    private CommentDataLoader dataLoader;
    private View emptyView;
    private ItemActionManager batchActionHelper;
    private AppData appManager;
    private ImpressionGroup impressionProvider;
    /**
     * Taken from "arg_style" and passed to the controller and adapter; the value 1 makes
     * onViewCreated inflate the dark empty-view stub instead of the normal one.
     */
    private int displayStyle = 0;
    private SourceParamProvider articleDetailHost;
    /**
     * One-shot flag: the first onLoaded clears it and may open the editor, so later pages never
     * reopen it.
     */
    private boolean showKeyboard;
    private String logExtra;
    private CommentDataListener commentHost;
    /**
     * Built with this fragment as its MessageCallback; handleMessage below passes each message on
     * to commentPresenter.
     */
    private Handler handler = new MessageHandler2(this);
    protected ArticleSummary articleSummary;
    /**
     * View holders bound but not yet drained; reportPendingImpressions empties it on each bind and
     * each scroll, keeping any holder whose commentItem is null.
     */
    private final Set<CommentAdapter.BaseCommentViewHolder> pendingImpressions = new ArraySet<>();
    /**
     * A loader result delivered while commentAdapter was still null; onViewCreated replays it once
     * through onLoaded and clears it.
     */
    private CommentListState pendingLoadedState;
    /**
     * Boxed so that null means no parked error; a value holds the code from onLoadError until the
     * adapter exists.
     */
    private Integer pendingLoadError;

    /**
     * Parcelable snapshot of the few article fields this fragment reads, passed in under
     * "arg_article_summary". The values are copied when it is built, so later changes to the
     * Article's count or comment switch are not seen here.
     */
    public static class ArticleSummary implements Parcelable {
        public static final Creator<ArticleSummary> CREATOR = new Creator<ArticleSummary>() {
            @Override
            public ArticleSummary createFromParcel(Parcel in) {
                return new ArticleSummary(in);
            }

            @Override
            public ArticleSummary[] newArray(int size) {
                return new ArticleSummary[size];
            }
        };
        public final SpipeItem spipeItem;
        public final int displayType;
        public final int commentCount;
        public final boolean enableComment;

        /**
         * The article and its mActionControl must be non-null, because both are dereferenced here
         * while the fields are filled.
         */
        public ArticleSummary(Article spipeItem) {
            this.spipeItem = spipeItem;
            this.displayType = spipeItem.getToolbarStyle();
            this.commentCount = spipeItem.mCommentCount;
            this.enableComment = spipeItem.mActionControl.isEnableComment();
        }

        /**
         * A null item or a negative count such as -1 fails; a count of zero passes and later
         * triggers the empty view.
         */
        boolean isValid() {
            return spipeItem != null && commentCount >= 0;
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor below; the boolean goes out as the int
            // 1 or 0.
            dest.writeParcelable(spipeItem, flags);
            dest.writeInt(displayType);
            dest.writeInt(commentCount);
            dest.writeInt(enableComment ? 1 : 0);
        }
        protected ArticleSummary(Parcel in) {
            // Reads in the same order it was written; the SpipeItem class loader lets the nested
            // parcelable be rebuilt.
            spipeItem = in.readParcelable(SpipeItem.class.getClassLoader());
            displayType = in.readInt();
            commentCount = in.readInt();
            // Any stored value other than 1 reads back as false.
            enableComment = in.readInt() == 1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With bad arguments the host activity is finished with no transition animation and
        // initComponents is skipped, leaving every component null for the later lifecycle
        // callbacks.
        if (!readArguments()) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            return;
        }
        initComponents();
    }

    /**
     * Returns false when the bundle is missing or the summary is absent or invalid. The three
     * statistic params are put before that check, so they are set even on failure; style and
     * keyboard flag are read only after it passes.
     */
    protected boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) return false;
        logExtra = args.getString("log_extra");
        articleSummary = args.getParcelable("arg_article_summary");

        eventParamHelper.putString("log_extra_v1", logExtra);
        eventParamHelper.putString("comment_view_position", "comment_area");
        eventParamHelper.putString("report_position", "comment_area");

        if (articleSummary == null || !articleSummary.isValid()) {
            return false;
        }
        displayStyle = args.getInt("arg_style", 0);
        showKeyboard = args.getBoolean("show_keyboard", false);

        return true;
    }

    /**
     * Order matters: the host lookups and the controller must exist before the loader, because
     * loadComments may call onLoaded, which uses commentPresenter and the stay tracker. The first
     * page is requested here, before any view exists.
     */
    protected void initComponents() {
        commentHost = findCommentHost();
        articleDetailHost = findArticleDetailHost();

        appManager = AppData.getInstance();
        batchActionHelper = new ItemActionManager(getContext(), appManager);

        // The host activity must be an AbsActivity, or this cast throws.
        commentPresenter = new CommentPostController((AbsActivity) getActivity(), eventParamHelper, this, this,
                displayStyle);

        commentPresenter.setBarParams(findListenerHost());

        dataLoader = new CommentDataLoader(getContext(), articleSummary.spipeItem,
                getSortType(), this);
        dataLoader.loadComments();

        // The stay tracker is built with the same article and detail host, and restoreStay is
        // called with null here.
        commentStayTracker = new CommentStayTracker(this, articleSummary.spipeItem, findArticleDetailHost(), logExtra, (byte) 12);
        commentStayTracker.restoreStay(null);

        impressionTracker = new ArticleImpressionRecorder();
        // Names the impression group by the article's group id and attaches group, item and
        // aggregation ids as extra; getExtra returns null if putting any of them into the JSON
        // fails.
        impressionProvider = new ImpressionGroup() {
            @Override
            public String getName() {
                return String.valueOf(articleSummary.spipeItem.mGroupId);
            }
            @Override
            public int getId() {
                return 2;
            }
            @Override
            public JSONObject getExtra() {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("group_id", articleSummary.spipeItem.mGroupId);
                    extra.put("item_id", articleSummary.spipeItem.mItemId);
                    extra.put("aggr_type", articleSummary.spipeItem.mAggrType);
                    return extra;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Overridable hook; the value is passed to the loader as the sort order for every page it
     * fetches.
     */
    protected String getSortType() {
        return "hot";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(
                getLayoutId(), container, false);
    }

    /**
     * Overridable layout; it must contain recycler_view, and when the comment count is zero also
     * the stub that matches displayStyle.
     */
    protected int getLayoutId() {
        return R.layout.comment_section;
    }

    /**
     * Factory hook so a subclass can supply its own adapter; it receives the same listener,
     * tracker and impression group.
     */
    protected CommentAdapter createAdapter(Context context, int displayStyle, CommentAdapter.CommentAdapterListener listener, ArticleImpressionRecorder impressionRecorder, ImpressionGroup impressionGroup) {
        return new CommentAdapter(context, displayStyle, listener, impressionRecorder, impressionGroup);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A null tracker means onCreate rejected the arguments and the activity is finishing, so
        // no views are wired.
        if (impressionTracker == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        this.layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = createAdapter(getContext(), displayStyle, this, impressionTracker, impressionProvider);
        recyclerView.setAdapter(commentAdapter);
        // The adapter is registered with the impression tracker before any data is submitted, so
        // the first bound rows are counted.
        impressionTracker.registerAdapter(commentAdapter);

        // Subclass hook, run after the adapter is attached but before the item ids and statistic
        // params are added.
        onAfterViewCreated();


        EventParamUtils.addItemIdInfo(eventParamHelper, articleSummary.spipeItem);
        commentAdapter.setStatisticParams(eventParamHelper);

        CommentAreaTracker.reportEnterCommentArea(eventParamHelper);
        // Each scroll drains the pending holders, so comments that were bound earlier are recorded
        // once the list moves.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                reportPendingImpressions();
            }
        });
        this.recyclerView = recyclerView;

        // 当没有评论的时候，加载emptyView，先设为不可见
        if (articleSummary.commentCount == 0) {
            // The empty view is built only when the summary's count is zero at view creation; if
            // the count was positive, emptyView stays null and onLoaded shows or hides nothing.
            emptyView = (1 == displayStyle)
                    ? ((ViewStub)view.findViewById(R.id.empty_view_stub_dark)).inflate()
                    : ((ViewStub)view.findViewById(R.id.empty_view_stub)).inflate();
            ViewUtils.setVisibilitySafely(emptyView, View.GONE);
        }

        // The guard prevents a second registration when the view is rebuilt, since greenrobot
        // EventBus throws when an already registered subscriber is registered again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // The field is cleared before replay so a later rebuild of the view does not submit the
        // same state twice.
        if (pendingLoadedState != null) {
            CommentListState loadedState = pendingLoadedState;
            pendingLoadedState = null;
            onLoaded(loadedState);
        }
        // The error is replayed after the state, so if both were parked the footer ends up showing
        // the error.
        if (pendingLoadError != null) {
            int loadError = pendingLoadError;
            pendingLoadError = null;
            onLoadError(loadError);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the impression counting that reportImpressions paused on the last onPause.
        if (impressionTracker != null) {
            impressionTracker.resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the collected impressions each time the fragment leaves the foreground, unless a
        // comment detail fragment is showing.
        reportImpressions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentPresenter != null && isCommentEditing()) {
        }

        // Unregistration happens in onDestroy, matching the register call made on every view
        // creation.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Sends a reply-click event, then gives the host the comment, its loaded replies, a flag that
     * is true when the comment's reply count is zero, the stay tracker, and onCommentsChange so
     * the host can push edits back into this list.
     */
    @Override
    public void onRepliesClick(CommentItem comment) {
        AppEvents.ArticleCommentClickReply event =
                new AppEvents.ArticleCommentClickReply(eventParamHelper);
        event.mCommentId = String.valueOf(comment.mId);
        reportEventWithParams(event);

        if (commentHost != null) {
            ArrayList<CommentItem> replies = commentAdapter.getReplies(comment);
            commentHost.onCommentsLoaded(comment, replies, comment.mCommentCount == 0, commentStayTracker, this::onCommentsChange);
            reportImpressions();
        }
    }

    /**
     * Only comments that AppData lets the current user act on can be deleted; the actual removal
     * waits until the confirmation dialog's click listener calls deleteComment.
     */
    @Override
    public void onDeleteComment(CommentItem comment) {
        final CommentItem finalComment = comment;
        if (comment == null) return;
        if (!AppData.getInstance().canUseCurrentUser(comment.mUserId))
            return;

        CommentDeleteHelper.getInstance().showDeleteConfirm(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteComment(finalComment);
            }
        });
    }

    /**
     * The reference comparison tells a click on the cell itself from a click on one of its shown
     * replies; the third argument to the host is true only in the reply case. The reply event is
     * built without params, and reportEventWithParams then adds the host's.
     */
    @Override
    public void onCommentClick(CommentItem overallComment, CommentItem clickComment,
            ArrayList<CommentItem> replies) {

        AbstractEvent event = (overallComment == clickComment) ?
                new AppEvents.ArticleCommentCellClick(eventParamHelper) :
                new AppEvents.ArticleCommentTopReplyClick();

        reportEventWithParams(event);
        if (commentHost != null) {
            commentHost.onCommentsLoaded(clickComment, replies,
                    (overallComment != clickComment),
                    commentStayTracker,
                    this::onCommentsChange);
            reportImpressions();
        }
    }

    @Override
    public void onFooterClick() {
        // The footer opens the editor with "article_bottom" as the write position.
        reportEventWithParams(new AppEvents.ArticleCommentWriteownClick(eventParamHelper));
        openCommentEditor("article_bottom");
    }

    @Override
    public void onLoadMore(boolean fromAuto) {
        // fromAuto is not used; manual and automatic load-more both ask the loader for the next
        // page.
        dataLoader.loadComments();
    }

    /**
     * Records the impression at once and also queues the holder, so a bound comment with a
     * non-null item is passed to recordImpression here and again when the queue is drained right
     * after.
     */
    @Override
    public void onBindComment(CommentAdapter.BaseCommentViewHolder comment) {
        if (commentStayTracker != null) {
            commentStayTracker.getStayTracker().recordImpression(comment.commentItem);
        }
        pendingImpressions.add(comment);
        reportPendingImpressions();
    }

    /**
     * Needs a detail host whose non-scoped stat param is non-null. The source param, scoped stat
     * param and article stat item are merged into one JSON, delivered on the main thread, then
     * used as the report source for the dialog; errors are dropped silently.
     */
    @Override
    public void onCommentMenuAction(CommentItem comment, boolean allowDelete) {
        SourceParamProvider host = findArticleDetailHost();
        if (host == null || host.getStatParam(false) == null) return;

        CombinedEvent event = new CombinedEvent();
        event.combineEvent(
                host.getSourceParam(),
                host.getStatParam(true),
                buildArticleEvent()
        );

        event.getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The combined observable emits JSONObject values, so each item is cast
                        // before use.
                        onJsonReceived((JSONObject) o);
                    }

                    public void onJsonReceived(JSONObject sourceParam) {
                        CommentReportManager commentReportManager =
                                CommentReportManager.getInstance();
                        if (commentReportManager != null) {
                            commentReportManager.setSilent(false);
                            commentReportManager.showCommentReport(getActivity(),
                                    comment,
                                    sourceParam.toString(),
                                    submitListener,
                                    articleDetailHost,
                                    eventParamHelper);
                        }
                        // The report event is sent after the dialog is shown, and it is sent even
                        // when the report manager is null; allowDelete goes into it.
                        AppEvents.CommentReport event =
                                new AppEvents.CommentReport(allowDelete);
                        reportEventWithParams(event);
                    }
                });
    }

    /**
     * Report callbacks only log the submission; the result callback does nothing.
     */
    private ReportDialog.ReportListener submitListener = new ReportDialog.ReportListener() {
        private String tag = "CommentSectionFragment";

        @Override
        public void onReportSubmitted(Intent data) {
            Log.d(getClass().getSimpleName(), "onSubmit  " + tag);
        }

        @Override
        public void onReportResult(int result, Intent data) {
        }
    };

    /**
     * Liking your own comment while logged in shows a toast and returns false with no request.
     * Otherwise the action flips the current state: with mUserDigg false and mDiggCount 5, a
     * "digg" is sent and on success the flag becomes true and the count 6.
     */
    @Override
    public boolean onDiggClick(final CommentItem comment) {
        SocialAccountManager mAccountManager = SocialAccountManager.getInstance();

        if (mAccountManager.isLoggedIn()
                && mAccountManager.getUserId() == comment.mUserId) {
            ToastUtil.show(R.string.ss_hint_digg_self_comment, 0);
            return false;
        }

        getContext();
        boolean digg = !comment.mUserDigg;
        String action = digg ? "digg" : "undigg";


        eventParamHelper.putString("comment_view_position", "comment_area");

        AppEvents.CommentEventBase event = digg ?
                new AppEvents.ArticleCommentDigg(eventParamHelper) :
                new AppEvents.ArticleCommentUndigg(eventParamHelper);
        event.mCommentId = String.valueOf(comment.mId);
        // Level 0 and type "comment" for a top-level comment (mReplyId 0); level 1 and
        // "comment_reply" for any reply.
        event.mLevel = (comment.mReplyId == 0 ? 0 : 1);
        event.mCommentType = ((comment.mReplyId != 0)? "comment_reply" : "comment");
        event.isCrawled = (comment.isCrawled);
        event.combineJsonObject(logExtra);
        event.isHotComment = comment.isHotComment() ? 1 : 0;

        eventParamHelper.putString("comment_view_position", "comment_area");
        // Both the param helper and the map mark the position as the comment area before the map
        // is merged into the event.
        Map<String, Object> map = EventParamUtils.commentParams(eventParamHelper, null);

        map.put("comment_position", "comment_area");

        event.combineMap(map);

        reportEventWithParams(event);

        // Only a digg also gets a v3 report carrying the comment ids.
        if (event instanceof AppEvents.ArticleCommentDigg) {
            EventParams params = new EventParams(eventParamHelper, CommentSectionFragment.class);
            EventParamUtils.addCommentIds(params, comment);
            EventReporter.reportEvent(event.toV3(params));
        } else if (event instanceof AppEvents.ArticleCommentUndigg) {
        }

        boolean res = batchActionHelper.sendCommentAction(
                action, comment.mId, articleSummary.spipeItem,
                null);
        // Local state changes only when sendCommentAction returns true; an undigg at count 0 keeps
        // the count at 0 instead of going negative.
        if (res) {
            comment.mUserDigg = !comment.mUserDigg;
            if (comment.mUserDigg) {
                ++comment.mDiggCount;
            } else if (comment.mDiggCount > 0) {
                --comment.mDiggCount;
            }
        }
        return res;
    }

    /**
     * Returns early on an empty queue; each holder with a non-null commentItem is recorded with
     * the stay tracker and removed, while holders without an item stay queued for the next bind or
     * scroll.
     */
    private void reportPendingImpressions() {
        if (pendingImpressions.size() == 0)
            return;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        for (CommentAdapter.BaseCommentViewHolder holder : pendingImpressions) {
            CommentItem comment = holder.commentItem;
            if (comment != null) {
                if (commentStayTracker != null) {
                    commentStayTracker.getStayTracker().recordImpression(comment);
                }
                pendingImpressions.remove(holder);
            }
        }
    }

    /**
     * While the adapter is missing the state is parked for onViewCreated. Otherwise the empty view
     * is shown only when both full and displayed lists are empty, and replies are filtered out of
     * the displayed list before submitting.
     */
    @Override
    public void onLoaded(CommentListState state) {
        if (commentAdapter == null) {
            pendingLoadedState = state;
            return;
        }
        // 如果没评论，显示emptyview
        if (state.mFullComments.size() == 0 && state.mDisplayedComments.size() == 0) {
            if (emptyView != null) {
                ViewUtils.setVisibilitySafely(emptyView, View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                ViewUtils.setVisibilitySafely(emptyView, View.GONE);
            }
        }

        // Remove replies from top section
        CommentListState stateReplicate = new CommentListState();
        stateReplicate.copyFrom(state);
        ArrayList<CommentItem> topComments = new ArrayList<>();
        for (CommentItem i : stateReplicate.mDisplayedComments){
            if (i.mReplyId > 0) {
                continue;
            }
            topComments.add(i);
        }
        stateReplicate.mDisplayedComments.clear();
        stateReplicate.mDisplayedComments.addAll(topComments);

        commentAdapter.submitState(stateReplicate);

        // The editor opens on the first load only when there is no comment host or the host
        // reports no more comments.
        if (showKeyboard) {
            showKeyboard = false;
            if (findCommentHost() == null || !findCommentHost().hasMoreComments()) {
                openCommentEditor("comment_cell");
            }
        }

        if (commentStayTracker != null) {
            commentStayTracker.getStayTracker().onListLoaded();
        }

        // The offset comes from the incoming state, not the filtered copy.
        EventBus.getDefault().post(new CommentListChangedEvent(state.mOffset));
    }

    @Override
    public void onLoadError(int error) {
        // Same parking rule as onLoaded: the error code waits in pendingLoadError until the
        // adapter exists, otherwise it updates the footer.
        if (commentAdapter == null) {
            pendingLoadError = error;
            return;
        }
        commentAdapter.updateFooterState(error);
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    /**
     * Checks this fragment, then walks parent fragments to the nearest one that implements the
     * interface, and falls back to the activity; returns null when none match. A parent fragment
     * wins over the activity.
     */
    private CommentDataListener findCommentHost() {
        if (this instanceof CommentDataListener) {
            return (CommentDataListener)this;
        }
        // 深度遍历，直到找到CommentDataListener为止, 找不到就直接返回null了
        Fragment parent = getParentFragment();
        while(parent != null && !(parent instanceof CommentDataListener)) {
            parent = parent.getParentFragment();
        }
        if (parent != null) {
            return (CommentDataListener) parent;
        } else if (CommentDataListener.class.isInstance(getActivity())) {
            return (CommentDataListener)getActivity();
        }
        return null;
    }

    /**
     * Same lookup order as findCommentHost: self, nearest parent fragment, then activity, else
     * null.
     */
    private SourceParamProvider findArticleDetailHost() {
        if (this instanceof SourceParamProvider) {
            return (SourceParamProvider)this;
        }
        // 深度遍历，直到找到SourceParamProvider为止, 找不到就直接返回null了
        Fragment parent = getParentFragment();
        while(parent != null && !(parent instanceof SourceParamProvider)) {
            parent = parent.getParentFragment();
        }
        if (parent != null) {
            return (SourceParamProvider) parent;
        } else if (SourceParamProvider.class.isInstance(getActivity())) {
            return (SourceParamProvider)getActivity();
        }
        return null;
    }

    /**
     * Same lookup order again for the bar params handed to the controller; null is passed through
     * when nothing implements it.
     */
    private com.ss.android.application.app.core.EventReporter findListenerHost() {
        if (this instanceof com.ss.android.application.app.core.EventReporter) {
            return (com.ss.android.application.app.core.EventReporter)this;
        }
        // 深度遍历，直到找到ListenerHost为止, 找不到就直接返回null了
        Fragment parent = getParentFragment();
        while(parent != null && !(parent instanceof com.ss.android.application.app.core.EventReporter)) {
            parent = parent.getParentFragment();
        }
        if (parent != null) {
            return (com.ss.android.application.app.core.EventReporter) parent;
        } else if (com.ss.android.application.app.core.EventReporter.class.isInstance(getActivity())) {
            return (com.ss.android.application.app.core.EventReporter)getActivity();
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the fragment is removed are dropped; otherwise the controller
        // gets first refusal.
        if(!isAdded()){
            return;
        }
        if(commentPresenter != null && commentPresenter.handleMessage(msg)) {
            return;
        }
    }

    @Override
    public void onCommentClicked(CommentItem commentItem) {
        if(!isAdded()){
            return;
        }
        // The comment is put at the top of the loaded list and committed, the host is told about
        // one change, and the list scrolls to position 0 so the new entry is seen.
        dataLoader.createEditor().insertAt(0, commentItem).commit();
        if (commentHost != null) {
            commentHost.onPageLoaded(1);
        }
        layoutManager.scrollToPosition(0);
    }

    @Override
    public void onDataChanged() {
        if(!isAdded()){
            return;
        }
        // A data change is answered by asking the controller to request sign-in.
        if(commentPresenter != null) {
            commentPresenter.requestSignIn();
        }
    }

    @Override
    public SpipeItem getItem() {
        // Gives the posting controller the article the comments belong to.
        return articleSummary.spipeItem;
    }

    ///////////////////////////////////////////////
    //          Actions
    ///////////////////////////////////////////////


    private void reportEventWithParams(AbstractEvent event) {
        // Does nothing without a detail host. Otherwise merges the host's source and scoped stat
        // params, the displayed-article params, the article stat item, and the impression and
        // author ids read from scope 2 before reporting.
        SourceParamProvider host = articleDetailHost;
        if (host == null) return;
        event.combineEvent(host.getSourceParam(), host.getStatParam(true));
        HashMap<String, Object> map = new HashMap<>();
        EventParamsKt.fillDisplayArticleParams(eventParamHelper, map);
        event.combineMap(map);
        event.combineEvent(buildArticleEvent());

        Map<String, Object> params = new HashMap<>();
        params.put("Impr ID", String.valueOf(eventParamHelper.getParamScoped("impr_id", 2)));
        params.put("Author ID", eventParamHelper.getParamScoped("media_id", 2));
        event.combineMap(params);
        EventReporter.reportEvent(event);
    }

    private AppLogEvent buildArticleEvent() {
        // Builds the article's stat item; used for every event report and for the report-dialog
        // source.
        return Article.createStatItem(articleSummary.spipeItem);
    }

    public void openCommentEditor(String position) {
        // The write event is reported in both formats before the enable check, so it is logged
        // even when comments are disabled and only a toast follows.
        EventParams eventParams = new EventParams(eventParamHelper, getClass());
        eventParams.putString("comment_write_position", position);
        eventParams.putString("comment_view_position", "comment_area");
        AppEvents.ArticleWriteComment writeComment = new AppEvents.ArticleWriteComment(eventParams);
        writeComment.mLevel = 0;
        reportEventWithParams(writeComment);
        EventReporter.reportEvent(writeComment.toV3(eventParams));

        if (articleSummary.enableComment) {
            // Starts the editor with empty text, tagged with the given position.
            commentPresenter.postComment("", position);
        } else {
            ToastUtil.show(R.string.buzz_comment_not_allowed, 0);
        }
    }

    /**
     * Calling this also asks the controller to hide its dialog; the result is what
     * hideCommentDialog returns.
     */
    public boolean isCommentEditing() {
        return commentPresenter.hideCommentDialog();
    }

    public boolean isCommentVisible() {
        return commentPresenter.isCommentShowing();
    }

    @Override
    public long getGroupId() {
        return 0;
    }

    private void deleteComment(final CommentItem item) {
        if (item == null) return;

        // The local removal runs first; a change count of 0, for instance an id not in the list,
        // skips both the server delete and the host notice.
        int changeCount = dataLoader.createEditor()
                .deleteById(item.mId)
                .commit()
                .getChangeCount();
        if (changeCount == 0) return;

        CommentDeleteHelper.getInstance().deleteComment(item.mId);

        if (commentHost != null) {
            commentHost.onPageLoaded(changeCount);
        }
    }

    /**
     * Updates and deletes go through one editor and a single commit, so the host gets one notice
     * with the total change count, e.g. 3 if the commit reports 3, and none when it reports 0.
     */
    public void updateCommentCount(ArrayList<CommentItem> comments, List<Long> deletedComments) {
        CommentDataLoader.CommentEditor editor = dataLoader.createEditor();
        if (comments != null && !comments.isEmpty()) {
            for (CommentItem comment : comments) {
                editor.applyUpdate(comment);
            }
        }

        if (deletedComments != null) {
            for (long id : deletedComments) {
                editor.deleteById(id);
            }
        }

        int changeCount = editor.commit().getChangeCount();

        if (changeCount == 0) return;

        if (commentHost != null) {
            commentHost.onPageLoaded(changeCount);
        }
    }


    /**
     * Handles a result only for request code 255 with RESULT_OK and non-null data. Deleted
     * comments become ids with null entries skipped; e.g. no updates and deleted [id 9, null]
     * gives ids [9], applies it and returns true. In every other case it returns false.
     */
    public static class CommentResultHandler {
        public static boolean handleResult(int requestCode, int resultCode, Intent data,
                CommentSectionFragment inst) {
            if (255 != requestCode) {
                return false;
            }
            if (Activity.RESULT_OK == resultCode && data != null) {
                ArrayList<CommentItem> comments = data.getParcelableArrayListExtra("ext_comments");
                ArrayList<CommentItem> deletedComments = data.getParcelableArrayListExtra(
                        "ext_comments_deleted");

                List<Long> commentId = new ArrayList<>();
                if (deletedComments != null) {
                    for (CommentItem deletedComment: deletedComments) {
                        if (deletedComment != null) {
                            commentId.add(deletedComment.mId);
                        }
                    }
                }

                if ((comments != null && !comments.isEmpty()) || !commentId.isEmpty()) {
                    inst.updateCommentCount(comments, commentId);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only valid after onViewCreated, since layoutManager is set there; LinearLayoutManager
     * returns RecyclerView.NO_POSITION when no item is visible.
     */
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getFirstCompletelyVisiblePosition() {
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    /**
     * begin: 统计评论区停留时长
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentEvent commentEvent) {
        // Requires the adapter to exist; after applying the event it broadcasts the offset of the
        // adapter's own list.
        commentAdapter.handleCommentEvent(commentEvent);
        EventBus.getDefault().post(new CommentListChangedEvent(
                commentAdapter.commentList.mOffset));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleCommentAreaStay(CommentIdBox commentIdHolder) {
        // Passes restored comment ids to the stay tracker; the check covers a fragment whose
        // onCreate bailed out.
        if (commentStayTracker != null)
            commentStayTracker.onStayRestored(commentIdHolder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetArticleCommentAreaStay(CommentIdHolder commentIdHolder) {
        // Any CommentIdHolder event makes the stay tracker run onPageStop.
        if (commentStayTracker != null)
            commentStayTracker.onPageStop();
    }

    public void onBackPressed() {
        // The check covers a fragment whose onCreate rejected its arguments, where no tracker was
        // built.
        if(commentStayTracker != null) {
            commentStayTracker.onEnterCommentArea();
        }
    }

    /**
     * end: 统计评论区停留时长
     */

    protected void onAfterViewCreated() {}

    @Override
    public void onCommentsChange(CommentLists commentLists) {
        // Converts the host's changes into the same Intent shape an activity result uses, with
        // commentList as updated comments and replyList as deleted ones, then runs it through
        // handleResult with code 255 and RESULT_OK.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("ext_comments", commentLists.commentList);
        intent.putParcelableArrayListExtra("ext_comments_deleted", commentLists.replyList);
        CommentResultHandler.handleResult(255,
                Activity.RESULT_OK,
                intent,
                CommentSectionFragment.this);
    }

    private void reportImpressions() {
        // While a comment detail fragment is in the fragment manager, impressions are neither
        // paused nor sent. Otherwise the tracker is paused before its collected impressions are
        // reported; onResume resumes it.
        if (CommentDetailNavigator.hasDetailFragment(getFragmentManager()))
            return;
        if (impressionTracker != null) {
            impressionTracker.pauseImpressions();
            ImpressionReporter.INSTANCE.reportImpressions(BVApplication.getInstance(), impressionTracker.getImpressions(), eventParamHelper);
        }
    }

    @Override
    public void onDetach() {
        // Closes any open comment dialog when the fragment leaves its activity.
        super.onDetach();
        if (commentPresenter != null)
            commentPresenter.hideCommentDialog();
    }
}

/*
 * Shows one comment with its replies in a scrolling list and lets the user like, reply to, delete,
 * copy or report them. onCreate reads the arguments in one of two modes and then requests the
 * first page of replies on a background thread. Each response reaches onNext and applyResponse on
 * the main thread, which fold it into the shared comment object and merge it into the adapter. The
 * adapter flattens the main comment, an optional hot-reply section and an optional reply section
 * into rows, and asks for the next page as the user nears the end. Likes and deletions change
 * items in place and are collected in a change list that onPause hands to the caller's listener,
 * while start and stop report show and stay events.
 */
package com.ss.android.application.article.comment.commentdetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.BVApplication;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.comment.ActionItem;
import com.ss.android.application.article.comment.CommentActions;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentItemListener;
import com.ss.android.application.article.comment.CommentIdHolder;
import com.ss.android.application.article.comment.CommentLists;
import com.ss.android.application.article.comment.CommentRootView;
import com.ss.android.application.article.comment.CommentStayTracker;
import com.ss.android.application.article.comment.CommentsChangeListener;
import com.ss.android.application.article.comment.action.CommentDeleteHelper;
import com.ss.android.application.article.comment.action.CommentPostController;
import com.ss.android.application.article.comment.likelist.LikeListFragment;
import com.ss.android.application.article.comment.widget.ActionDialog;
import com.ss.android.application.article.comment.widget.CommentContentTextView;
import com.ss.android.application.article.report.CommentReportManager;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.detail.BackPressListener;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.application.article.detail.StartParamCache;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.application.article.detail.event.IdValue;
import com.ss.android.application.article.detail.widget.CommentToolBar;
import com.ss.android.application.article.view.ThrottledClickListener;
import com.ss.android.buzz.event.EventParamsKt;
import com.ss.android.coremodel.ItemType;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.impression.ArticleImpressionRecorder;
import com.ss.android.uilib.base.page.AbsFragment;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.statistic.event.CombinedEvent;
import com.ss.android.framework.statistic.event.EventSender;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.iconfont.IconDrawableBuilder;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.AutoCollapseTextView;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.StatusBarUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.kit.string.StringUtils;
import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionReporter;
import com.bytedance.article.common.impression.ImpressionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Serves as its own callback for many collaborators: the root view's drag, the reply controller's
 * item provider and listener, the back-press host, the message handler and the reply-loading
 * Observer. Each of these callbacks can arrive while the fragment is detached, so most of them
 * check isAdded first.
 */
public class CommentDetailFragment extends AbsFragment implements EventReporter, CommentRootView.DragListener,
        CommentPostController.CommentItemProvider, CommentItemListener, BackPressListener, SourceParamProvider,
        MessageHandler2.MessageCallback, Observer<CommentDetailResponse> {
    /**
     * Goes false when parseArguments rejects the arguments, and onCreate then finishes the
     * activity. The later lifecycle methods return early on false, because the list, controllers
     * and trackers are never built in that case.
     */
    private boolean isValid = true;
    /**
     * Holds "detail" or "notification" once parsing succeeds, and is sent as the "from" query
     * parameter of every reply request.
     */
    private String fromWhere;
    /**
     * Set only from the notification arguments, and merged as JSON into the show event in onStart.
     */
    private String sourceLogExtra;
    /**
     * Sends its messages back to handleMessage through the MessageCallback interface.
     */
    private final MessageHandler2 lifecycleHelper2 = new MessageHandler2(this);

    /**
     * Sends the "digg" or "undigg" action for a comment after toggleDigg has changed it locally.
     */
    private ItemActionManager batchActionManager;

    /**
     * Handles the reply input dialog. It is created with this fragment as both item provider and
     * listener, so a posted reply comes back through onCommentClicked.
     */
    private CommentPostController replyController;
    /**
     * Kept so handleBackPress can ask the root view to play its drag-dismiss animation.
     */
    private CommentRootView rootView;

    // 2 selects the 440 comment layouts
    private int displayType = 0;

    /**
     * A single adapter instance that survives view recreation. Its placeholder data makes the list
     * show nothing until the first response is merged.
     */
    private final CommentDetailFragment.CommentAdapter adapter = new CommentDetailFragment.CommentAdapter();
    private RecyclerView recyclerView;
    private TextView titleText;
    private LinearLayoutManager layoutManager;
    private View.OnClickListener clickListener = new CommentClickListener();

    /**
     * Ranking JSON from the caller. It is merged into events when buildCommentParam is called with
     * includeRank set, and when sendEvent is called with includeLogExtra set.
     */
    private String logExtra;

    /**
     * The fragment's own copy of the main comment. applyResponse updates it in place and then
     * installs this same object as the adapter's main comment, so identity checks against it hold
     * in the adapter.
     */
    private CommentItem comment;
    /**
     * Reply objects passed in by the caller. applyResponse copies their like and bury state onto
     * matching server replies and removes each matched entry, so an entry is applied at most once.
     */
    private ArrayList<CommentItem> replies;
    private Intent intent = new Intent();

    /**
     * Set in onStart. While it is 0 the stay event reports -1 as its duration.
     */
    private long startTime;

    /**
     * Comes from the arguments. With keyboardShown it makes the reply input open once, right after
     * the first response has been applied.
     */
    private boolean showKeyboard;
    private boolean keyboardShown;

    /**
     * Tracks how long the user stays in the comment area. It is built in onViewCreated and
     * finished on back press or drag dismissal.
     */
    private CommentStayTracker commentPresenter;

    /**
     * Fallback article class used in report parameters when currentItem is not an Article, as
     * happens in notification mode.
     */
    private String articleClass;
    private String articleSubClass;
    /**
     * The toolbar's placeholder text. It is taken from the display settings, or from a string
     * resource when that value is empty.
     */
    private String replyHint;

    /**
     * Records which comment rows were seen. Recording pauses in onPause, where the collected list
     * is reported, and resumes in onResume.
     */
    private ArticleImpressionRecorder impressionHelper;
    /**
     * Groups the impressions under the comment's group id and attaches the group, item and
     * aggregation ids as extra JSON.
     */
    private ImpressionGroup impressionCallback;

    /**
     * Packs everything into the arguments bundle without setting "ext_from_where", so
     * parseArguments uses its "detail" default. The change listener is assigned straight to the
     * instance and is not part of the arguments. The stay tracker writes its state into the same
     * bundle, and onViewCreated restores it from there.
     */
    public static CommentDetailFragment newInstance(CommentItem item,
                                                    ArrayList<CommentItem> replies, boolean showKeyboard,
                                                    String paramsJson, SpipeItem spipeItem,
                                                    String logExtra, int displayType, EventParams categoryParams,
                                                    CommentStayTracker presenter, CommentsChangeListener commentsChangeListener) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.commentsChangeListener = commentsChangeListener;
        Bundle args = new Bundle();
        args.putParcelable("ext_comment_item", item);
        args.putParcelableArrayList("ext_comment_replies", replies);
        args.putString("ext_source_param", paramsJson);
        args.putParcelable("ext_curr_item", spipeItem);
        if (spipeItem instanceof Article) {
            Article article = (Article) spipeItem;
            args.putString("ext_article_class", article.mArticleClass);
            args.putString("ext_article_sub_class", article.mArticleSubClass);
        }
        args.putString("log_extra", logExtra);
        args.putBoolean("show_keyboard", showKeyboard);
        args.putInt("ext_display_type", displayType);
        putStatisticParams(categoryParams, args);
        if (presenter != null) {
            presenter.saveStayState(args);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies view_tab, category_name and enter_from from the caller's event params into the bundle
     * as strings via toString. A key is skipped when its value is null, and nothing is copied when
     * categoryParams is null.
     */
    public static void putStatisticParams(EventParams categoryParams, Bundle options) {
        if (options == null) {
            options = new Bundle();
        }
        if (categoryParams != null) {
            Object viewTab = categoryParams.getParamScoped("view_tab", 2);
            if (viewTab != null) {
                options.putString("view_tab", viewTab.toString());
            }
            Object curCategory = categoryParams.getParamScoped("category_name", 2);
            if (curCategory != null) {
                options.putString("category_name", curCategory.toString());
            }
            Object enterFrom = categoryParams.getParamScoped("enter_from", 2);
            if (enterFrom != null) {
                options.putString("enter_from", enterFrom.toString());
            }
        }
    }

    /**
     * The reverse of putStatisticParams: it puts the three statistic strings back into this
     * fragment's event params and skips any that are missing or empty.
     */
    private void applyStatisticArgs(Bundle args) {
        if (args == null) {
            return;
        }
        String viewTab = args.getString("view_tab");
        if (!TextUtils.isEmpty(viewTab)) {
            eventParamHelper.putString("view_tab", viewTab);
        }
        String enterFrom = args.getString("enter_from");
        if (!TextUtils.isEmpty(enterFrom)) {
            eventParamHelper.putString("enter_from", enterFrom);
        }
        String category = args.getString("category_name");
        if (!TextUtils.isEmpty(category)) {
            eventParamHelper.putString("category_name", category);
        }
    }

    /**
     * Order matters here: parseArguments must run first, because the event params, the reply
     * controller and the first request all read comment and currentItem. The first page is
     * requested before any view exists, and applyResponse's isAdded check guards its delivery.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes the host and marks the fragment invalid, so onCreateView returns no view and
        // every later lifecycle method exits early.
        if (!parseArguments()) {
            isValid = false;
            getActivity().finish();
            return;
        }

        EventParamUtils.addItemIdInfo(eventParamHelper, currentItem);
        EventParamUtils.addCommentIds(eventParamHelper, comment);
        eventParamHelper.putString("comment_view_position", "comment_detail");
        appSettings = AppData.getInstance();
        userManager = DisplaySettings.getInstance();
        batchActionManager = new ItemActionManager(getContext(), appSettings);
        // Requires the host activity to be an AbsActivity, otherwise the cast throws.
        this.replyController = new CommentPostController((AbsActivity) getActivity(), eventParamHelper, this, this);
        replyController.setBarParams(this);

        replyHint = userManager.commentReplyTip.getValue();
        if (StringUtils.isEmpty(replyHint)) {
            replyHint = getActivity().getString(R.string.add_a_reply);
        }

        impressionHelper = new ArticleImpressionRecorder();
        // Builds an anonymous group whose name and extras are read from comment each time they are
        // called, so they reflect later updates made by applyResponse.
        impressionCallback = new ImpressionGroup() {
            @Override
            public String getName() {
                return String.valueOf(comment.mGroupId);
            }

            @Override
            public JSONObject getExtra() {
                JSONObject json = new JSONObject();
                try {
                    // If any put fails, the extra becomes null rather than a partly filled object.
                    json.put("group_id", comment.mGroupId);
                    json.put("item_id", comment.mItemId);
                    json.put("aggr_type", comment.mAggrType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    json = null;
                }
                return json;
            }

            @Override
            public int getId() {
                return 2;
            }
        };
        // Requests replies from offset 0, 50 at a time. Later pages are requested from
        // onBindViewHolder.
        fetchFirstPage();
    }

    /**
     * Requests the first page: offset 0, count 50.
     */
    private void fetchFirstPage() {
        loadReplies(0, 50);
    }

    /**
     * Builds the detail-show event from the base and comment-detail params. The comment id and the
     * crawled flag fall back to 0 when no comment is set.
     */
    private void sendCommentShowEvent(Context context) {
        StatEventParams.EnterCommentDetailEvent detailShow = new StatEventParams.EnterCommentDetailEvent(eventParamHelper);
        Map<String, Object> eventMap = EventParamUtils.buildBaseParams(eventParamHelper, null);
        eventMap = EventParamUtils.commentDetailParams(eventParamHelper, eventMap);
        detailShow.combineMapV3(eventMap);
        detailShow.mByCommentId = comment == null ? 0 : comment.mId;
        detailShow.isCrawled = comment == null ? 0 : comment.isCrawled;
        EventSender.reportEvent(detailShow);
    }

    /**
     * Reports how long the page was visible, measured from onStart. For example, a start at 1000
     * ms and a stop at 4500 ms give 3500. If onStart never ran the duration is -1, and a clock
     * that has moved backwards gives 0 through Math.max.
     */
    private void sendStayEvent() {
        StatEventParams.CommentDetailExitEvent stayEvent = new StatEventParams.CommentDetailExitEvent(eventParamHelper);
        Map<String, Object> eventMap = EventParamUtils.buildBaseParams(eventParamHelper, null);
        eventMap = EventParamUtils.commentDetailParams(eventParamHelper, eventMap);
        stayEvent.combineMapV3(eventMap);
        stayEvent.mByCommentId = comment == null ? 0 : comment.mId;
        stayEvent.mDuration = startTime == 0 ? -1 : Math.max(0, System.currentTimeMillis() - startTime);
        EventSender.reportEvent(stayEvent);
    }

    /**
     * Returns false for missing arguments or an unknown mode, and otherwise returns whether the
     * mode's required ids were present. The shared fields after the switch are read even when the
     * mode's check failed.
     */
    private boolean parseArguments() {
        boolean valid = true;
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        applyStatisticArgs(args);
        fromWhere = args.getString("ext_from_where", "detail");
        switch (fromWhere) {
            // Detail mode copies the parcelled comment through the copy constructor, so later
            // edits do not touch the caller's object. It counts as valid only when the comment has
            // a nonzero id and a current item was passed.
            case "detail": {
                String paramsJson;
                CommentItem commentArg = (CommentItem) args.getParcelable("ext_comment_item");
                comment = new CommentItem(commentArg);
                replies = args.getParcelableArrayList("ext_comment_replies");
                paramsJson = args.getString("ext_source_param");
                // The source parameters arrive as JSON and are parsed with Gson. An empty or
                // missing string leaves sourceParam null.
                sourceParam = !TextUtils.isEmpty(paramsJson) ? GsonHolder.getGson().fromJson(paramsJson, AppEvents.SourceParamsBridge.class) : null;
                currentItem = (SpipeItem) args.getParcelable("ext_curr_item");
                logExtra = args.getString("log_extra");
                articleClass = args.getString("ext_article_class");
                articleSubClass = args.getString("ext_article_sub_class");
                eventParamHelper.putString("log_extra_v1", logExtra);
                valid = comment.mId != 0 && currentItem != null;
                break;
            }
            // Notification mode rebuilds a bare comment from three ids, checked in the order
            // group, item, comment. The first zero id fails the check and the remaining ids are
            // not read.
            case "notification": {
                comment = new CommentItem();
                comment.mGroupId = args.getLong("ext_group_id");
                valid = comment.mGroupId != 0;
                if (valid) {
                    comment.mItemId = args.getLong("ext_item_id");
                    valid = comment.mItemId != 0;
                }
                if (valid) {
                    comment.mId = args.getLong("ext_comment_id");
                    valid = comment.mId != 0;
                }
                // Read whether or not the ids were valid. It only matters once onStart runs, which
                // requires valid arguments.
                sourceLogExtra = args.getString("log_extra");
                String paramsJson;
                if (valid) {
                    paramsJson = args.getString("ext_source_param");
                    sourceParam = !TextUtils.isEmpty(paramsJson) ? GsonHolder.getGson().fromJson(paramsJson, AppEvents.SourceParamsBridge.class) : null;
                    // Notification mode has no parcelled item, so an ARTICLE-typed item is built
                    // from the comment's group and item ids.
                    currentItem = new SpipeItem(ItemType.ARTICLE, comment.mGroupId, comment.mItemId, 0);
                    eventParamHelper.putLong("group_id", comment.mGroupId);
                    eventParamHelper.putLong("item_id", comment.mItemId);
                }
                break;
            }
            default:
                return false;
        }
        showKeyboard = args.getBoolean("show_keyboard");
        // When the argument is absent, the default is 2 if the 440 comment style is enabled and 0
        // otherwise. newInstance always writes this key, so the default only applies to arguments
        // built elsewhere.
        displayType = args.getInt("ext_display_type",
                AppData.getInstance().isUse440CommentStyle() ? 2 : 0);
        eventParamHelper.putString("comment_view_position", "comment_detail");

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is created for invalid arguments, and onViewCreated returns early for the same
        // reason.
        if (!isValid) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_comment_detail_old, container, false);
    }

    /**
     * Connects the list, toolbar, close button and root view. The stay tracker is built here
     * because it needs the item chosen during parsing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (!isValid) {
            return;
        }

        recyclerView = view.findViewById(R.id.comment_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        CommentToolBar toolBar = view.findViewById(R.id.comment_detail_tool_bar);
        toolBar.setCommentTipText(replyHint);
        toolBar.setOnClickListener(clickListener);
        view.findViewById(R.id.btn_close).setOnClickListener(clickListener);
        titleText = view.findViewById(R.id.title_text);
        // Shows the passed-in reply count until the first response replaces it through
        // applyResponse.
        updateReplyCountText(comment == null ? 0 : comment.mCommentCount);

        CommentRootView root = view.findViewById(R.id.root);
        // A tap on the root while the reply dialog is open closes the dialog and consumes the tap.
        root.setInterceptClickListener(new CommentRootView.InterceptClickListener() {
            @Override
            public boolean onClick(View v) {
                return replyController != null && replyController.hideCommentDialog();
            }
        });
        root.setOnDragListener(CommentDetailFragment.this);
        // Restores any stay state that newInstance saved into the same arguments bundle.
        commentPresenter = new CommentStayTracker(this, getItem(), this, logExtra, (byte) 10);
        commentPresenter.restoreStay(getArguments());
        rootView = root;

        // The dedicated activity draws under the status bar, so top padding equal to the status
        // bar height keeps the content below it.
        if (getActivity() instanceof CommentDetailActivity) {
            rootView.setPadding(0, StatusBarUtils.getStatusBarHeight((Context) getActivity()), 0, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isValid) {
            return;
        }
        // Marks the start time for the stay event sent from onStop.
        startTime = System.currentTimeMillis();
        sendCommentShowEvent(getContext());
        AppEvents.CommentEventBase viewEvent = new AppEvents.ArticleCommentDetailShow(eventParamHelper);
        // Combines the source, comment and view parameters into the show event, then merges in the
        // notification log extra.
        viewEvent.combineEvent(getSourceParam(), buildCommentParam(false), getStatParam(true));
        viewEvent.combineJsonObject(sourceLogExtra);
        EventSender.reportEvent(viewEvent);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume and before the validity check. When arguments were invalid,
        // commentPresenter was never built, so nothing is posted in that case.
        if (commentPresenter != null && commentPresenter.getStayTracker() != null
                && commentPresenter.getStayTracker().getStayDuration() <= 0) {
            EventBus.getDefault().post(new IdValue(1));
        }
        super.onResume();
        if (!isValid) {
            return;
        }
        if (impressionHelper != null) {
            impressionHelper.resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isValid) {
            return;
        }
        // Hands the accumulated liked, edited and removed comments to the caller's listener and
        // closes any open reply dialog. Nothing happens here when neither list has entries.
        if (!changes.commentList.isEmpty() || !changes.replyList.isEmpty()) {
            if (commentsChangeListener != null) {
                commentsChangeListener.onCommentsChange(changes);
            }

            if (replyController != null) {
                replyController.hideCommentDialog();
            }
        }

        if (impressionHelper != null) {
            impressionHelper.pauseImpressions();
            // Reports the impressions collected since the last resume, tagged with this fragment's
            // event params.
            ImpressionReporter.INSTANCE.reportImpressions(BVApplication.getInstance(), impressionHelper.getImpressionList(), eventParamHelper);
        }
        // Posts the time elapsed since onStart on the event bus.
        EventBus.getDefault().post(new IdValue(System.currentTimeMillis() - startTime));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isValid) {
            return;
        }
        // Sends the stay event here, so each start and stop pair produces one show event and one
        // stay event.
        sendStayEvent();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the reply dialog so it does not outlive its host.
        if (replyController != null) {
            replyController.hideCommentDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected boolean handleBackTask() {
        return false;
    }

    /**
     * Collects changed comments (through addComment) and removed ones (through addReply). onPause
     * passes the whole object to the listener.
     */
    private CommentLists changes = new CommentLists();

    private CommentsChangeListener commentsChangeListener = null;

    /**
     * Records a deleted comment in the change list's reply list.
     */
    private void removeComment(CommentItem item) {
        changes.addReply(item);
    }

    /**
     * Records a comment whose count or like state changed.
     */
    private void recordChange(CommentItem item) {
        changes.addComment(item);
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignores messages that arrive after the view is gone or the fragment is detached.
        if (getView() == null || !this.isAdded()) {
            return;
        }

        if (replyController != null) {
            // The reply controller gets first claim on each message. Only messages it does not
            // consume reach the report result codes below.
            if (replyController.handleMessage(msg)) {
                return;
            }
        }

        // results of a submitted report
        switch (msg.what) {
            case 10001:
                ToastUtil.show(IconDrawableBuilder.create(getContext(), R.style.FontIcon_CommentPostOkay), R.string.toast_report_ok, Toast.LENGTH_SHORT);
                break;
            case 10002:
                ToastUtil.show(IconDrawableBuilder.create(getContext(), R.style.FontIcon_CommentPostFail), R.string.toast_report_fail, Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the host activity's source parameters when the host provides a non-null value, and
     * otherwise falls back to the ones parsed from the arguments.
     */
    @Override
    public AppLogEvent getSourceParam() {
        SourceParamProvider detailHost = getDetailHost();
        if (detailHost != null) {
            AppLogEvent param = detailHost.getSourceParam();
            if (param != null) {
                return param;
            }
        }

        return sourceParam;
    }

    /**
     * With v3 set, builds view parameters named "Comment Detail" that carry view_tab when it is
     * present. Otherwise it builds source parameters with the same name. Both include the comment
     * ids and the ranking log extra, with the prefix flag matching v3.
     */
    @Override
    public AppLogEvent getStatParam(boolean v3) {
        if (v3) {
            AppEvents.ViewParamsBridge view = new AppEvents.ViewParamsBridge();
            view.mView = "Comment Detail";
            String viewTab = eventParamHelper.getParamScoped(String.class, "view_tab", 2);
            if (!TextUtils.isEmpty(viewTab)) {
                view.mViewTab = viewTab;
            }
            view.mergeArticleParamsToViewWithPrefix(buildCommentParam(true), true);
            return view;
        } else {
            AppEvents.SourceParamsBridge source = new AppEvents.SourceParamsBridge();
            source.mSource = "Comment Detail";
            source.mergeArticleParamsToViewWithPrefix(buildCommentParam(true), false);
            return source;
        }
    }

    /**
     * Returns null before any comment exists. Otherwise it returns the group and item ids as
     * strings plus the aggregation type, with logExtra merged in when includeRank is true.
     */
    private AppLogEvent buildCommentParam(boolean includeRank) {
        if (comment == null) {
            return null;
        }
        AppEvents.AggrItemEvent item = new AppEvents.AggrItemEvent();
        item.mGroupId = String.valueOf(comment.mGroupId);
        item.mItemId = String.valueOf(comment.mItemId);
        item.mAggrType = comment.mAggrType;
        if (includeRank) {
            item.combineJsonObject(logExtra);
        }
        return item;
    }

    /**
     * Completion of a reply page needs no action, because each page is applied in onNext.
     */
    @Override
    public void onCompleted() {
    }

    /**
     * Handles the toolbar, the close button and the like-avatar strip. A click is ignored when the
     * throttling base class passes invoked as true, or when the fragment is detached.
     */
    private class CommentClickListener extends ThrottledClickListener {
        @Override
        public void onClick(View v, boolean invoked) {
            if (invoked || !isAdded()) {
                return;
            }
            int id = v.getId();
            switch (id) {
                case R.id.comment_detail_tool_bar:
                    // Tapping the toolbar opens the reply input addressed to the main comment.
                    reportCommentWrite(comment, "comment_cell");
                    break;
                case R.id.btn_close:
                    if (isAdded()) {
                        handleBackPress();
                    }
                    break;
                case R.id.like_avatar_container:
                    openLikeListIfAny();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Flattens the data into rows: main comment, then a hot-reply title and the hot replies if
     * any, then a reply title and the replies if any. For example, 2 hot replies and 3 replies
     * give rows 0 main, 1 title, 2-3 hot, 4 title and 5-7 replies, which is 8 rows.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts as an empty response whose comment id is 0, so getItemCount returns 0 until a
         * real response is merged.
         */
        private CommentDetailResponse data;
        /**
         * Created lazily on the first bind: eight 6dp radii used to round the article thumbnail.
         */
        private float[] cornerRadii;
        /**
         * The reply cursor of the last page requested. It stops repeated binds near the end from
         * requesting the same page more than once.
         */
        private int loadedEnd;

        public CommentAdapter() {
            data = new CommentDetailResponse(
                    new CommentItem(), null, null, null,
                    new ArrayList<CommentDetailResponse.DiggUser>(), new ArrayList<CommentItem>(), new ArrayList<CommentItem>(),
                    false, 0);
        }

        /**
         * Merges the new page into the existing data rather than replacing it, then refreshes
         * every row.
         */
        void setData(CommentDetailResponse data) {
            this.data.merge(data);
            CommentDetailFragment.this.adapter.notifyDataSetChanged();
        }

        /**
         * Returns null for title rows and for positions past the end. For example, with 2 hot
         * replies, position 3 gives index 2, which is reduced to 1 and returns hotReplies[1].
         * Position 5 gives 4, then 3, then 1 after skipping the hot list, and finally replies[0]
         * once the second title is skipped.
         */
        private CommentItem getItemAt(int position) {
            if (position == 0) {
                return data.getComment();
            }
            int currIndex = position - 1;
            if (data.hotReplies.size() > 0) {
                if (currIndex == 0) {
                    return null;
                }
                currIndex--;
                if (currIndex < data.hotReplies.size()) {
                    return data.hotReplies.get(currIndex);
                } else {
                    currIndex = currIndex - data.hotReplies.size();
                }
            }
            if (data.replies.size() > 0) {
                if (currIndex == 0) {
                    return null;
                }
                currIndex--;
                if (currIndex < data.replies.size()) {
                    return data.replies.get(currIndex);
                } else {
                    return null;
                }
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // Shows nothing while detached, or while the main comment is still the placeholder
            // with id 0.
            if (!isAdded()) {
                return 0;
            }
            if (data.getComment().mId == 0) {
                return 0;
            }
            int count = 1;
            if (data.hotReplies.size() > 0) {
                count += data.hotReplies.size() + 1;
            }
            if (data.replies.size() > 0) {
                count += data.replies.size() + 1;
            }
            return count;
        }

        /**
         * Only position 0 and the two title rows get their own types. Every other row, hot replies
         * included, is TYPE_REPLY. For example, with 2 hot replies, position 4 becomes 3 and then
         * 3-2-1=0, which is the reply title.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_MAIN_COMMENT;
            }
            position = position - 1;
            if (data.hotReplies.size() > 0) {
                if (position == 0) {
                    return TYPE_HOT_REPLIES_TITLE;
                }
                position = position - data.hotReplies.size() - 1;
            }
            if (data.replies.size() > 0) {
                if (position == 0) {
                    return TYPE_REPLIES_TITLE;
                }
            }
            return TYPE_REPLY;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (!isAdded()) {
                return null;
            }
            switch (viewType) {
                case TYPE_MAIN_COMMENT:
                case TYPE_REPLY:
                    View view;
                    // Both the main comment and replies use the same item layout, chosen by
                    // displayType. Only the top margin differs between them.
                    if (CommentDetailFragment.this.displayType == 2) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.comment_item_440, parent, false);
                    } else {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.comment_item_venus, parent, false);
                    }
                    CommentViewHolder holder = new CommentViewHolder(view);
                    holder.setTopMargin(viewType);
                    return holder;
                case TYPE_HOT_REPLIES_TITLE:
                case TYPE_REPLIES_TITLE:
                    // Title rows also pick their layout from displayType.
                    if (CommentDetailFragment.this.displayType == 2) {
                        return new SectionTitleViewHolder(parent, R.layout.comment_detail_section_title_440);
                    } else {
                        return new SectionTitleViewHolder(parent, R.layout.comment_detail_section_title);
                    }
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!isAdded()) {
                return;
            }
            // Converts 6dp to pixels once, using the display metrics available at the first bind.
            if (cornerRadii == null) {
                float radius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            }
            // load the next page when ten items remain below this one
            if (data.isReplyHasMore() && (loadedEnd != data.getReplyCursor()) && (getItemCount()
                    - position - 1 == 10)) {
                // Records the cursor before requesting the page. For example, with 60 rows,
                // binding position 49 leaves 60-49-1=10 rows below and triggers one request from
                // the current cursor.
                loadedEnd = data.getReplyCursor();
                loadReplies(data.getReplyCursor(), 50);
            }
            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_MAIN_COMMENT:
                case TYPE_REPLY:
                    final Context context = getContext();
                    final SocialAccountManager accountManager = SocialAccountManager.getInstance();
                    final CommentViewHolder targetHolder = (CommentViewHolder) holder;
                    final CommentItem item = getItemAt(position);
                    targetHolder.commentItem = item;
                    // A missing item hides the row instead of failing. The stay tracker is still
                    // told that the comment area was entered.
                    if (item == null) {
                        holder.itemView.setVisibility(View.GONE);
                        commentPresenter.onEnterCommentArea();
                        break;
                    } else {
                        holder.itemView.setVisibility(View.VISIBLE);
                    }

                    // Binds the row's impression to the shared group so it is counted while the
                    // row is visible.
                    impressionHelper.bindImpression(impressionCallback, item.getImpressionItem("comment_detail", eventParamHelper), targetHolder.impressionView);
                    VectorDrawableCompat placeholder = VectorDrawableCompat.create(getResources(), R.drawable.vector_pic_face, null);
                    GlideImageLoader2.load(context, item.mAvatar, targetHolder.avatarView, placeholder);

                    // A name with an author tag is drawn as styled text, and a plain name is set
                    // directly.
                    if (TextUtils.isEmpty(item.mAuthorTag)) {
                        targetHolder.userNameView.setText(item.mUserName);
                    } else {
                        bindAuthorTag(targetHolder, item);
                    }

                    ShiningViewUtils.bindAuthJson(targetHolder.shiningView, item.mCommentAuthorVeriry);
                    targetHolder.contentView.setText(item.mContent);
                    // The holder is stored as the tag so the shared itemClickListener and the
                    // long-click handler can find the comment bound to this row.
                    targetHolder.itemView.setTag(targetHolder);
                    targetHolder.itemView.setOnClickListener(itemClickListener);
                    // A long press opens the copy, delete or report menu for the comment bound to
                    // this row.
                    targetHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!isAdded()) {
                                return false;
                            }
                            CommentViewHolder holder = (CommentViewHolder) v.getTag();
                            return showCommentMenu(holder.commentItem);
                        }
                    });

                    String time = new TimeFormatter(context).formatTimeAgo(context, item.mPublishTime);
                    boolean hasTime = false;
                    // The time row is shown only for a positive publish time that formats to a
                    // non-empty string.
                    if (item.mPublishTime > 0 && !StringUtils.isEmpty(time)) {
                        targetHolder.timeView.setText(time);
                        hasTime = true;
                    } else {
                        targetHolder.timeView.setText("");
                    }

                    boolean hasComment = false;
                    // Only replies get a clickable reply link. On the main comment the tag and
                    // listener are cleared, because holders are reused across view types.
                    if (viewType == TYPE_REPLY) {
                        targetHolder.commentCountView.setTag(targetHolder);
                        targetHolder.commentCountView.setOnClickListener(itemClickListener);
                        hasComment = true;
                    } else {
                        targetHolder.commentCountView.setTag(null);
                        targetHolder.commentCountView.setOnClickListener(null);
                    }

                    boolean hasDelete = false;
                    // Delete is wired only for the current user's own comments, and the report
                    // action is hidden whenever delete is shown.
                    if (CommentItem.isCurrentUserComment(item)) {
                        targetHolder.deleteView.setTag(targetHolder);
                        targetHolder.deleteView.setOnClickListener(itemClickListener);
                        hasDelete = true;
                    } else {
                        targetHolder.deleteView.setTag(null);
                        targetHolder.deleteView.setOnClickListener(null);
                    }

                    targetHolder.reportView.setTag(targetHolder);
                    targetHolder.reportView.setOnClickListener(itemClickListener);
                    targetHolder.setReportVisible(!hasDelete);

                    targetHolder.updateActionVisibility(hasTime, hasComment, hasDelete);

                    // Copies the current item's ids onto the comment, so like, report and reply
                    // events carry the article's ids.
                    item.mGroupId = currentItem.mGroupId;
                    item.mItemId = currentItem.mItemId;
                    item.mAggrType = currentItem.mAggrType;
                    // In the default layouts the like icon is clickable, and the count goes on the
                    // icon itself unless the layout has a separate count view. In the 440 layout
                    // the whole like area is clickable, and the content container is marked
                    // selected for the user's own comments.
                    if (CommentDetailFragment.this.displayType != 2) {
                        targetHolder.digView.setTag(targetHolder);
                        targetHolder.digView.setOnClickListener(itemClickListener);
                        targetHolder.digView.setSelectedAnimated(item.mUserDigg, false);
                        if (targetHolder.digCountView == null) {
                            targetHolder.digView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                        } else {
                            targetHolder.digCountView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                        }
                    } else {
                        targetHolder.diggLayout.setTag(targetHolder);
                        targetHolder.diggLayout.setOnClickListener(itemClickListener);
                        targetHolder.digCountView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                        targetHolder.digCountView.setSelected(item.mUserDigg);
                        targetHolder.digView.setSelectedAnimated(item.mUserDigg, false);
                        targetHolder.contentContainer.setSelected(hasDelete);
                    }
                    targetHolder.articleLinkContainer.setTag(targetHolder);
                    targetHolder.articleLinkContainer.setOnClickListener(itemClickListener);

                    // Only the main comment shows the like-avatar strip, and it shows the article
                    // link only when the response carries a title. The thumbnail is hidden when no
                    // thumbnail URL is given.
                    if (viewType == TYPE_MAIN_COMMENT) {
                        targetHolder.likeAvatarContainer.setVisibility(View.VISIBLE);
                        bindLikeAvatars(context, targetHolder.likesCountView, targetHolder.likeAvatarContainer, item);
                        targetHolder.likeAvatarContainer.setOnClickListener(clickListener);

                        if (!TextUtils.isEmpty(data.getTitle())) {
                            targetHolder.articleLinkContainer.setVisibility(View.VISIBLE);
                            targetHolder.articleLinkTitle.setText(data.getTitle());
                            if (TextUtils.isEmpty(data.getThumbnail())) {
                                ViewUtils.setVisible(targetHolder.articleLinkImage, false);
                            } else {
                                ViewUtils.setVisible(targetHolder.articleLinkImage, true);
                                GlideImageLoader2.load(getContext(), data.getThumbnail(), targetHolder.articleLinkImage, cornerRadii);
                            }
                        } else {
                            targetHolder.articleLinkContainer.setVisibility(View.GONE);
                        }

                    } else {
                        // Clears the main-comment-only views and listeners on replies, because a
                        // recycled holder may still carry them.
                        targetHolder.likeAvatarContainer.setVisibility(View.GONE);
                        targetHolder.likeAvatarContainer.setOnClickListener(null);
                        targetHolder.articleLinkContainer.setVisibility(View.GONE);
                        targetHolder.articleLinkContainer.setOnClickListener(null);
                    }

                    // Tapping the avatar opens the author's profile. In the 440 layout this bind
                    // does not make the name clickable.
                    targetHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProfile(item);
                        }
                    });

                    if (CommentDetailFragment.this.displayType != 2) {
                        targetHolder.userNameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openProfile(item);
                            }
                        });
                    }

                    commentPresenter.onEnterCommentArea();
                    break;
                case TYPE_HOT_REPLIES_TITLE:
                case TYPE_REPLIES_TITLE:
                    // Chooses the top-replies or other-replies label. The divider is shown only
                    // when the row above is the main comment, which is the case for the first
                    // section.
                    SectionTitleViewHolder target = (SectionTitleViewHolder) holder;
                    int title = viewType == TYPE_HOT_REPLIES_TITLE ? R.string.top_replies : R.string.other_replies;
                    target.setTitleRes(title);
                    target.setDividerVisible(TYPE_MAIN_COMMENT == getItemViewType(position - 1));
            }
        }

        /**
         * Appends the tag to the user name and colours only the tag part. For example, a
         * three-letter name with a four-letter tag gets the colour span from index 3 to 7.
         */
        private void bindAuthorTag(CommentViewHolder viewHolder, CommentItem item) {
            viewHolder.userNameView.setLinkText(item.mAuthorTag);
            String authorName = item.mUserName + item.mAuthorTag;
            Spannable spannable = new SpannableString(authorName);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R
                            .color.C7_test))
                    , item.mUserName.length(), authorName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            viewHolder.userNameView.setContent(spannable);
        }

        /**
         * Opens the author's profile, using "detail" as the entry position when none is set in the
         * event params.
         */
        private void openProfile(final CommentItem item) {
            String profilePosition = (String) eventParamHelper.getParamScoped("enter_profile_position", 2);
            final String enterProfilePosition = StringUtils.isEmpty(profilePosition) ? "detail" : profilePosition;
            ProfileLauncher.getInstance().openProfile(getContext(), item.mUserId, item.mAvatar,
                    item.mUserName, "comment_detail_page_list", enterProfilePosition,
                    eventParamHelper);
        }

        /**
         * Shared by all binds so that no more than one pending layout callback is registered at a
         * time.
         */
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        /**
         * Waits until the strip has been laid out, then hides the strip when there are no likes,
         * or shows the plural like count and up to five liker avatars. Each avatar carries a small
         * badge bound to that user's auth info.
         */
        private void bindLikeAvatars(final Context context, final TextView countView, final LinearLayout
                contentView, final CommentItem item) {

            // wait for the first layout before binding
            if (contentView.getWidth() == 0) {
                // An existing listener is removed and then added again below, so repeated binds
                // before layout leave a single registration.
                if (layoutListener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    } else {
                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                    }
                } else {
                    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener unregisters itself before doing anything else, so it
                            // runs once. It then binds again only if the fragment is attached and
                            // the strip now has a width.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            if (!isAdded()) {
                                return;
                            }
                            if (contentView.getWidth() == 0) {
                                return;
                            }
                            bindLikeAvatars(context, countView, contentView, item);
                        }
                    };
                }
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                return;
            }
            if (item.mDiggCount == 0) {
                contentView.setVisibility(View.GONE);
                return;
            }
            contentView.setVisibility(View.VISIBLE);
            countView.setText(getResources().getQuantityString(R.plurals
                            .comment_detail_like_with_param, item.mDiggCount,
                    ArticleUtils.formatCount(getContext(), item.mDiggCount)));
            LinearLayout viewGroup = (LinearLayout) contentView.findViewById(R.id.avatars_wrapper);
            int count = 0;
            // The avatar size comes from the wrapper's height, capped at the dimension resource
            // and replaced by it when the height is not positive. The gap between avatars is one
            // sixth of the size, so a 30px avatar gets a 5px margin.
            int avatarSize = viewGroup.getLayoutParams().height;
            int maxAvatarSize = getResources().getDimensionPixelSize(R.dimen.comm_detail_like_avatar_size);
            if (avatarSize <= 0 || avatarSize >= maxAvatarSize) {
                avatarSize = maxAvatarSize;
            }
            int margin = avatarSize / 6;
            int index = 0;
            // Takes at most five likers, skipping those without an image URL, so later likers can
            // fill the remaining slots.
            while (count < 5 && index < data.diggs.size()) {
                CommentDetailResponse.DiggUser diggUser = data.diggs.get(index++);
                String url = diggUser.profileImageUrl;
                String authInfo = diggUser.authInfo;
                if (!TextUtils.isEmpty(url)) {
                    View child = viewGroup.getChildAt(count);
                    SSImageView avatarView = null;
                    // A child at this slot that is not an SSImageView is removed, and a new avatar
                    // container is inserted in its place.
                    if (child != null) {
                        if (child instanceof SSImageView) {
                            avatarView = (SSImageView) child;
                        } else {
                            viewGroup.removeView(child);
                        }
                    }
                    ShiningView shiningView = null;
                    if (avatarView == null) {
                        LinearLayout.LayoutParams params = new LinearLayout
                                .LayoutParams(avatarSize, avatarSize);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.rightMargin = margin;
                        RelativeLayout relativeLayout = new RelativeLayout(context);
                        avatarView = new SSImageView(context);

                        // index has already been advanced, so ids start at 1. The badge below is
                        // anchored to the avatar through this id.
                        avatarView.setId(index);
                        RelativeLayout.LayoutParams avatarParams = new RelativeLayout
                                .LayoutParams(avatarSize, avatarSize);
                        avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        relativeLayout.addView(avatarView, avatarParams);
                        shiningView = new ShiningView(context);
                        RelativeLayout.LayoutParams shiningParams = new RelativeLayout
                                .LayoutParams((int) ViewUtils.dpToPx(context, 12), (int) ViewUtils
                                .dpToPx(context, 12));
                        shiningParams.addRule(RelativeLayout.ALIGN_BOTTOM, index);
                        shiningParams.addRule(RelativeLayout.ALIGN_RIGHT, index);
                        relativeLayout.addView(shiningView, shiningParams);
                        viewGroup.addView(relativeLayout, count, params);
                    }
                    count++;
                    ShiningViewUtils.bindAuthJson(shiningView, authInfo);
                    GlideImageLoader2.load(context, url, avatarView, VectorDrawableCompat
                            .create(getResources(), R.drawable.vector_pic_face, null));
                }
            }
            // Removes leftover children beyond the avatars bound in this pass, for example after
            // the like count drops.
            for (int i = viewGroup.getChildCount() - 1; i >= count; i--) {
                viewGroup.removeViewAt(i);
            }
        }

        /**
         * Identifies the main comment by object identity with the adapter's main comment. In the
         * default layouts a reply's like is shown and sent but not recorded as a change. A
         * main-comment like also updates the local liker list, when logged in, and redraws the
         * avatar strip.
         */
        private void onDiggClicked(CommentViewHolder holder) {
            CommentItem item = holder.commentItem;
            boolean mainCommentSelected = false;
            if (data.getComment() == item) {
                mainCommentSelected = true;
            }

            // Stops when no item is bound or toggleDigg refuses, for example on the user's own
            // comment.
            if (item == null || !toggleDigg(item)) {
                return;
            }
            item.mGroupId = currentItem.mGroupId;
            item.mItemId = currentItem.mItemId;
            item.mAggrType = currentItem.mAggrType;

            if (CommentDetailFragment.this.displayType != 2) {
                if (holder.digCountView == null) {
                    holder.digView.setText(ArticleUtils.formatCount(CommentDetailFragment.this.getContext(), item.mDiggCount));
                } else {
                    holder.digCountView.setText(ArticleUtils.formatCount(CommentDetailFragment.this.getContext(), item.mDiggCount));
                }
                holder.digView.setSelectedAnimated(item.mUserDigg, true);
            } else {
                holder.digCountView.setText(ArticleUtils.formatCount(CommentDetailFragment.this.getContext(), item.mDiggCount));
                holder.digCountView.setSelected(item.mUserDigg);
                holder.digView.setSelectedAnimated(item.mUserDigg, true);
            }
            if (!mainCommentSelected && CommentDetailFragment.this.displayType != 2) {
                return;
            }

            recordChange(item);
            changes.addComment(item);

            if (mainCommentSelected) {
                if (SocialAccountManager.getInstance().isLoggedIn()) {
                    if (item.mUserDigg) {
                        addSelfLike();
                    } else {
                        removeSelfLike();
                    }
                }
                bindLikeAvatars(getContext(), holder.likesCountView, holder.likeAvatarContainer, item);
            }
        }

        /**
         * Puts the current user at the front of the liker list, so they appear first among the
         * five avatars.
         */
        private void addSelfLike() {
            SocialAccountManager manager = SocialAccountManager.getInstance();
            CommentDetailResponse.DiggUser selfUser = new CommentDetailResponse.DiggUser(
                    manager.getUserId(),
                    manager.getUserName(),
                    manager.getAvatarUrl(),
                    manager.isLoggedIn(),
                    manager.getUserAuthInfo()
            );
            data.diggs.add(0, selfUser);
        }

        /**
         * Removes the first liker whose id matches the current user. The break right after the
         * removal stops the for-each loop from stepping an iterator whose list has just changed.
         */
        private void removeSelfLike() {
            long userId = SocialAccountManager.getInstance().getUserId();
            for (CommentDetailResponse.DiggUser digger : data.diggs) {
                if (userId == digger.userId) {
                    data.diggs.remove(digger);
                    break;
                }
            }
        }

        /**
         * Proceeds only when the settings accept the comment's author as the current user. After
         * confirmation it asks the delete helper to delete the comment on the server, then removes
         * the comment from the list.
         */
        private void confirmDelete(final CommentItem item) {
            if (item == null) {
                return;
            }

            if (!appSettings.canUseCurrentUser(item.mUserId)) {
                return;
            }

            CommentDeleteHelper.getInstance().showDeleteConfirm(
                    CommentDetailFragment.this.getContext(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isAdded()) {
                                return;
                            }
                            CommentDeleteHelper.getInstance().deleteComment(item.mId);
                            removeCommentItem(item);
                        }
                    });
        }

        /**
         * Deleting the main comment sets its count to -1, records it and closes the page.
         * Otherwise the reply is looked up in each section and the matching row is removed. If
         * that empties a section, the section's title row is removed too, and then the count and
         * title are updated.
         */
        void removeCommentItem(CommentItem item) {
            if (item == null) {
                return;
            }
            item.mGroupId = currentItem.mGroupId;
            item.mItemId = currentItem.mItemId;
            item.mAggrType = currentItem.mAggrType;
            if (comment.mId == item.mId) {
                comment.mCommentCount = -1;
                removeComment(comment);
                handleBackPress();
                return;
            }
            int hot = data.hotReplies.size();
            int normal = data.replies.size();
            // Row positions: start becomes 2 when hot replies exist, so hot reply i is at i+2.
            // After adding the original hot count, the next increment points past the reply title.
            // For example, with 2 hot replies and 3 replies, start reaches 4 (the title) and then
            // 5, so reply i is at 5+i.
            int start = 1;
            if (hot > 0) {
                start++;
                for (int i = 0; i < data.hotReplies.size(); i++) {
                    CommentItem reply = data.hotReplies.get(i);
                    if (item.mId == reply.mId) {
                        data.hotReplies.remove(reply);
                        CommentAdapter.this.notifyItemRemoved(i + start);
                        if (data.hotReplies.size() == 0) {
                            CommentAdapter.this.notifyItemRemoved(1);
                        }
                        break;
                    }
                }
            }
            start += hot;
            if (normal > 0) {
                start++;
                for (int i = 0; i < data.replies.size(); i++) {
                    CommentItem reply = data.replies.get(i);
                    if (item.mId == reply.mId) {
                        data.replies.remove(reply);
                        CommentAdapter.this.notifyItemRemoved(i + start);
                        if (data.replies.size() == 0) {
                            CommentAdapter.this.notifyItemRemoved(start - 1);
                        }
                        break;
                    }
                }
            }
            comment.mCommentCount -= 1;
            updateReplyCountText(comment.mCommentCount);
            removeComment(item);
            recordChange(comment);
        }

        /**
         * Returns false when there is nothing to show or no activity, so the long press is not
         * consumed. The delete option is offered according to whether the main comment belongs to
         * the current user.
         */
        private boolean showCommentMenu(final CommentItem item) {
            if (item == null || !isAdded()) {
                return false;
            }
            if (CommentDetailFragment.this.getActivity() == null) {
                return false;
            }
            final ActionDialog dialog = CommentActions.createDialog(getActivity(), CommentItem.isCurrentUserComment(comment));

            dialog.setListener(new ActionDialog.OnActionItemClickListener() {
                @Override
                public void onItemClick(ActionItem item1) {
                    if (getActivity() != null && isAdded()) {
                        // Copy, delete and report each act on the pressed comment, and the dialog
                        // is dismissed after any choice.
                        if (item1 == CommentActions.ACTION_COPY) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService
                                    (Context.CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                // Copy takes the pressed comment's text.
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, item.mContent));
                            }
                            ToastUtil.showToastWithDuration(getActivity().getString(R.string.copied), 0);
                        } else if (item1 == CommentActions.ACTION_DELETE) {
                            CommentAdapter.this.confirmDelete(item);
                        } else if (item1 == CommentActions.ACTION_REPORT) {
                            // Report opens through the same path as the report icon, flagged as
                            // coming from a long press.
                            CommentAdapter.this.shareComment(item, true);
                        } else {
                            // An unmatched action is logged to Crashlytics instead of being
                            // ignored silently.
                            Crashlytics.logException(new Exception("CommentAdapter onItemClick cannot match any case."));
                        }
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

            return true;
        }

        /**
         * Replies take the main comment's ids first. The report dialog opens only after the
         * combined event parameters resolve on the main thread, and errors from that stream are
         * ignored.
         */
        private void shareComment(final CommentItem item, final boolean fromLongClick) {
            if (item != comment) {
                item.mGroupId = comment.mGroupId;
                item.mItemId = comment.mItemId;
                item.mAggrType = comment.mAggrType;
            }
            CombinedEvent statEvent = new CombinedEvent();
            statEvent.combineEvent(CommentDetailFragment.this.getStatParam(true), getSourceParam(), CommentDetailFragment.this.buildCommentParam(true));
            statEvent.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<JSONObject>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(JSONObject additionalParams) {
                    CommentReportManager report = CommentReportManager.getInstance();
                    if (report != null) {
                        report.setSilent(false);
                        try {
                            String articleClass = null, articleSubClass = null;
                            // The article class and sub-class come from currentItem when it is an
                            // Article, and otherwise from the values stored in the arguments.
                            // Empty values are left out of the report parameters.
                            if (Article.class.isInstance(currentItem)) {
                                articleClass = ((Article)currentItem).mArticleClass;
                                articleSubClass = ((Article)currentItem).mArticleSubClass;
                            } else {
                                articleClass = CommentDetailFragment.this.articleClass;
                                articleSubClass = CommentDetailFragment.this.articleSubClass;
                            }
                            if (!TextUtils.isEmpty(articleClass)) {
                                additionalParams.put("Article Class", articleClass);
                            }
                            if (!TextUtils.isEmpty(articleSubClass)) {
                                additionalParams.put("article_sub_class", articleSubClass);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        report.showCommentReport(getActivity(), item, additionalParams.toString(),
                                submitListener, CommentDetailFragment.this, eventParamHelper);
                    }
                    // The report event is sent after the dialog opens, tagged with whether a long
                    // press started it.
                    AppEvents.CommentReport event = new AppEvents.CommentReport(fromLongClick);
                    event.combineEvent(CommentDetailFragment.this.getSourceParam(), CommentDetailFragment.this.getStatParam(true), CommentDetailFragment.this.buildCommentParam(false));
                    event.combineJsonObject(logExtra);
                    EventSender.reportEvent(event);
                }
            });
        }

        /**
         * Handles every per-row action using the holder stored in the clicked view's tag. Clicks
         * on views without a holder tag are ignored.
         */
        private View.OnClickListener itemClickListener = new ThrottledClickListener() {
            @Override
            public void onClick(View v, boolean invoked) {
                if (invoked || !isAdded()) {
                    return;
                }
                Object holder = v.getTag();
                if (!CommentViewHolder.class.isInstance(holder)) {
                    return;
                }
                final CommentViewHolder commentHolder = (CommentViewHolder) holder;
                int id = v.getId();
                boolean itemClicked = false;
                // Only a tap on the row and the reply link fall through to the reply input, with
                // positions "comment_cell" and "comment_cell_icon". Every other case returns
                // before that.
                switch (id) {
                    case R.id.item_view:
                        itemClicked = true;
                        break;
                    case R.id.delete:
                        confirmDelete(commentHolder.commentItem);
                        return;
                    case R.id.dig_view:
                    case R.id.digg_layout:
                        onDiggClicked(commentHolder);
                        return;
                    case R.id.report:
                        // Fills a missing item id from the current item before the report opens.
                        if (commentHolder.commentItem.mItemId <= 0 && currentItem != null) {
                            commentHolder.commentItem.mItemId = currentItem.mItemId;
                        }
                        shareComment(commentHolder.commentItem, false);
                        return;
                    case R.id.comment_count:
                        AppEvents.ArticleCommentClickReply event = new AppEvents.ArticleCommentClickReply(eventParamHelper);
                        event.mCommentId = String.valueOf(commentHolder.commentItem.mId);
                        sendEvent(event, null, null, true);
                        break;
                    case R.id.article_link_container:
                        openArticle(data.getLink());
                        return;
                    default:
                        return;
                }
                reportCommentWrite(commentHolder.commentItem,
                        itemClicked ? "comment_cell" : "comment_cell_icon");
            }
        };
    }

    /**
     * Holds the views of either comment layout. Some views exist in only one layout, which is why
     * digCountView and infoLayout are null-checked where they are used. The root view must
     * implement ImpressionView.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        final ImpressionView impressionView;
        final SSImageView avatarView;
        final AutoCollapseTextView userNameView;
        final ShiningView shiningView;
        final DetailActionItemView digView;
        final CommentContentTextView contentView;
        final TextView timeView;
        final View dotBeforeReply;
        final View commentCountView;
        final View dotBeforeDelete;
        final View deleteView;
        final View dotBeforeReport;
        final View reportView;
        final LinearLayout likeAvatarContainer;
        final TextView likesCountView;
        final View articleLinkContainer;
        final SSImageView articleLinkImage;
        final TextView articleLinkTitle;
        final View contentContainer;
        final View diggLayout;
        final TextView digCountView;
        /**
         * Reassigned on every bind, and read by click handlers through the view tag.
         */
        CommentItem commentItem;
        final LinearLayout infoLayout;

        CommentViewHolder(View itemView) {
            super(itemView);
            impressionView = (ImpressionView) itemView;
            avatarView = (SSImageView) itemView.findViewById(R.id.ss_avatar);
            shiningView = itemView.findViewById(R.id.shining_view);
            userNameView = (AutoCollapseTextView) itemView.findViewById(R.id.ss_user);
            userNameView.setMaxLines(1);
            digView = (DetailActionItemView) itemView.findViewById(R.id.dig_view);
            contentView = (CommentContentTextView) itemView.findViewById(R.id.ss_content);
            contentView.setCollapseEnabled(false);
            timeView = (TextView) itemView.findViewById(R.id.ss_time);
            dotBeforeReply = itemView.findViewById(R.id.dot_before_reply);
            commentCountView = itemView.findViewById(R.id.comment_count);
            dotBeforeDelete = itemView.findViewById(R.id.dot_before_delete);
            deleteView = itemView.findViewById(R.id.delete);
            dotBeforeReport = itemView.findViewById(R.id.dot_before_report);
            reportView = itemView.findViewById(R.id.report);
            likeAvatarContainer = (LinearLayout) itemView.findViewById(R.id.like_avatar_container);
            likesCountView = (TextView) itemView.findViewById(R.id.likes_count);
            articleLinkContainer = itemView.findViewById(R.id.article_link_container);
            articleLinkImage = (SSImageView) articleLinkContainer.findViewById(R.id.article_link_image);
            articleLinkTitle = (TextView) articleLinkContainer.findViewById(R.id.article_link_title);
            contentContainer = itemView.findViewById(R.id.content_container);
            diggLayout = itemView.findViewById(R.id.digg_layout);
            digCountView = (TextView) itemView.findViewById(R.id.dig_count);
            infoLayout = itemView.findViewById(R.id.info_layout);
        }

        /**
         * The dot separators appear only between visible actions. For example, time and delete
         * without the reply link hides the reply dot and shows the delete dot.
         */
        void updateActionVisibility(boolean hasTime, boolean hasComment, boolean hasDelete) {
            timeView.setVisibility(hasTime ? View.VISIBLE : View.GONE);
            commentCountView.setVisibility(hasComment ? View.VISIBLE : View.GONE);
            deleteView.setVisibility(hasDelete ? View.VISIBLE : View.GONE);
            if (hasTime && hasComment) {
                dotBeforeReply.setVisibility(View.VISIBLE);
            } else {
                dotBeforeReply.setVisibility(View.GONE);
            }
            if ((hasTime || hasComment) && hasDelete) {
                dotBeforeDelete.setVisibility(View.VISIBLE);
            } else {
                dotBeforeDelete.setVisibility(View.GONE);
            }
        }

        /**
         * Shows or hides the report action together with its leading dot.
         */
        void setReportVisible(boolean visible) {
            dotBeforeReport.setVisibility(visible ? View.VISIBLE : View.GONE);
            reportView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The main comment gets a 10dp top margin and replies get 8dp. Other types, and layouts
         * without the info row, are left unchanged. The info row must sit in a RelativeLayout,
         * because its params are cast to that type.
         */
        void setTopMargin(int viewType) {
            if (infoLayout == null) {
                return;
            }
            int space = 0;
            if (viewType == TYPE_MAIN_COMMENT) {
                space = (int) ViewUtils.dpToPx(infoLayout.getContext(), 10);
            } else if (viewType == TYPE_REPLY) {
                space = (int) ViewUtils.dpToPx(infoLayout.getContext(), 8);
            } else {
                return;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
            params.topMargin = space;
            infoLayout.setLayoutParams(params);
        }
    }


    /**
     * The field initialisers run after super() has set itemView, so the view lookups find the
     * inflated title layout.
     */
    private static class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView = itemView.findViewById(butterknife.R.id.text);
        final View dividerView = itemView.findViewById(R.id.top_divider);

        SectionTitleViewHolder(ViewGroup
                                       group, int layout) {
            super(LayoutInflater.from(group.getContext()).inflate(layout, group, false));
        }

        void setTitleRes(int res) {
            titleView.setText(res);
        }

        void setDividerVisible(boolean visible) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ends stay tracking first. If the like list is open as a child fragment it is popped.
     * Otherwise the root view is asked to play its dismiss animation, and the result reports
     * whether the press was handled.
     */
    public boolean handleBackPress() {
        onBackPressed();
        try {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        } catch (Exception e) {
            Log.e("", "", e);
            Crashlytics.logException(e);
        }
        return rootView.showDragView();
    }

    /**
     * The like-detail event is sent only when a like list fragment was actually shown.
     */
    private void openLikeListIfAny() {
        LikeListFragment fragment = LikeListFragment.showInContainer(comment, getChildFragmentManager(), R.id.like_fragment_container);
        if (fragment != null) {
            sendLikeDetailEvent();
        }
    }

    private void sendLikeDetailEvent() {
        AppEvents.ArticleCommentDiggDetailShow show = new AppEvents.ArticleCommentDiggDetailShow(eventParamHelper);
        AppEvents.ViewParamsBridge statBridge = new AppEvents.ViewParamsBridge();
        statBridge.mView = "Comment Digg Detail";
        show.combineEvent(getStatParam(false), buildCommentParam(false), statBridge);
        EventSender.reportEvent(show);
    }

    /**
     * Refuses, with a toast, when a logged-in user likes their own comment. Otherwise it flips the
     * like, adjusts the counts and sends the matching events and server action. A logged-out like
     * also bumps the anonymous count, and unliking never takes either count below 0.
     */
    private boolean toggleDigg(final CommentItem item) {
        SocialAccountManager manager = SocialAccountManager.getInstance();
        if (manager.isLoggedIn() && manager.getUserId() == item.mUserId) {
            ToastUtil.showToastWithDuration(R.string.ss_hint_digg_self_comment, 0);
            return false;
        }

        item.mUserDigg = !item.mUserDigg;
        if (item.mUserDigg) {
            item.mDiggCount++;
            if (!manager.isLoggedIn()) {
                item.mAnonymousDiggCount++;
            }
        } else {
            if (item.mDiggCount > 0) {
                item.mDiggCount--;
            }
            if (!manager.isLoggedIn() && item.mAnonymousDiggCount > 0) {
                item.mAnonymousDiggCount--;
            }
        }
        String action = item.mUserDigg ? "digg" : "undigg";
        eventParamHelper.putString("comment_view_position", "comment_detail");
        AppEvents.CommentEventBase event;
        if (item.mUserDigg) {
            event = new AppEvents.ArticleCommentDigg(eventParamHelper);
        } else {
            event = new AppEvents.ArticleCommentUndigg(eventParamHelper);
        }
        event.mCommentId = String.valueOf(item.mId);
        // Level 1 and "comment_reply" mark a comment that is itself a reply, while 0 and "comment"
        // mark a top-level comment.
        event.mLevel = item.mReplyId != 0 ? 1 : 0;

        event.mCommentType = item.mReplyId == 0 ? "comment" : "comment_reply";

        event.isCrawled = item.isCrawled;
        event.isHotComment = item.isHotComment() ? 1 : 0;

        eventParamHelper.putString("comment_view_position", "comment_detail");
        Map<String, Object> extras = EventParamUtils.commentParams(eventParamHelper, null);
        extras.put("comment_position", "comment_detail");
        event.combineMap(extras);
        sendEvent(event, null, null, true);
        // Only a like, not an unlike, also sends the v3 event with the comment's ids.
        if (event instanceof AppEvents.ArticleCommentDigg) {
            EventParams params = new EventParams(eventParamHelper, CommentDetailFragment.class);
            EventParamUtils.addCommentIds(params, item);
            EventSender.reportEvent(event.toV3(params));
        }

        batchActionManager.sendCommentAction(action, item.mId, currentItem, null);
        return true;
    }

    /**
     * Dragging is blocked while detached or while the reply input is open. With the like list
     * shown, that fragment decides. Otherwise dragging is allowed only when the list is empty or
     * scrolled to its top row.
     */
    @Override
    public boolean canStartDrag(View v) {
        if (!isAdded()) {
            return false;
        }
        if (replyController != null && replyController.isCommentShowing()) {
            return false;
        }
        final LikeListFragment fragment = (LikeListFragment) getChildFragmentManager().findFragmentById(R.id.like_fragment_container);
        if (fragment == null) {
            if (recyclerView.getChildCount() == 0) {
                return true;
            } else if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0 &&
                    layoutManager.findFirstVisibleItemPosition() == 0) {
                return true;
            }
        } else {
            return fragment.canStartDrag(v);
        }

        return false;
    }

    /**
     * Ends stay tracking, then either finishes the dedicated activity with no exit animation or
     * removes this fragment at once, even after state has been saved.
     */
    @Override
    public void onDragDismissed(View v) {
        if (isAdded()) {
            onBackPressed();
            if (CommentDetailActivity.class.isInstance(getActivity())) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            } else {
                getFragmentManager().beginTransaction().remove(this).setTransition(0).commitNowAllowingStateLoss();
            }
        }
    }

    /**
     * Formats the count with the plural reply string. It is skipped before the view exists.
     */
    private void updateReplyCountText(int count) {
        if (titleText != null) {
            titleText.setText(getResources().getQuantityString(R.plurals.replies_with_param,
                    count, ArticleUtils.formatCount(getContext(), count)));
        }
    }

    /**
     * Makes a newly posted reply a child of the main comment. The reply id is set even if the
     * fragment has detached.
     */
    @Override
    public void onCommentClicked(CommentItem item) {
        item.mReplyId = comment.mId;

        if (!isAdded()) {
            return;
        }
        insertReply(item);
    }

    /**
     * Puts the reply at the top of the reply section. Its row is hot+3 when hot replies exist
     * (main, title, hots, title), and 2 otherwise. The first reply also inserts the section title
     * at the row before it, and then the count is increased and recorded.
     */
    private void insertReply(CommentItem item) {
        boolean firstReply = adapter.data.replies.isEmpty();
        adapter.data.replies.add(0, item);
        int hot = adapter.data.hotReplies.size();
        int pos = (hot > 0 ? hot + 2 : 1) + 1;
        recyclerView.smoothScrollToPosition(pos);
        if (firstReply) {
            adapter.notifyItemRangeInserted(pos - 1, 2);
        } else {
            adapter.notifyItemInserted(pos);
        }
        comment.mCommentCount += 1;
        updateReplyCountText(comment.mCommentCount);
        recordChange(comment);
    }

    /**
     * Refreshes the item ids and article class in the event params before the reply controller
     * asks the user to sign in.
     */
    @Override
    public void onDataChanged() {
        if (!isAdded()) {
            return;
        }

        if (replyController != null) {
            eventParamHelper.putLong("group_id", currentItem.mGroupId);
            eventParamHelper.putLong("item_id", currentItem.mItemId);
            if (Article.class.isInstance(currentItem)) {
                eventParamHelper.putString("article_class", ((Article)currentItem).mArticleClass);
                eventParamHelper.putString("article_sub_class", ((Article)currentItem).mArticleSubClass);
            }
            replyController.requestSignIn();
        }
    }

    /**
     * Sends the write-comment events and opens the reply input. When the target is itself a reply,
     * the input is prefilled with its mention prefix.
     */
    private void reportCommentWrite(CommentItem commentItem, String clickPosition) {
        if (commentItem == null) {
            return;
        }
        EventParams param = new EventParams(eventParamHelper, this.getClass());
        param.putString("comment_write_position", clickPosition);
        param.putString("comment_view_position", "comment_detail");
        AppEvents.ArticleWriteComment event = new AppEvents.ArticleWriteComment(param);
        event.mLevel = 1;
        sendEvent(event, null, null, true);
        EventSender.reportEvent(event.toV3(param));

        if (replyController != null) {
            if (commentItem.mReplyId > 0) {
                replyController.postReply(commentItem.getMentionPrefix(), commentItem, clickPosition);
            } else {
                replyController.postReply("", commentItem, clickPosition);
            }
        }
    }

    @Override
    public long getGroupId() {
        // Returns 0 regardless of which comment is shown.
        return 0;
    }

    @Override
    public SpipeItem getItem() {
        return currentItem;
    }

    /**
     * Drops the event when detached. The article argument is not used.
     */
    @Override
    public void reportEvent(AbstractEvent event, Article item, Map<String, Object> moreParams) {
        if (!isAdded()) {
            return;
        }
        sendEvent(event, moreParams, null, true);
    }

    /**
     * Merges the common, category and enter-from params, then the source, view and comment
     * parameters, then the extra map and JSON. The impression id is put through String.valueOf, so
     * a missing value becomes the text "null".
     */
    private void sendEvent(AbstractEvent event, Map<String, Object> bundle, JSONObject obj, boolean includeLogExtra) {
        Map<String, Object> categoryParams = new HashMap<>();
        EventParamsKt.fillCommonParams(categoryParams, eventParamHelper);
        EventParamsKt.fillCategoryParams(eventParamHelper, categoryParams);
        EventParamsKt.fillEnterFrom(eventParamHelper, categoryParams);
        event.combineMap(categoryParams);
        event.combineEvent(getSourceParam());
        event.combineEvent(getStatParam(true));
        event.combineEvent(buildCommentParam(false));
        if (bundle == null) {
            bundle = new HashMap<>();
        }
        bundle.put("Impr ID", String.valueOf(eventParamHelper.getParamScoped("impr_id", 2)));
        bundle.put("Author ID", eventParamHelper.getParamScoped("media_id", 2));
        event.combineMap(bundle);
        event.combineJsonObject(obj);
        if (includeLogExtra && !StringUtils.isEmpty(logExtra)) {
            event.combineJsonObject(logExtra);
        }
        EventSender.reportEvent(event);
    }


    /**
     * Does nothing unless the comment has positive group and item ids and a non-negative
     * aggregation type. The source parameters are resolved asynchronously before any event or
     * navigation happens.
     */
    private void openArticle(final String schema) {
        if (!isAdded() || comment == null || comment.mGroupId <= 0
                || comment.mItemId <= 0 || comment.mAggrType < 0) {
            return;
        }
        getStatParam(false).getObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        openFromSource(jsonObject);
                    }

                    public void openFromSource(JSONObject source) {
                        Map eventParams = new HashMap();
                        eventParams.put("View Section", "Comment Detail");
                        eventParams.put("Group ID", String.valueOf(comment.mGroupId));
                        eventParams.put("Item ID", String.valueOf(comment.mItemId));
                        eventParams.put("Aggr Type", comment.mAggrType);
                        AppEvents.ArticleClick articleClick = new AppEvents.ArticleClick();
                        sendEvent(articleClick, eventParams, null, false);
                        EventParams statEventParams = new EventParams(eventParamHelper, this.getClass());
                        statEventParams.putLong("group_id", comment.mGroupId);
                        statEventParams.putLong("item_id", comment.mItemId);
                        statEventParams.putString("enter_from", "click_message");
                        EventSender.reportEvent(articleClick.toV3(statEventParams));
                        EventParams params = new EventParams(eventParamHelper, getClass());
                        params.putString("enter_from", "click_comment_detail");

                        // Tries the schema through the router first, and stops if the router
                        // opened it.
                        if (!TextUtils.isEmpty(schema)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("list_type", 7);
                            bundle.putLong("group_id", comment.mGroupId);
                            bundle.putLong("item_id", comment.mItemId);
                            bundle.putInt("aggr_type", comment.mAggrType);
                            bundle.putString("detail_source", source.toString());
                            bundle.putBoolean("view_single_id", true);
                            if (UrlRouter.getInstance().openUrlWithBundle(getContext(), schema, bundle, params)) {
                                return;
                            }
                        }

                        // Otherwise starts the detail activity directly with the same extras as
                        // the router bundle, after caching the group id as a start parameter.
                        StartParamCache.put(new StartParamCache.StartParam(comment.mGroupId));
                        Intent intent = new Intent(getContext(), ToolbarHelper.secondClass);
                        intent.putExtra("list_type", 7);
                        intent.putExtra("group_id", comment.mGroupId);
                        intent.putExtra("item_id", comment.mItemId);
                        intent.putExtra("aggr_type", comment.mAggrType);
                        intent.putExtra("detail_source", source.toString());
                        intent.putExtra("view_single_id", true);
                        intent.putExtras(params.attachToBundle((Bundle) null));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Reports true when detached, and otherwise whether the reply controller closed an open
     * dialog.
     */
    public boolean dismissReplyInput() {
        if (!isAdded()) {
            return true;
        }
        if (replyController != null) {
            return replyController.hideCommentDialog();
        }
        return false;
    }

    /**
     * Returns the host activity only when it implements SourceParamProvider.
     */
    private SourceParamProvider getDetailHost() {
        if (SourceParamProvider.class.isInstance(getActivity())) {
            return (SourceParamProvider) getActivity();
        }
        return null;
    }

    /**
     * Requests one page on the background scheduler and delivers the result to this fragment on
     * the main thread. A page succeeds only when the response has message "success" and a data
     * object. Every other outcome, including an exception from the request, becomes a
     * LoadCommentsException that carries the server's error text or a generic one.
     */
    private void loadReplies(final int offset, final int count) {
        final Context context = getContext().getApplicationContext();
        Observable.create(new Observable.OnSubscribe<CommentDetailResponse>() {
            @Override
            public void call(Subscriber<? super CommentDetailResponse> subscriber) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    subscriber.onError(new LoadCommentsException(context.getString(R.string.ss_error_no_connections)));
                    return;
                }

                boolean execError = true;
                String errMsg = null;

                UrlBuilder builder = new UrlBuilder(BuzzApiUrls.commentDetailUrl);
                // Reads the comment's ids on the background thread when the request is built.
                builder.addLongParam("group_id", comment.mGroupId);
                builder.addLongParam("comment_id", comment.mId);
                builder.addIntParam("reply_offset", offset);
                builder.addIntParam("reply_count", count);
                builder.addParam("from", fromWhere);

                String response = null;
                try {
                    response = NetApiClient.getInstance().getPlain(builder.build());
                } catch (Exception e) {}
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        execError = !"success".equals(json.optString("message"));
                        if (!execError) {
                            JSONObject data = json.optJSONObject("data");
                            execError = data == null;
                            if (!execError) {
                                subscriber.onNext(CommentDetailResponse.fromJson(data));
                                subscriber.onCompleted();
                            }
                        } else {
                            errMsg = json.getString("error_message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        execError = true;
                    }
                }

                if (execError) {
                    errMsg = errMsg == null ? context.getString(R.string.ss_error_server_error) : errMsg;
                    subscriber.onError(new LoadCommentsException(errMsg));
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(ThreadPools.backgroundScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    /**
     * Load failures are shown to the user as a toast, and any other error is logged to
     * Crashlytics.
     */
    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof LoadCommentsException) {
            ToastUtil.showToastWithDuration(throwable.getMessage(), 0);
        } else {
            Crashlytics.logException(throwable);
        }
    }

    @Override
    public void onNext(CommentDetailResponse response) {
        applyResponse(response);
    }

    /**
     * Copies the server's comment onto the fragment's own comment. Ids and user id are replaced
     * only by positive values, and the aggregation type only by non-negative ones. The response is
     * then pointed at that same object, and its replies take the state saved by the caller before
     * the merge. The reply input opens after the first page when requested.
     */
    public void applyResponse(CommentDetailResponse item) {
        if (!isAdded()) {
            return;
        }
        if (item == null) {
            return;
        }
        CommentItem tmp = item.getComment();
        if (tmp.mId > 0) {
            this.comment.mId = tmp.mId;
        }
        if (tmp.mGroupId > 0) {
            this.comment.mGroupId = tmp.mGroupId;
        }
        if (tmp.mItemId > 0) {
            this.comment.mItemId = tmp.mItemId;
        }
        if (tmp.mAggrType >= 0) {
            this.comment.mAggrType = tmp.mAggrType;
        }
        this.comment.mPublishTime = tmp.mPublishTime;
        this.comment.mUserName = tmp.mUserName;
        this.comment.mUserName = tmp.mUserName;
        this.comment.mContent = tmp.mContent;
        this.comment.mAvatar = tmp.mAvatar;
        this.comment.mPlatform = tmp.mPlatform;
        this.comment.mUserVerified = tmp.mUserVerified;
        this.comment.mCommentAuthorVeriry = tmp.mCommentAuthorVeriry;
        this.comment.mImageList = tmp.mImageList;
        if (tmp.mUserId > 0) {
            this.comment.mUserId = tmp.mUserId;
        }
        this.comment.mUserProfileUrl = tmp.mUserProfileUrl;
        this.comment.mCommentCount = tmp.mCommentCount;
        // A local like count wins when positive. For example, a local 5 and a server 7 keep 5,
        // while a local 0 takes 7, and the server object is given the same value.
        if (comment.mDiggCount <= 0) {
            this.comment.mDiggCount = tmp.mDiggCount;
        }
        tmp.mDiggCount = comment.mDiggCount;
        this.comment.mAnonymousDiggCount = tmp.mAnonymousDiggCount;
        this.comment.mBuryCount = tmp.mBuryCount;
        this.comment.mUserDigg = tmp.mUserDigg;
        this.comment.mUserBury = tmp.mUserBury;
        this.comment.mReplyId = tmp.mReplyId;
        this.comment.mReplyIndex = tmp.mReplyIndex;
        this.comment.mAuthorTag = tmp.mAuthorTag;
        item.setComment(comment);
        updateReplyCountText(comment.mCommentCount);
        // carry over digg/bury state that was passed in with the replies
        if (replies != null && !replies.isEmpty()) {
            if (item.hotReplies != null && !item.hotReplies.isEmpty()) {
                for (CommentItem reply : item.hotReplies) {
                    for (CommentItem saved : replies) {
                        if (reply.mId == saved.mId) {
                            reply.mUserBury = saved.mUserBury;
                            reply.mUserDigg = saved.mUserDigg;
                            reply.mDiggCount = saved.mDiggCount;
                            reply.mBuryCount = saved.mBuryCount;
                            replies.remove(saved);
                            break;
                        }
                    }
                }
            }
            if (item.replies != null && !item.replies.isEmpty()) {
                for (CommentItem reply : item.replies) {
                    for (CommentItem saved : replies) {
                        if (reply.mId == saved.mId) {
                            reply.mUserDigg = saved.mUserDigg;
                            reply.mUserBury = saved.mUserBury;
                            reply.mDiggCount = saved.mDiggCount;
                            reply.mBuryCount = saved.mBuryCount;
                            replies.remove(saved);
                            break;
                        }
                    }
                }
            }
        }
        adapter.setData(item);
        if (!keyboardShown && showKeyboard) {
            keyboardShown = true;
            reportCommentWrite(comment, "comment_cell_icon");
        }
    }

    /**
     * View types for the flattened rows. Hot replies and ordinary replies share TYPE_REPLY.
     */
    private final static int TYPE_MAIN_COMMENT = 1;
    private final static int TYPE_HOT_REPLIES_TITLE = 3;
    private final static int TYPE_REPLIES_TITLE = 4;
    private final static int TYPE_REPLY = 2;

    /**
     * Only logs submitted reports, and ignores the report result.
     */
    private ReportDialog.ReportListener submitListener = new ReportDialog.ReportListener() {
        private String tag = "CommentDetailFragment";

        @Override
        public void onReportSubmitted(Intent intent) {
            Log.d(tag, "onSubmit  " + tag);
        }

        @Override
        public void onReportResult(int resultCode, Intent intent) {

        }
    };

    /**
     * Ends stay tracking. It is called from the close, back and drag-dismiss paths.
     */
    @Override
    public void onBackPressed() {
        if (commentPresenter != null) {
            commentPresenter.finishStay();
        }
    }

    /**
     * Source parameters parsed from the arguments, used when the host activity provides none.
     */
    private AppEvents.SourceParamsBridge sourceParam;
    private AppData appSettings;
    private DisplaySettings userManager;
    private SpipeItem currentItem;

    /**
     * Marks failures whose message is meant for the user, so onError shows it instead of logging
     * it.
     */
    private static class LoadCommentsException extends RuntimeException {

        public LoadCommentsException(String message) {
            super(message);
        }
    }

    /**
     * Runs on the main thread and restarts stay tracking when this event is posted on the event
     * bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetArticleCommentAreaStay(CommentIdHolder holder) {
        if (commentPresenter != null) {
            commentPresenter.resetStay();
        }
    }
}

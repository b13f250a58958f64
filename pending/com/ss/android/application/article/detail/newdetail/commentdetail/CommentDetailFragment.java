/*
 * Shows one comment with its replies in a drag-dismissable panel. onCreate parses the arguments
 * and requests the first page of replies. Each page arrives through the Observer callbacks and is
 * merged into the fragment's main comment by updateComments. CommentAdapter then lays out the main
 * comment, an optional top-replies section and an optional other-replies section. Digg, reply,
 * delete, report and copy actions edit the shared CommentItem objects and the rows in place.
 * Changed and deleted comments gather in a change set that is written to the activity result and,
 * in onPause, handed to the host and EventBus.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.article.common.impression.ImpressionItemInfo;
import com.bytedance.article.common.impression.ImpressionView;
import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.BatchActionManager;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.ActionListener;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.app.iconfont.IconFontHelper;
import com.ss.android.application.app.manager.AppManager;
import com.ss.android.application.app.nativeprofile.navigation.NativeProfileNavigator;
import com.ss.android.application.app.statistic.event.CommentCountEvent;
import com.ss.android.application.app.statistic.event.CommentDetailDiggEvent;
import com.ss.android.application.app.statistic.event.CommentDiggEvent;
import com.ss.android.application.app.statistic.event.CommentPageEvent;
import com.ss.android.application.app.statistic.event.CommentParams;
import com.ss.android.application.app.statistic.event.CommentSendEvent;
import com.ss.android.application.app.statistic.event.CommentSourceEvent;
import com.ss.android.application.app.statistic.event.CommentStatisticEvent;
import com.ss.android.application.app.statistic.event.CommentUndiggEvent;
import com.ss.android.application.app.statistic.event.CommentWriteEvent;
import com.ss.android.application.app.statistic.event.ResultEvent;
import com.ss.android.application.app.statistic.event.ViewEvent;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleCountFormatter;
import com.ss.android.application.article.article.ItemType;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentContentTextView;
import com.ss.android.application.article.comment.CommentDialogHelper;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentMenuAdapter;
import com.ss.android.application.article.detail.CommentActionHelper;
import com.ss.android.application.article.detail.DetailActionItemView;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.application.article.detail.DetailEventPoster;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.reply.CommentDialogManager;
import com.ss.android.application.article.reply.CommentPublisher;
import com.ss.android.application.article.view.ThrottledClickListener;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.utils.GsonHolder;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.retrofit.ApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.model.StatisticBase;
import com.ss.android.framework.statistic.model.StatisticEvent;
import com.ss.android.framework.statistic.model.StatisticParams;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.network.threadpool.ThreadPool;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The fragment is its own action listener, drag listener for the root view, message-handler target
 * and the Observer for each loaded page of replies. All of these callbacks read the same comment,
 * adapter and change-set fields.
 */
public class CommentDetailFragment extends BaseFragment implements ActionListener,
        CommentActionHelper.CommentActionListener, CommentRootView.CommentDragListener,
        DetailActionListener, MessageHandler.EventHandler, Observer<CommentDetailData> {
    /**
     * Message codes checked in handleMsg only after actionHelper declines a message. Each shows a
     * toast with a success or failure icon.
     */
    private static final int WHAT_REPORT_OK = 10001;
    private static final int WHAT_REPORT_FAIL = 10002;
    /**
     * Routes messages back to handleMsg. It is passed to CommentActionHelper, so messages that
     * helper sends can reach this fragment.
     */
    private final MessageHandler dispatchHelper = new MessageHandler(this);
    private String fromWhere;
    /**
     * Cleared in onCreate when the arguments fail to parse. onCreateView, onViewCreated, onStart,
     * onResume, onPause and onDestroy all return early when it is false, so no views or helpers
     * are touched after the host is asked to finish.
     */
    private boolean isValid = true;

    /**
     * Holds one comment row, either the main comment or a reply. comment is reassigned on every
     * bind. Each clickable view in the row gets this holder as its tag, so click handlers read the
     * item bound at click time rather than one captured earlier.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        final ImpressionView impressionView;
        CommentItem comment;
        final SSImageView avatarView;
        final TextView userNameView;
        final DetailActionItemView diggView;
        final CommentContentTextView contentView;
        final TextView timeView;
        final View replyDot;
        final View replyCountView;
        final View deleteDot;
        final View deleteView;
        final View reportDot;
        final View reportView;
        final LinearLayout likeAvatarContainer;
        final TextView likesCountView;
        final View articleLinkContainer;
        final SSImageView articleLinkImage;
        final TextView articleLinkTitle;
        final View contentContainer;
        final View diggLayout;
        final TextView diggCountView;

        CommentViewHolder(View itemView) {
            super(itemView);
            impressionView = (ImpressionView) itemView;
            avatarView = (SSImageView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.ss_avatar);
            userNameView = (TextView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.ss_user);
            diggView = (DetailActionItemView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.dig_view);
            contentView = (CommentContentTextView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.ss_content);
            // Truncation is switched off for every holder, so rows always show the full comment
            // text.
            contentView.setTruncateEnabled(false);
            timeView = (TextView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.ss_time);
            replyDot = itemView.findViewById(com.ss.android.article.pagenewark.R.id.dot_before_reply);
            replyCountView = itemView.findViewById(com.ss.android.article.pagenewark.R.id.comment_count);
            deleteDot = itemView.findViewById(com.ss.android.article.pagenewark.R.id.dot_before_delete);
            deleteView = itemView.findViewById(com.ss.android.article.pagenewark.R.id.delete);
            reportDot = itemView.findViewById(com.ss.android.article.pagenewark.R.id.dot_before_report);
            reportView = itemView.findViewById(com.ss.android.article.pagenewark.R.id.report);
            likeAvatarContainer = (LinearLayout) itemView.findViewById(com.ss.android.article.pagenewark.R.id.like_avatar_container);
            likesCountView = (TextView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.likes_count);
            articleLinkContainer = itemView.findViewById(com.ss.android.article.pagenewark.R.id.article_link_container);
            articleLinkImage = (SSImageView) articleLinkContainer.findViewById(com.ss.android.article.pagenewark.R.id.article_link_image);
            articleLinkTitle = (TextView) articleLinkContainer.findViewById(com.ss.android.article.pagenewark.R.id.article_link_title);
            contentContainer = itemView.findViewById(com.ss.android.article.pagenewark.R.id.content_container);
            diggLayout = itemView.findViewById(com.ss.android.article.pagenewark.R.id.digg_layout);
            diggCountView = (TextView) itemView.findViewById(com.ss.android.article.pagenewark.R.id.dig_count);
        }

        /**
         * Shows or hides the time, reply and delete actions and the dots between them. A dot
         * appears only when some action is visible to its left. For example, time shown, reply
         * hidden and delete shown gives deleteDot visible and replyDot gone.
         */
        void setActionsVisibility(boolean time, boolean replay, boolean delete) {
            timeView.setVisibility(time ? View.VISIBLE : View.GONE);
            replyCountView.setVisibility(replay ? View.VISIBLE : View.GONE);
            deleteView.setVisibility(delete ? View.VISIBLE : View.GONE);
            if (time && replay) {
                replyDot.setVisibility(View.VISIBLE);
            } else {
                replyDot.setVisibility(View.GONE);
            }
            if ((time || replay) && delete) {
                deleteDot.setVisibility(View.VISIBLE);
            } else {
                deleteDot.setVisibility(View.GONE);
            }
        }

        /**
         * The report action and its dot always change together. onBindViewHolder shows them only
         * for comments that are not the user's own.
         */
        void setReportVisibility(boolean visibility) {
            reportDot.setVisibility(visibility ? View.VISIBLE : View.GONE);
            reportView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Header row for the top-replies or other-replies section. onBindViewHolder sets its title and
     * decides whether its divider shows.
     */
    private static class SectionTitleHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final View dividerView;

        SectionTitleHolder(ViewGroup parent, @LayoutRes int layout) {
            super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
            titleView = (TextView) itemView.findViewById(com.facebook.ads.R.id.text);
            dividerView = itemView.findViewById(com.ss.android.article.pagenewark.R.id.top_divider);
        }

        void setTitleRes(@StringRes int title) {
            titleView.setText(title);
        }

        void setDividerVisible(boolean visible) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Argument keys read by parseArguments. ARG_LOG_EXTRA and ARG_NOTIFICATION_LOG_EXTRA share one
     * key string, so the value stored under it feeds logExtra in the detail path and
     * notificationFlag in the notification path.
     */
    private static final String ARG_COMMENT_ITEM = "ext_comment_item";
    private static final String ARG_COMMENT_REPLIES = "ext_comment_replies";
    private static final String ARG_COMMENT_PARAMS = "ext_source_param";
    private static final String ARG_CURR_ITEM = "ext_curr_item";
    private static final String ARG_LOG_EXTRA = "log_extra";
    private static final String ARG_AUTO_REPLY = "show_keyboard";
    private static final String ARG_FROM_WHERE = "ext_from_where";
    /**
     * Key under which the detail path stores logExtra in eventParamHelper, where later events
     * built from those params pick it up.
     */
    private static final String KEY_LOG_EXTRA_V1 = "log_extra_v1";

    private static final String ARG_GROUP_ID = "ext_group_id";
    private static final String ARG_ITEM_ID = "ext_item_id";
    private static final String ARG_COMMENT_ID = "ext_comment_id";
    private static final String ARG_NOTIFICATION_LOG_EXTRA = "log_extra";

    /**
     * Row span of the main comment and of each section title. getItemAt, getItemCount,
     * getItemViewType, removeComment and insertComment all add or subtract it, so they must stay
     * in step if it changes.
     */
    private static final int CHILD_COUNT_PER_COMMENT = 1;
    /**
     * Replies requested per page, for the first load and for each further page fetched while
     * scrolling.
     */
    private static final int LOAD_COUNT = 50;

    /**
     * Single adapter for the list. insertComment reaches into its detailData directly, so both
     * code paths edit the same lists.
     */
    private final CommentAdapter adapter = new CommentAdapter();

    private RecyclerView commentList;
    private View editCommentView;
    private TextView titleView;

    private AppConfig appConfig;
    private AppManager appManager;
    private String replyHint;
    /**
     * Also read by canDrag to tell whether the list is scrolled to the top.
     */
    private LinearLayoutManager layoutManager;
    private CommentRootView rootView;
    private boolean compactMode;
    private CommentActionHelper actionHelper;
    /**
     * Created in onCreate and shared by CommentActionHelper and toggleDigg for sending digg and
     * undigg actions.
     */
    private BatchActionManager batchActionManager;

    /**
     * Collects comments changed or deleted while this screen is open. Its lists are put into the
     * result intent as they grow and the whole set is handed to the host in onPause.
     */
    public static class CommentChangeSet {
        public final ArrayList<CommentItem> comments = new ArrayList<>();
        public final ArrayList<CommentItem> deletedComments = new ArrayList<>();

        /**
         * Adds by object identity, not by id: the same CommentItem is listed once, while two
         * distinct objects with equal ids would both be kept. The boolean lets callers refresh the
         * result intent only on a real addition.
         */
        boolean addComment(CommentItem commentItem) {
            for (CommentItem item : comments) {
                if (item == commentItem) {
                    return false;
                }
            }
            comments.add(commentItem);
            return true;
        }

        /**
         * Same identity rule as addComment, applied to the deleted list.
         */
        boolean addDeletedComment(CommentItem commentItem) {
            for (CommentItem item : deletedComments) {
                if (item == commentItem) {
                    return false;
                }
            }
            deletedComments.add(commentItem);
            return true;
        }
    }

    /**
     * The host activity may implement this interface. onPause calls it only when the activity is
     * an instance.
     */
    public interface CommentChangeListener {
        void onCommentChanged(CommentChangeSet changeSet);
    }

    /**
     * Shared by the reply-hint bar, the close button and the like-avatar strip. It returns early
     * when ThrottledClickListener passes true or the fragment is no longer added.
     */
    private class CommentClickListener extends ThrottledClickListener {
        @Override
        public void onClick(View v, boolean accepted) {
            if (accepted || !isAdded()) {
                return;
            }
            switch (v.getId()) {
                case com.ss.android.article.pagenewark.R.id.edit_comment_view:
                    openReplyEditor(comment, "comment_cell");
                    break;
                case com.ss.android.article.pagenewark.R.id.btn_close:
                    if (isAdded()) {
                        onBackPressed();
                    }
                    break;
                case com.ss.android.article.pagenewark.R.id.like_avatar_container:
                    showLikeList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Main comment shown at row 0. parseArguments creates it, and updateComments overwrites its
     * fields from each response. Digg, insert and delete code then change its counts in place.
     */
    private CommentItem comment;
    /**
     * Replies handed in by the caller. updateComments copies their digg and bury state onto
     * matching fetched replies and removes each entry once it is used.
     */
    private ArrayList<CommentItem> replies;
    private String logExtra;
    private CommentSourceEvent sourceParam;
    /**
     * The current item. In the detail path it is the parcelled SpipeItem; in the notification path
     * it is an ARTICLE SpipeItem built from the ids. getItem returns it and digg actions send it.
     */
    private SpipeItem notificationLogExtra;
    private String notificationFlag;
    /**
     * One intent reused for the whole screen. Each record call replaces the relevant extra and
     * calls setResult(RESULT_OK) again.
     */
    private Intent resultIntent = new Intent();
    private final CommentChangeSet changeSet = new CommentChangeSet();

    private View.OnClickListener clickListener = new CommentClickListener();

    /**
     * Passed to the report dialog in reportComment. A submit only writes a debug log, and results
     * are ignored.
     */
    private CommentPublisher.CommentSubmitCallback replyCallback = new CommentPublisher.CommentSubmitCallback() {
        private String tag = "CommentDetailFragment";
        @Override
        public void onSubmit(Intent intent) {
            android.util.Log.d(tag, "onSubmit  " + tag);
        }

        @Override
        public void onResult(int commentType, Intent args) {

        }
    };

    /**
     * showKeyboard comes from ARG_AUTO_REPLY. iconLogged makes updateComments open the reply
     * editor after the first loaded page only, never after later pages.
     */
    private boolean showKeyboard;
    private boolean iconLogged;

    /**
     * Bound to each comment row in onBindViewHolder and paused and resumed with the fragment. Its
     * impressions are saved in onDestroy.
     */
    private ImpressionTracker impressionTracker;
    private ImpressionItemInfo impressionParams;

    public CommentDetailFragment() {
    }

    /**
     * Builds the detail-path arguments. ARG_FROM_WHERE is not set here, so parseArguments falls
     * back to "detail", which needs a nonzero comment id and a non-null item.
     */
    public static CommentDetailFragment newInstance(CommentItem comment,
            ArrayList<CommentItem> replies, boolean autoKeyboard, String commentParams,
            SpipeItem item, String extra) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_COMMENT_ITEM, comment);
        args.putParcelableArrayList(ARG_COMMENT_REPLIES, replies);
        args.putString(ARG_COMMENT_PARAMS, commentParams);
        args.putParcelable(ARG_CURR_ITEM, item);
        args.putString(ARG_LOG_EXTRA, extra);
        args.putBoolean(ARG_AUTO_REPLY, autoKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false when there are no arguments, when fromWhere is neither "detail" nor
     * "notification", or when required ids are missing; onCreate then finishes the activity.
     * showKeyboard is read only when the switch does not return early.
     */
    private boolean parseArguments() {
        Bundle args = getArguments();
        if (null == args) {
            return false;
        }
        fromWhere = args.getString(ARG_FROM_WHERE, "detail");
        boolean isParamsValid;
        String commentParamsString;
        switch (fromWhere) {
            case "detail":
                isParamsValid = true;
                comment = args.getParcelable(ARG_COMMENT_ITEM);
                // comment becomes a new CommentItem built from the parcelled one, and every later
                // edit in this fragment goes to that new object.
                comment = new CommentItem(comment);
                replies = args.getParcelableArrayList(ARG_COMMENT_REPLIES);
                commentParamsString = args.getString(ARG_COMMENT_PARAMS);
                // Source parameters arrive as a JSON string and are parsed with Gson into a
                // CommentSourceEvent. An empty or missing string leaves sourceParam null, and
                // getSourceParam then returns null.
                sourceParam = TextUtils.isEmpty(commentParamsString) ? null :
                        GsonHolder.getGson().fromJson(commentParamsString, CommentSourceEvent.class);
                notificationLogExtra = args.getParcelable(ARG_CURR_ITEM);
                logExtra = args.getString(ARG_LOG_EXTRA);
                eventParamHelper.put(KEY_LOG_EXTRA_V1, logExtra);

                // The detail path is valid only with a nonzero comment id and a current item
                // present.
                if (comment.mId == 0 || notificationLogExtra == null) {
                    isParamsValid = false;
                }
                break;
            // The notification path builds the comment from three ids, checked in order. The first
            // zero skips the later reads. For example, group 5 and item 0 leaves mId unread and
            // returns false.
            case "notification":
                isParamsValid = true;
                comment = new CommentItem();
                comment.mGroupId = args.getLong(ARG_GROUP_ID);
                if (comment.mGroupId == 0) {
                    isParamsValid = false;
                }
                if (isParamsValid) {
                    comment.mItemId = args.getLong(ARG_ITEM_ID);
                    if (comment.mItemId == 0) {
                        isParamsValid = false;
                    }
                }
                if (isParamsValid) {
                    comment.mId = args.getLong(ARG_COMMENT_ID);
                    if (comment.mId == 0) {
                        isParamsValid = false;
                    }
                }
                // Read even when the ids are invalid. onStart merges it into the page event as
                // JSON.
                notificationFlag = args.getString(ARG_NOTIFICATION_LOG_EXTRA);

                if (isParamsValid) {
                    commentParamsString = args.getString(ARG_COMMENT_PARAMS);
                    sourceParam = TextUtils.isEmpty(commentParamsString) ? null :
                            GsonHolder.getGson().fromJson(commentParamsString, CommentSourceEvent.class);
                    // The id pair is wrapped in an ARTICLE SpipeItem with 0 as the last argument.
                    // The same ids go into eventParamHelper so later events carry them.
                    notificationLogExtra = new SpipeItem(ItemType.ARTICLE, comment.mGroupId,
                            comment.mItemId, 0);
                    eventParamHelper.put("group_id", comment.mGroupId);
                    eventParamHelper.put("item_id", comment.mItemId);
                }
                break;
            default:
                return false;
        }
        showKeyboard = args.getBoolean(ARG_AUTO_REPLY);
        return isParamsValid;
    }

    /**
     * On bad arguments this marks the fragment invalid and finishes the host. Otherwise it wires
     * the helpers, picks the reply hint and starts the first page load before any view exists. The
     * response may arrive before onViewCreated has attached the adapter, so updateComments relies
     * only on isAdded and the adapter.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!parseArguments()) {
            isValid = false;
            getActivity().finish();
        } else {
            appConfig = AppConfig.getInstance();
            appManager = AppManager.getInstance();
            compactMode = appConfig.isCompactMode();
            batchActionManager = new BatchActionManager(getContext(), appConfig);
            // CommentActionHelper gets the shared event params, the message handler, the batch
            // manager and this fragment as its listeners and callback, so its callbacks arrive at
            // this fragment.
            actionHelper = new CommentActionHelper((AbsActivity) getActivity(),
                    eventParamHelper, dispatchHelper, batchActionManager, this, this);
            actionHelper.setCallback(this);
            // Uses the hint from comment settings when it is non-empty, otherwise the add-a-reply
            // string resource.
            replyHint = appManager.commentSettings.getReplyHint();
            if (StringUtils.isEmpty(replyHint)) {
                replyHint = getActivity().getString(R.string.add_a_reply);
            }
            impressionTracker = new ImpressionTracker();
            // Impression context shared by every row. It is keyed by the main comment's group id,
            // uses list type 2 and adds the group, item and aggregation ids as extra. Because it
            // reads comment when asked, it reports the ids as updateComments last left them.
            // getExtra returns null if building the JSON fails.
            impressionParams = new ImpressionItemInfo() {
                @Override
                public String getKeyName() {
                    return String.valueOf(comment.mGroupId);
                }

                @Override
                public int getListType() {
                    return 2;
                }

                @Override
                public JSONObject getExtra() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("group_id", comment.mGroupId);
                        jsonObject.put("item_id", comment.mItemId);
                        jsonObject.put("aggr_type", comment.mAggrType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                    return jsonObject;
                }
            };
            loadComments();
        }
    }

    /**
     * Returns no view when invalid, so Android skips onViewCreated for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (!isValid) {
            return null;
        }
        return inflater.inflate(com.ss.android.article.pagenewark.R.layout.fragment_comment_detail, container, false);
    }

    /**
     * Connects the list, layout manager and adapter, sets the hint text and click handlers, and
     * shows the current reply count in the title. It also hooks the drag root, whose intercepted
     * tap is consumed only when an open reply dialog gets dismissed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!isValid) {
            return;
        }
        commentList = (RecyclerView) view.findViewById(com.ss.android.article.pagenewark.R.id.comment_list);

        layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        commentList.setLayoutManager(layoutManager);
        commentList.setAdapter(adapter);

        editCommentView = view.findViewById(com.ss.android.article.pagenewark.R.id.edit_comment_view);
        TextView hintView = (TextView) editCommentView.findViewById(com.ss.android.article.pagenewark.R.id.text_hint);
        hintView.setText(replyHint);
        editCommentView.setOnClickListener(clickListener);
        View closeView = view.findViewById(com.ss.android.article.pagenewark.R.id.btn_close);
        closeView.setOnClickListener(clickListener);

        titleView = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.title_text);
        // The title shows 0 replies when comment is null. updateComments refreshes it after each
        // load.
        showReplyCount(comment == null ? 0 : comment.mCommentCount);

        CommentRootView rootLayout = (CommentRootView) view.findViewById(com.ss.android.media.R.id.root);
        rootLayout.setInterceptClickListener(new CommentRootView.InterceptClickListener() {
            @Override
            public boolean onClick(View v) {
                return actionHelper != null && actionHelper.dismissReplyDialog();
            }
        });
        rootLayout.setOnDragListener(this);
        rootView = rootLayout;
    }

    /**
     * Reports a comment-page event each time the fragment starts. The event merges source
     * parameters, comment ids without log extra, view parameters and the notification flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isValid) {
            return;
        }
        CommentPageEvent event = new CommentPageEvent();
        event.combineEvent(getSourceParam(), buildCommentParams(false), buildEventParams(true));
        event.combineJsonObject(notificationFlag);
        EventReporter.report(getContext(), event);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isValid) {
            return;
        }
        if (impressionTracker != null) {
            impressionTracker.resume();
        }
    }

    /**
     * Acts only when something changed. It notifies a CommentChangeListener host, closes any reply
     * dialog and passes the change set to the default EventBus through d. The impression tracker
     * is paused on every valid pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isValid) {
            return;
        }
        if (!changeSet.comments.isEmpty() || !changeSet.deletedComments.isEmpty()) {
            if (CommentChangeListener.class.isInstance(getActivity())) {
                ((CommentChangeListener) getActivity()).onCommentChanged(changeSet);
            }
            if (null != actionHelper) {
                actionHelper.dismissReplyDialog();
            }
            EventBus.getDefault().d(changeSet);
        }
        if (impressionTracker != null) {
            impressionTracker.pause();
        }
    }

    /**
     * Persists the impressions collected while the screen was open through the ImpressionManager
     * singleton.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isValid) {
            return;
        }
        if (impressionTracker != null) {
            ImpressionManager.getInstance().saveImpressions(impressionTracker.getImpressions());
        }
    }

    /**
     * On the first recording of this object, refreshes "ext_comments_deleted" in the result intent
     * and sets RESULT_OK. A repeat call changes nothing.
     */
    private void recordDeletedComment(CommentItem item) {
        if (changeSet.addDeletedComment(item)) {
            resultIntent.putParcelableArrayListExtra(
                    "ext_comments_deleted", changeSet.deletedComments);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Same rule for changed comments under "ext_comments". The main comment is recorded here after
     * its reply count or digg state changes.
     */
    private void recordAddedComment(CommentItem item) {
        if (changeSet.addComment(item)) {
            resultIntent.putParcelableArrayListExtra(
                    "ext_comments", changeSet.comments);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
    }

    /**
     * Ignores messages once the view is gone or the fragment is detached. CommentActionHelper gets
     * the first chance, and only messages it does not claim reach the report toasts.
     */
    @Override
    public void handleMsg(Message msg) {
        if (getView() == null || !isAdded()) {
            return;
        }
        if (actionHelper != null && actionHelper.handleMessage(msg)) {
            return;
        }

        switch (msg.what) {
            case WHAT_REPORT_OK:
                ToastUtil.showWithIcon(
                        IconFontHelper.getIcon(getContext(),
                                com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostOkay),
                        R.string.toast_report_ok, Toast.LENGTH_SHORT);
                break;
            case WHAT_REPORT_FAIL:
                ToastUtil.showWithIcon(
                        IconFontHelper.getIcon(getContext(),
                                com.ss.android.article.pagenewark.R.style.FontIcon_CommentPostFail),
                        R.string.toast_report_fail, Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    @Override
    public StatisticParams getSourceParam() {
        return sourceParam;
    }

    /**
     * With isView true it builds a ViewEvent named "Comment Detail"; with false, a
     * CommentSourceEvent with that source. Both merge the comment params including log extra and
     * differ only in the prefix flag passed.
     */
    @Override
    public StatisticParams buildEventParams(boolean isView) {
        StatisticEvent event;
        if (isView) {
            ViewEvent viewEvent = new ViewEvent();
            viewEvent.mView = "Comment Detail";
            viewEvent.mergeArticleParamsToViewWithPrefix(buildCommentParams(true), true);
            event = viewEvent;
        } else {
            CommentSourceEvent sourcePram = new CommentSourceEvent();
            sourcePram.mSource = "Comment Detail";
            sourcePram.mergeArticleParamsToViewWithPrefix(buildCommentParams(true), false);
            event = sourcePram;
        }
        return event;
    }

    /**
     * Returns null when there is no main comment. Ids are sent as strings, so group 123 becomes
     * "123". withLog also merges the logExtra JSON string.
     */
    private StatisticParams buildCommentParams(boolean withLog) {
        CommentParams params = null;
        if (comment != null) {
            params = new CommentParams();
            params.mGroupId = String.valueOf(comment.mGroupId);
            params.mItemId = String.valueOf(comment.mItemId);
            params.mAggrType = comment.mAggrType;

            if (withLog) {
                params.combineJsonObject(logExtra);
            }
        }
        return params;
    }

    @Override
    public SpipeItem getItem() {
        return notificationLogExtra;
    }

    /**
     * Reports no stay time for this screen.
     */
    @Override
    public long getStayDuration() {
        return 0;
    }

    /**
     * A posted reply is inserted only while the fragment is attached.
     */
    @Override
    public void onCommentPosted(CommentItem commentItem) {
        if (isAdded()) {
            insertComment(commentItem);
        }
    }

    /**
     * Before opening the reply dialog, refreshes the group and item ids in the shared event params
     * from the current item. Article class fields are added only when that item is an Article.
     */
    @Override
    public void onReplyClicked() {
        if (isAdded() && actionHelper != null) {
            eventParamHelper.put("group_id", notificationLogExtra.mGroupId);
            eventParamHelper.put("item_id", notificationLogExtra.mItemId);
            if (Article.class.isInstance(notificationLogExtra)) {
                eventParamHelper.put("article_class", ((Article) notificationLogExtra).mArticleClass);
                eventParamHelper.put("article_sub_class", ((Article) notificationLogExtra).mArticleSubClass);
            }
            actionHelper.openReplyDialog();
        }
    }

    /**
     * Does nothing for a null target. Logs a level-1 write event twice, once through
     * sendStatistics and once as a v3 event with comment_position set to via. It then asks the
     * helper for a level-1 reply, passing the reply user name for a reply (mReplyId > 0) and an
     * empty name otherwise.
     */
    private void openReplyEditor(CommentItem replyTo, String via) {
        if (replyTo == null) {
            return;
        }
        CommentWriteEvent writeEvent = new CommentWriteEvent();
        writeEvent.mLevel = 1;
        sendStatistics(writeEvent, null, null, true);
        EventParams builder = new EventParams(eventParamHelper, getClass());
        builder.put("comment_position", via);
        EventReporter.report(BaseApplication.getInstance(), writeEvent.toV3(builder));
        if (actionHelper == null) {
            return;
        }

        if (replyTo.mReplyId > 0) {
            actionHelper.replyToComment(
                    replyTo.getReplyUserName(), replyTo.mId, 1, via);
        } else {
            actionHelper.replyToComment(
                    "", replyTo.mId, 1, via);
        }
    }

    @Override
    public void logEvent(StatisticBase event, Article article, Map<String, Object> sourceParams) {
        if (isAdded()) {
            sendStatistics(event, sourceParams, null, true);
        }
    }

    /**
     * Merge order is source params, view params, then comment params without log extra. The
     * caller's map and behavior JSON follow, and log extra comes last when requested and
     * non-empty. The merged event goes to EventReporter.
     */
    private void sendStatistics(StatisticBase event, Map<String, Object> sourceParams,
            JSONObject behavior, boolean combineLogExtra) {
        event.combineEvent(getSourceParam());
        event.combineEvent(buildEventParams(true));
        event.combineEvent(buildCommentParams(false));
        event.combineMap(sourceParams);
        event.combineJsonObject(behavior);
        if (combineLogExtra && !StringUtils.isEmpty(logExtra)) {
            event.combineJsonObject(logExtra);
        }
        EventReporter.report(getContext(), event);
    }

    /**
     * A logged-in user may not digg their own comment: that shows a toast and returns false.
     * Otherwise it flips mUserDigg, adjusts the counts, logs, queues the action and returns true.
     * For example, count 3 and not yet dugg becomes dugg with count 4, and a logged-out user also
     * adds 1 to mAnonymousDiggCount. Undigg never takes either count below 0.
     */
    private boolean toggleDigg(CommentItem item) {
        boolean isSelf = false;
        SocialAccountManager session = SocialAccountManager.getInstance();
        if (session.isLoggedIn() && session.getUserId() == item.mUserId) {
            ToastUtil.show(R.string.ss_hint_digg_self_comment, Toast.LENGTH_SHORT);
            isSelf = true;
        } else {
            item.mUserDigg = !item.mUserDigg;
            if (item.mUserDigg) {
                item.mDiggCount++;
                if (!session.isLoggedIn()) {
                    item.mAnonymousDiggCount++;
                }
            } else {
                if (item.mDiggCount > 0) {
                    item.mDiggCount--;
                }
                if (!session.isLoggedIn() && item.mAnonymousDiggCount > 0) {
                    item.mAnonymousDiggCount--;
                }
            }
            String action = item.mUserDigg ? "digg" : "undigg";

            CommentStatisticEvent statisticEvent = null;
            if (item.mUserDigg) {
                statisticEvent = new CommentDiggEvent();
            } else {
                statisticEvent = new CommentUndiggEvent();
            }
            statisticEvent.mCommentId = String.valueOf(item.mId);
            // Level 1 for a reply (nonzero mReplyId), 0 for a top-level comment.
            statisticEvent.mLevel = (item.mReplyId != 0) ? 1 : 0;
            sendStatistics(
                    statisticEvent, null, null, true);
            // Only a digg also gets a v3 report. An undigg is reported through sendStatistics
            // alone.
            if (statisticEvent instanceof CommentDiggEvent) {
                EventReporter.report(getContext(), statisticEvent.toV3(eventParamHelper));
            } else if (statisticEvent instanceof CommentUndiggEvent) {
            }

            // The action string "digg" or "undigg" goes to BatchActionManager with the comment id
            // and the current item.
            batchActionManager.sendAction(action, item.mId, notificationLogExtra, null);
        }

        return !isSelf;
    }

    /**
     * Row layout: position 0 is the main comment. A non-empty top-reply list adds a title row plus
     * its replies, and a non-empty other-reply list does the same. With 2 top and 3 other replies:
     * 0 main, 1 top title, 2-3 top, 4 other title, 5-7 others, 8 rows in all.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Placeholder data until a page arrives. updateData merges every page into this object
         * through updateFrom, while insertComment and removeComment edit its lists directly.
         */
        private CommentDetailData detailData = new CommentDetailData(new CommentItem(), null, null,
                new ArrayList<CommentItem>(), new ArrayList<CommentItem>(),
                new ArrayList<CommentDetailData.DiggUser>(), false, 0);

        private float[] avatarCornerRadii;
        /**
         * Offset for which a next-page request was last sent. It stops the same offset from being
         * requested again while rows near the end are rebound.
         */
        private int loadOffset;
        /**
         * One global-layout listener kept across binds, so bindLikes can wait for the like strip
         * to be measured.
         */
        private ViewTreeObserver.OnGlobalLayoutListener likeLayoutListener;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_SUBITEM = 2;
        private static final int TYPE_TOP_REPLY = 3;
        private static final int TYPE_OTHER_REPLY = 4;

        /**
         * Merges the new page into the held data and redraws every row.
         */
        void updateData(CommentDetailData data) {
            detailData.updateFrom(data);
            notifyDataSetChanged();
        }

        /**
         * Maps an adapter position to its CommentItem and returns null for title rows. With 2 top
         * and 3 other replies, position 5 gives index 4, then 3 past the top title, 1 past the top
         * replies and 0 past the other title, so otherReplies.get(0). Position 4 reaches 0 at the
         * other title and returns null.
         */
        private CommentItem getItemAt(int position) {
            CommentItem item = null;
            if (position == 0) {
                item = detailData.getComment();
            } else {
                int index = position - CHILD_COUNT_PER_COMMENT;
                if (detailData.topReplies.size() > 0) {
                    if (index == 0) {
                        return null;
                    }
                    index -= CHILD_COUNT_PER_COMMENT;
                    if (index < detailData.topReplies.size()) {
                        return detailData.topReplies.get(index);
                    }
                    index -= detailData.topReplies.size();
                }
                if (detailData.otherReplies.size() > 0) {
                    if (index == 0) {
                        return null;
                    }
                    index -= CHILD_COUNT_PER_COMMENT;
                    if (index < detailData.otherReplies.size()) {
                        return detailData.otherReplies.get(index);
                    }
                }
            }
            return item;
        }

        /**
         * No rows while detached or while the main comment id is 0. Otherwise 1 for the main
         * comment plus, for each non-empty section, its size and one title. For example, 0 top and
         * 4 other replies gives 1 + 5 = 6.
         */
        @Override
        public int getItemCount() {
            if (!isAdded() || detailData.getComment().mId == 0) {
                return 0;
            }
            int count = CHILD_COUNT_PER_COMMENT;
            if (detailData.topReplies.size() > 0) {
                count += detailData.topReplies.size() + CHILD_COUNT_PER_COMMENT;
            }
            if (detailData.otherReplies.size() > 0) {
                count += detailData.otherReplies.size() + CHILD_COUNT_PER_COMMENT;
            }
            return count;
        }

        /**
         * Title types appear only at the first row of each section. With 2 top and 3 other
         * replies, position 1 is the top title. Position 4 gives index 3, minus 3 for the whole
         * top section, so 0 and the other title. Every other nonzero position is a reply.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_ITEM;
            } else {
                int index = position - CHILD_COUNT_PER_COMMENT;
                if (detailData.topReplies.size() > 0) {
                    if (index == 0) {
                        return TYPE_TOP_REPLY;
                    }
                    index -= detailData.topReplies.size() + CHILD_COUNT_PER_COMMENT;
                }
                if (detailData.otherReplies.size() > 0 && index == 0) {
                    return TYPE_OTHER_REPLY;
                }
                return TYPE_SUBITEM;
            }
        }

        /**
         * The main comment and replies share the comment layout and titles share the section
         * layout, each in a compact variant when compactMode is set. Returns null when detached.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (isAdded()) {
                switch (viewType) {
                    case TYPE_ITEM:
                    case TYPE_SUBITEM:
                        holder = new CommentViewHolder(
                                LayoutInflater.from(getContext())
                                        .inflate((!compactMode) ? com.ss.android.article.pagenewark.R.layout.comment_item :
                                                com.ss.android.article.pagenewark.R.layout.comment_item_440, parent, false));
                        break;
                    case TYPE_TOP_REPLY:
                    case TYPE_OTHER_REPLY:
                        holder = compactMode ? new SectionTitleHolder(parent,
                                com.ss.android.article.pagenewark.R.layout.comment_detail_section_title_440) :
                                new SectionTitleHolder(parent,
                                        com.ss.android.article.pagenewark.R.layout.comment_detail_section_title);
                        break;
                    default:
                        break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (!isAdded()) {
                return;
            }

            // Computed on the first bind only: 4dp in pixels, e.g. 12px at density 3. The first,
            // second, seventh and eighth slots get the radius and the rest stay 0. Used for the
            // article thumbnail.
            if (avatarCornerRadii == null) {
                float radiusInDP = 4.0f;
                float radius =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusInDP,
                                getResources().getDisplayMetrics());
                avatarCornerRadii = new float[] { radius, radius, 0, 0, 0, 0, radius, radius };
            }

            // Load the next page when ten items are left to show
            if (detailData.hasMore() && loadOffset != detailData.getOffset() && getItemCount() - position - 1 == 10) {
                // Example: with 60 rows, binding position 49 gives 60 - 49 - 1 = 10 and requests
                // replies at the current offset. loadOffset then matches that offset, so rebinding
                // the row does not repeat the request.
                loadOffset = detailData.getOffset();
                requestComments(detailData.getOffset(), LOAD_COUNT);
            }

            int viewType = getItemViewType(position);
            switch (viewType) {
                case TYPE_ITEM:
                case TYPE_SUBITEM:
                    Context context = getContext();
                    SocialAccountManager.getInstance();
                    CommentViewHolder replyHolder = (CommentViewHolder) holder;
                    final CommentItem item = getItemAt(position);
                    replyHolder.comment = item;
                    // A comment-type row with no matching item is hidden instead of bound.
                    if (item == null) {
                        holder.itemView.setVisibility(View.GONE);
                        return;
                    }
                    holder.itemView.setVisibility(View.VISIBLE);
                    // Each row registers its impression under
                    // item.getImpressionId("comment_detail") with the shared impressionParams.
                    impressionTracker.bindImpression(impressionParams, item.getImpressionId("comment_detail"),
                            ((CommentViewHolder)holder).impressionView);
                    GlideImageLoader.loadAvatar(context, item.mAvatar, replyHolder.avatarView,
                            com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
                    replyHolder.userNameView.setText(item.mUserName);
                    replyHolder.contentView.setText(item.mContent);
                    // The row tag carries the holder, so itemClickListener and the long-click
                    // handler read whatever comment is bound when the tap happens.
                    replyHolder.itemView.setTag(replyHolder);
                    replyHolder.itemView.setOnClickListener(itemClickListener);

                    final boolean canDelete;
                    // A long press opens the copy and delete-or-report menu for the holder's
                    // current comment.
                    replyHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (!isAdded()) {
                                return false;
                            }

                            CommentViewHolder holder = (CommentViewHolder) v.getTag();
                            return showActionMenu(holder.comment);
                        }
                    });

                    // Time shows only for a positive publish time whose formatted text is
                    // non-empty. Otherwise the text is cleared and the time action counts as
                    // absent when placing dots.
                    String postTime = new TimeFormatter(context).format(context, item.mPublishTime);
                    boolean hasTimeActions = false;
                    if (item.mPublishTime > 0 && !StringUtils.isEmpty(postTime)) {
                        replyHolder.timeView.setText(postTime);
                        hasTimeActions = true;
                    } else {
                        replyHolder.timeView.setText("");
                    }

                    // Reply count
                    boolean hasReplyActions = false;
                    // Only replies get a clickable reply action. The main comment's reply view
                    // loses its tag and listener, so a recycled row keeps no stale handler.
                    if (viewType == TYPE_SUBITEM) {
                        hasReplyActions = true;
                        replyHolder.replyCountView.setTag(replyHolder);
                        replyHolder.replyCountView.setOnClickListener(itemClickListener);
                    } else {
                        replyHolder.replyCountView.setTag(null);
                        replyHolder.replyCountView.setOnClickListener(null);
                    }

                    // delete
                    canDelete = CommentItem.isOwnComment(item);
                    boolean hasDeleteActions = false;
                    // Own comments get a clickable delete action. Through setReportVisibility
                    // below, they also lose the report action, which every other comment gets
                    // instead.
                    if (canDelete) {
                        hasDeleteActions = true;
                        replyHolder.deleteView.setTag(replyHolder);
                        replyHolder.deleteView.setOnClickListener(itemClickListener);
                    } else {
                        replyHolder.deleteView.setTag(null);
                        replyHolder.deleteView.setOnClickListener(null);
                    }

                    replyHolder.reportView.setTag(replyHolder);
                    replyHolder.reportView.setOnClickListener(itemClickListener);

                    replyHolder.setReportVisibility(!canDelete);
                    replyHolder.setActionsVisibility(hasTimeActions, hasReplyActions,
                            hasDeleteActions);

                    // Full mode uses the combined digg view for both the state and the count.
                    // Compact mode takes taps on the digg layout, shows the count in a separate
                    // view and marks the content container selected for the user's own comment.
                    if (!compactMode) {
                        replyHolder.diggView.setTag(replyHolder);
                        replyHolder.diggView.setOnClickListener(itemClickListener);
                        replyHolder.diggView.updateSelection(item.mUserDigg, false);
                        replyHolder.diggView.setText(ArticleCountFormatter.format(context, item.mDiggCount));
                    } else {
                        replyHolder.diggLayout.setTag(replyHolder);
                        replyHolder.diggLayout.setOnClickListener(itemClickListener);
                        replyHolder.diggCountView.setText(ArticleCountFormatter.format(context, item.mDiggCount));
                        replyHolder.diggCountView.setSelected(item.mUserDigg);
                        replyHolder.diggView.updateSelection(item.mUserDigg, false);
                        replyHolder.contentContainer.setSelected(canDelete);
                    }

                    replyHolder.articleLinkContainer.setTag(replyHolder);
                    replyHolder.articleLinkContainer.setOnClickListener(itemClickListener);

                    // Only the main comment shows the like strip and, when the response has an
                    // article title, an article link with an optional thumbnail. Reply rows hide
                    // both and drop their listeners.
                    if (viewType == TYPE_ITEM) {
                        replyHolder.likeAvatarContainer.setVisibility(View.VISIBLE);
                        bindLikes(context, replyHolder.likesCountView,
                                replyHolder.likeAvatarContainer, item);
                        replyHolder.likeAvatarContainer.setOnClickListener(clickListener);

                        if (!TextUtils.isEmpty(detailData.getArticleTitle())) {
                            replyHolder.articleLinkContainer.setVisibility(View.VISIBLE);
                            replyHolder.articleLinkTitle.setText(detailData.getArticleTitle());
                            if (TextUtils.isEmpty(detailData.getArticleImage())) {
                                replyHolder.articleLinkImage.setVisibility(View.GONE);
                            } else {
                                replyHolder.articleLinkImage.setVisibility(View.VISIBLE);
                                GlideImageLoader.loadRoundedImage(getContext(), detailData.getArticleImage(),
                                        replyHolder.articleLinkImage, avatarCornerRadii);
                            }
                        } else {
                            replyHolder.articleLinkContainer.setVisibility(View.GONE);
                        }
                    } else {
                        replyHolder.likeAvatarContainer.setVisibility(View.GONE);
                        replyHolder.likeAvatarContainer.setOnClickListener(null);

                        replyHolder.articleLinkContainer.setVisibility(View.GONE);
                        replyHolder.articleLinkContainer.setOnClickListener(null);
                    }

                    // The avatar and, outside compact mode, the user name both open the author's
                    // profile. These listeners capture item directly instead of reading the tag.
                    replyHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProfile(item);
                        }
                    });
                    if (!compactMode) {
                        replyHolder.userNameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openProfile(item);
                            }
                        });
                    }
                    break;
                case TYPE_TOP_REPLY:
                case TYPE_OTHER_REPLY:
                    SectionTitleHolder sectionHolder = (SectionTitleHolder) holder;
                    sectionHolder.setTitleRes(viewType == TYPE_TOP_REPLY ?
                            R.string.top_replies : R.string.other_replies);
                    // The divider shows only when the title sits directly below the main comment,
                    // which is true only for the first section present.
                    sectionHolder.setDividerVisible(TYPE_ITEM == getItemViewType(position - 1));
                    break;
                default:
                    break;
            }
        }

        private void openProfile(CommentItem item) {
            {
                // The "position" value from the shared event params is passed as the profile
                // source, defaulting to "detail" when empty.
                String from = (String) eventParamHelper.get("position", 2);
                from = StringUtils.isEmpty(from) ? "detail" : from;
                NativeProfileNavigator.getInstance().openProfile(getContext(), item.mUserId,
                        item.mAvatar, item.mUserName, "comment_detail_page_list",
                        from, eventParamHelper);
            }
        }

        /**
         * Until the strip has a width, this waits for a layout pass and then calls itself again.
         * After that it hides the strip when there are no diggs, or shows the count text and up to
         * five liker avatars.
         */
        private void bindLikes(final Context context,
                final TextView countView, final LinearLayout container, final CommentItem item) {
            if (container.getWidth() == 0) {
                // Removing the listener before re-adding it keeps the single listener object
                // registered at most once on this observer.
                if (likeLayoutListener != null) {
                    // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older releases
                    // use the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(
                                likeLayoutListener);
                    } else {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(
                                likeLayoutListener);
                    }
                } else {
                    likeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            // The listener has already removed itself. It rebinds only while the
                            // fragment is attached and the width is now nonzero, so a
                            // still-unmeasured strip is left alone.
                            if (isAdded() && container.getWidth() != 0) {
                                bindLikes(context, countView, container, item);
                            }
                        }
                    };
                }
                container.getViewTreeObserver().addOnGlobalLayoutListener(likeLayoutListener);
            } else if (item.mDiggCount == 0) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
                // The plural form is chosen by the raw digg count, while the number shown is the
                // formatted one.
                countView.setText(getResources().getQuantityString(
                        R.plurals.comment_detail_like_with_param, item.mDiggCount,
                        ArticleCountFormatter.format(getContext(), item.mDiggCount)));
                LinearLayout wrapper =
                        (LinearLayout) container.findViewById(com.ss.android.article.pagenewark.R.id.avatars_wrapper);
                final int maxCount = 5;
                final int avatarSize = getResources().getDimensionPixelSize(
                        com.ss.android.article.pagenewark.R.dimen.comm_detail_like_avatar_size);
                // Spacing is one sixth of the avatar size, e.g. 36px avatars get 6px right
                // margins.
                final int margin = avatarSize / 6;
                int wrapperIndex = 0;
                // Walks the digg users, skipping any without an avatar URL, and fills wrapper
                // slots in order. An SSImageView already in a slot is reused and any other child
                // there is replaced. For example, 7 users with 2 empty URLs fill 5 slots and stop.
                for (int i = 0; wrapperIndex < maxCount && i < detailData.diggUsers.size(); i++) {
                    String avatarUrl = detailData.diggUsers.get(i).avatarUrl;
                    if (TextUtils.isEmpty(avatarUrl)) {
                        continue;
                    }
                    View child = wrapper.getChildAt(wrapperIndex);
                    SSImageView avatarView = null;
                    if (child != null) {
                        if (child instanceof SSImageView) {
                            avatarView = (SSImageView) child;
                        } else {
                            wrapper.removeView(child);
                        }
                    }
                    if (avatarView == null) {
                        avatarView = new SSImageView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(avatarSize,
                                avatarSize);
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        lp.rightMargin = margin;

                        wrapper.addView(avatarView, wrapperIndex, lp);
                    }

                    wrapperIndex++;

                    GlideImageLoader.loadAvatar(context, avatarUrl, avatarView,
                            com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
                }
                // Removes leftover children from the end, e.g. 6 old children and 5 filled slots
                // leave 5.
                for (int i = wrapper.getChildCount() - 1; i >= wrapperIndex; i--) {
                    wrapper.removeViewAt(i);
                }
            }
        }

        /**
         * Toggles the holder's comment and, if the toggle happened, redraws its digg state with
         * the animation flag set. The main comment, or any row in compact mode, is recorded as
         * changed. For the main comment, a logged-in user's own liker entry is added or removed
         * before the like strip is rebound.
         */
        private void handleDigg(CommentViewHolder holder) {
            CommentItem item = holder.comment;
            // Identity comparison: only the exact object held as the adapter's main comment counts
            // as the main comment here.
            boolean isMainComment = detailData.getComment() == item;
            boolean changed = false;
            if (item != null) {
                changed = toggleDigg(item);
            }
            if (changed) {
                if (!compactMode) {
                    holder.diggView.setText(ArticleCountFormatter.format(getContext(), item.mDiggCount));
                    holder.diggView.updateSelection(item.mUserDigg, true);
                } else {
                    holder.diggCountView.setText(ArticleCountFormatter
                            .format(getContext(), item.mDiggCount));
                    holder.diggCountView.setSelected(item.mUserDigg);
                    holder.diggView.updateSelection(item.mUserDigg, true);
                }
                if (isMainComment || compactMode) {
                    recordAddedComment(item);
                    changeSet.addComment(item);

                    if (isMainComment) {
                        if (SocialAccountManager.getInstance().isLoggedIn()) {
                            if (item.mUserDigg) {
                                addSelfLike();
                            } else {
                                removeSelfLike();
                            }
                        }
                        bindLikes(getContext(), holder.likesCountView,
                                holder.likeAvatarContainer, item);
                    }
                }
            }
        }

        /**
         * Puts the current user first, so their avatar is the first of the five shown.
         */
        private void addSelfLike() {
            SocialAccountManager session = SocialAccountManager.getInstance();
            CommentDetailData.DiggUser diggUser = new CommentDetailData.DiggUser(
                    session.getUserId(), session.getUserName(), session.getAvatarUrl(), session.isLoggedIn());
            detailData.diggUsers.add(0, diggUser);
        }

        /**
         * Removes the first liker with the current user's id. The loop stops right after the
         * removal.
         */
        private void removeSelfLike() {
            SocialAccountManager session = SocialAccountManager.getInstance();
            long id = session.getUserId();
            for (CommentDetailData.DiggUser item : detailData.diggUsers) {
                if (id == item.userId) {
                    detailData.diggUsers.remove(item);
                    break;
                }
            }
        }

        private void confirmDelete(final CommentItem item) {
            // Only the current user's own comments can be deleted. The dialog's confirm callback
            // asks CommentDialogHelper to delete by id and removes the row locally.
            if (item == null || !appConfig.isCurrentUser(item.mUserId)) {
                return;
            }

            CommentDialogHelper.getInstance(getContext())
                    .showDeleteDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isAdded()) {
                                return;
                            }
                            CommentDialogHelper.getInstance(getContext()).deleteComment(item.mId);
                            removeComment(item);
                        }
                    });
        }

        /**
         * Deleting the main comment marks its reply count as -1, records it as deleted and closes
         * the screen. Deleting a reply removes it from whichever list holds an equal id and
         * announces the row, plus the title if that section empties. It then decrements the reply
         * count and records both the reply and the main comment.
         */
        void removeComment(final CommentItem item) {
            if (item == null) {
                return;
            }
            if (comment.mId == item.mId) {
                comment.mCommentCount = -1;
                recordDeletedComment(comment);
                onBackPressed();
            } else {
                int topCount = detailData.topReplies.size();
                int normalCount = detailData.otherReplies.size();
                // Position of the first section title
                int index = CHILD_COUNT_PER_COMMENT;

                // With 2 top replies, removing the first announces position 0 + 1 + 1 = 2. If that
                // empties the list, the title at 1 is announced as removed too.
                if (topCount > 0) {
                    for (int i = 0; i < detailData.topReplies.size(); i++) {
                        final CommentItem topItem = detailData.topReplies.get(i);
                        if (item.mId == topItem.mId) {
                            detailData.topReplies.remove(topItem);
                            notifyItemRemoved(i + index + CHILD_COUNT_PER_COMMENT);
                            if (detailData.topReplies.size() == 0) {
                                notifyItemRemoved(index);
                            }
                            break;
                        }
                    }
                    // After the top section, index is 1 + 1 + topCount, the other-title position,
                    // using the count taken before any removal. The step below moves index to the
                    // first other reply. For example, 2 top replies give 4 and then 5; removing
                    // other reply 1 announces 6, and an emptied section also removes the title at
                    // 4.
                    index += CHILD_COUNT_PER_COMMENT;
                }
                index += topCount;

                if (normalCount > 0) {
                    index += CHILD_COUNT_PER_COMMENT;

                    for (int i = 0; i < detailData.otherReplies.size(); i++) {
                        final CommentItem normalItem = detailData.otherReplies.get(i);
                        if (item.mId == normalItem.mId) {
                            detailData.otherReplies.remove(normalItem);
                            notifyItemRemoved(i + index);
                            if (detailData.otherReplies.size() == 0) {
                                notifyItemRemoved(index - 1);
                            }
                            break;
                        }
                    }
                }

                comment.mCommentCount--;
                showReplyCount(comment.mCommentCount);
                recordDeletedComment(item);
                recordAddedComment(comment);
            }
        }

        /**
         * Builds a two-entry menu: copy first, then delete for the user's own comment or report
         * otherwise. Returns true so the long press is consumed, or false when there is no item or
         * the fragment is detached.
         */
        private boolean showActionMenu(final CommentItem item) {
            if (item == null || !isAdded()) {
                return false;
            }

            final boolean isSelf = CommentItem.isOwnComment(item);
            final Context appContext = getContext().getApplicationContext();

            CommentMenuAdapter.CommentMenuItem[] menuItems = {
                    new CommentMenuAdapter.CommentMenuItem(
                            IconFontHelper.getCopyIcon(appContext), R.string.action_copy),
                    isSelf ? new CommentMenuAdapter.CommentMenuItem(
                            IconFontHelper.getDeleteIcon(appContext), R.string.action_delete) :
                            new CommentMenuAdapter.CommentMenuItem(
                                    IconFontHelper.getReportIcon(appContext), R.string.action_report)
            };
            new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setAdapter(new CommentMenuAdapter(menuItems),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (appContext == null || !isAdded()) {
                                        return;
                                    }

                                    // Entry 0 copies the comment text as an unlabeled plain-text
                                    // clip. Entry 1 runs delete or report, as fixed when the menu
                                    // was built.
                                    if (which == 0) {
                                        final ClipboardManager clipboardManager =
                                                (ClipboardManager) appContext.getSystemService(
                                                        Context.CLIPBOARD_SERVICE);
                                        final ClipData clip = ClipData.newPlainText(null,
                                                item.mContent);
                                        clipboardManager.setPrimaryClip(clip);
                                    } else {
                                        if (isSelf) {
                                            confirmDelete(item);
                                        } else {
                                            reportComment(item, true);
                                        }
                                    }
                                }
                            }
                    )
                    .show();
            return true;
        }

        /**
         * Builds event parameters and takes the event's observable. For each behavior JSON it
         * emits, this opens the report dialog with that JSON as text and then logs a
         * CommentSendEvent. An error emits nothing, so no dialog opens.
         */
        private void reportComment(final CommentItem item, final boolean sendLog) {
            // A reply takes the main comment's group, item and aggregation ids, and this changes
            // the reply object itself.
            if (item != comment) {
                // Replies are reported with the ids of the main comment's article
                item.mGroupId = comment.mGroupId;
                item.mItemId = comment.mItemId;
                item.mAggrType = comment.mAggrType;
            }

            StatisticEvent statisticEvent = new StatisticEvent();
            statisticEvent.combineEvent(buildEventParams(true),
                    getSourceParam(), buildCommentParams(false));
            statisticEvent.getObservable().
                    a(AndroidSchedulers.mainThread()).
                    b(new Subscriber<JSONObject>() {
                        public void openCommentDialog(final JSONObject behavior) {
                            CommentDialogManager manager = CommentDialogManager.getInstance();
                            if (manager != null) {
                                manager.setShowKeyboard(false);
                                manager.showReportDialog(getActivity(),
                                        item, behavior.toString(), replyCallback,
                                        CommentDetailFragment.this,
                                        eventParamHelper);
                            }
                            // sendLog comes from the caller: true from the long-press menu, false
                            // from the report button.
                            StatisticBase statisticEvent = new CommentSendEvent(sendLog);
                            statisticEvent.combineEvent(getSourceParam(),
                                    buildEventParams(true), buildCommentParams(false));
                            statisticEvent.combineJsonObject(logExtra);
                            EventReporter.report(getContext(), statisticEvent);
                        }

                        @Override
                        public void onNext(JSONObject object) {
                            openCommentDialog(object);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        }

        /**
         * Finds the row from the view's tag and ignores views whose tag is not a
         * CommentViewHolder. The article link, delete, digg and report taps handle their action
         * and return. A reply-count tap logs a count event and then, like a tap on the row itself,
         * falls through to the reply editor; only the row tap uses "comment_cell".
         */
        private View.OnClickListener itemClickListener = new ThrottledClickListener() {
            @Override
            public void onClick(final View v, boolean enable) {
                if (enable || !isAdded()) {
                    return;
                }
                RecyclerView.ViewHolder holder = null;
                if (CommentViewHolder.class.isInstance(v.getTag())) {
                    holder = (CommentViewHolder)v.getTag();
                } else {
                    return;
                }
                String commentPosition = "commmet_cell_icon";
                switch (v.getId()) {
                    case com.ss.android.article.pagenewark.R.id.article_link_container:
                        openDetail();
                        return;
                    case com.ss.android.article.pagenewark.R.id.comment_count:
                        CommentCountEvent statisticEvent = new CommentCountEvent();
                        statisticEvent.mCommentId = String.valueOf(((CommentViewHolder) holder).comment.mId);
                        sendStatistics(statisticEvent, null, null, true);
                        break;
                    case com.ss.android.article.pagenewark.R.id.delete:
                        confirmDelete(((CommentViewHolder)holder).comment);
                        return;
                    case com.ss.android.article.pagenewark.R.id.dig_view:
                    case com.ss.android.article.pagenewark.R.id.digg_layout:
                        handleDigg(((CommentViewHolder) holder));
                        return;
                    case com.ss.android.article.pagenewark.R.id.item_view:
                        commentPosition = "comment_cell";
                        break;
                    case com.ss.android.article.pagenewark.R.id.report:
                        reportComment(((CommentViewHolder)holder).comment, false);
                        return;
                    default:
                        return;
                }
                openReplyEditor(((CommentViewHolder) holder).comment, commentPosition);
            }
        };
    }



    /**
     * Dragging is refused while detached or while the reply dialog is open. When the like list is
     * showing, that fragment decides. Otherwise dragging is allowed on an empty list, or when row
     * 0 is the first visible row and the first fully visible row is 0 or none (-1).
     */
    @Override
    public boolean canDrag(View consume) {
        if (!isAdded() || (actionHelper != null && actionHelper.isReplyDialogShowing())) {
            return false;
        }
        LikeListDialog fragment = (LikeListDialog) getChildFragmentManager()
                .findFragmentById(com.ss.android.article.pagenewark.R.id.like_fragment_container);
        if (fragment == null) {
            return commentList.getChildCount() == 0 ||
                    (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0 &&
                            layoutManager.findFirstVisibleItemPosition() == 0);
        } else {
            return fragment.canDrag(consume);
        }
    }

    /**
     * Inside CommentDetailActivity, the activity finishes with no transition animation. Elsewhere
     * the fragment removes itself at once, committing even after state was saved.
     */
    @Override
    public void onDragDismissed(View dragView) {
        if (!isAdded()) {
            return;
        }
        if (CommentDetailActivity.class.isInstance(getActivity())) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        } else {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .setTransition(0)
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * Pops a child fragment if there is one, otherwise dismisses the drag view.
     *
     * @return if handled by self
     */
    public boolean onBackPressed() {
        // Child fragments such as the like list sit on the child back stack and are popped one at
        // a time. An exception from the child manager is logged and sent to Crashlytics, and the
        // drag view is dismissed instead.
        try {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        } catch (Exception e) {
            Log.e("", "", e);
            Crashlytics.logException(e);
        }
        return rootView.dismissDragView();
    }

    /**
     * Carries a user-facing message. onError shows it as a toast, while any other throwable only
     * goes to Crashlytics.
     */
    private static class LoadCommentsException extends RuntimeException {
        public LoadCommentsException(String reason) {
            super(reason);
        }
    }

    @Override
    public void onNext(CommentDetailData data) {
        // Each successful page arrives here and is merged by updateComments.
        updateComments(data);
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof LoadCommentsException) {
            ToastUtil.showText(throwable.getMessage(), 0);
        } else {
            Crashlytics.logException(throwable);
        }
    }

    @Override
    public void onCompleted() {

    }

    private void showLikeList() {
        // Opens the like list in the child container. The digg-detail event is logged only when a
        // dialog is returned.
        LikeListDialog dialog = LikeListDialog.show(comment, getChildFragmentManager(),
                com.ss.android.article.pagenewark.R.id.like_fragment_container);
        if (dialog != null) {
            logDiggDetail();
        }
    }

    private void logDiggDetail() {
        CommentDetailDiggEvent event = new CommentDetailDiggEvent();
        ViewEvent view = new ViewEvent();
        view.mView = "Comment Digg Detail";
        // Source params (isView false), comment ids without log extra and a ViewEvent named
        // "Comment Digg Detail" are merged into one event.
        event.combineEvent(buildEventParams(false), buildCommentParams(false), view);
        EventReporter.report(getContext(), event);
    }

    /**
     * Skipped until onViewCreated sets titleView. The plural is picked by the raw count, e.g. 1
     * versus 12, with the formatted number inserted.
     */
    private void showReplyCount(int count) {
        if (titleView != null) {
            titleView.setText(getResources().getQuantityString(
                    R.plurals.replies_with_param, count,
                    ArticleCountFormatter.format(getContext(), count)));
        }
    }

    private void insertComment(CommentItem item) {
        // A new reply goes first in the other-replies list, and the count and result follow. A row
        // insert is announced for the view, together with the section title when it is new.
        adapter.detailData.otherReplies.add(0, item);
        // index is the other-replies title position: 1 with no top replies, otherwise 1 + topSize
        // + 1, e.g. 4 for 2 top replies. A first other reply adds both the title and the row as a
        // range of 2 at index; otherwise only the row at index + 1 is announced.
        int topSize = adapter.detailData.topReplies.size();
        int index = CHILD_COUNT_PER_COMMENT + (topSize > 0 ? topSize + CHILD_COUNT_PER_COMMENT : 0);
        commentList.smoothScrollToPosition(index);
        if (adapter.detailData.otherReplies.size() == 1) {
            adapter.notifyItemRangeInserted(index, CHILD_COUNT_PER_COMMENT + 1);
        } else {
            adapter.notifyItemInserted(index + CHILD_COUNT_PER_COMMENT);
        }
        comment.mCommentCount++;
        showReplyCount(comment.mCommentCount);
        recordAddedComment(comment);
    }

    /**
     * The first page always starts at offset 0.
     */
    private void loadComments() {
        requestComments(0, LOAD_COUNT);
    }

    /**
     * A response must be non-empty JSON whose message is "success" and which has a "data" object.
     * That case produces onNext followed by onCompleted; every other outcome ends in onError with
     * a LoadCommentsException.
     */
    private void requestComments(final int offset, final int count) {
        final Context context = getContext().getApplicationContext();
        // The OnSubscribe is given, in turn, the IO scheduler from ThreadPool, the main-thread
        // scheduler and this fragment as the Observer whose onNext and onError handle the outcome.
        Observable.a((Observable.OnSubscribe<CommentDetailData>) (rxSubscriber) -> {
            boolean success = false;
            // Without a network connection it fails at once with the no-connection message.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                rxSubscriber.onError(
                        new LoadCommentsException(context.getString(R.string.ss_error_no_connections)));
            } else {
                // The query carries the group id, comment id, reply offset and count, and the
                // fromWhere path name. For example, the first page sends reply_offset=0 and
                // reply_count=50.
                UrlBuilder params = new UrlBuilder(SocialAccountManager.REPLY_LIST_URL);
                params.addParam("group_id", String.valueOf(comment.mGroupId));
                params.addParam("comment_id", String.valueOf(comment.mId));
                params.addParam("reply_offset", String.valueOf(offset));
                params.addParam("reply_count", String.valueOf(count));
                params.addParam("from", String.valueOf(fromWhere));
                String response = null;
                // Any exception from the GET leaves response null, which falls through to the
                // generic server-error message.
                try {
                    response = ApiClient.getInstance().executeGet(params.build());
                } catch (Exception e) {

                }
                String message = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        success = "success".equals(jsonObject.optString("message"));
                        if (success) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            success = data != null;
                            if (success) {
                                rxSubscriber.onNext(CommentDetailData.fromJson(data));
                                rxSubscriber.onCompleted();
                            }
                        } else {
                            // A non-success reply uses its error_message. If that field is missing
                            // or the body is not JSON, the JSONException handler clears the
                            // message and the generic server-error text is used.
                            message = jsonObject.getString("error_message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = null;
                        success = false;
                    }
                }
                if (!success) {
                    if (message == null) {
                        message = context.getString(R.string.ss_error_server_error);
                    }
                    rxSubscriber.onError(new LoadCommentsException(message));
                    rxSubscriber.onCompleted();
                }

            }
        }).b(ThreadPool.getIoScheduler()).
                a(AndroidSchedulers.mainThread()).
                a(this);
    }

    /**
     * Merges a loaded page into the fragment's main comment and carries over digg and bury state
     * from the replies passed in. It then hands the data to the adapter and, on the first page
     * only and when showKeyboard is set, opens the reply editor.
     */
    public void updateComments(CommentDetailData detailData) {
        if (!isAdded()) {
            return;
        }
        if (detailData == null) {
            return;
        }

        // Ids are copied only when positive and the aggregation type only when non-negative, so a
        // response missing them keeps the values from the arguments. Text, user and most count
        // fields are overwritten outright.
        CommentItem topic = detailData.getComment();
        if (topic.mId > 0) {
            comment.mId = topic.mId;
        }
        if (topic.mGroupId > 0) {
            comment.mGroupId = topic.mGroupId;
        }
        if (topic.mItemId > 0) {
            comment.mItemId = topic.mItemId;
        }
        if (topic.mAggrType >= 0) {
            comment.mAggrType = topic.mAggrType;
        }
        comment.mPublishTime = topic.mPublishTime;
        comment.mUserName = topic.mUserName;
        comment.mUserName = topic.mUserName;
        comment.mContent = topic.mContent;
        comment.mAvatar = topic.mAvatar;
        comment.mPlatform = topic.mPlatform;
        comment.mUserVerified = topic.mUserVerified;
        if (topic.mUserId > 0) {
            comment.mUserId = topic.mUserId;
        }
        comment.mUserProfileUrl = topic.mUserProfileUrl;
        comment.mCommentCount = topic.mCommentCount;
        // Keep the local digg count once it is known
        if (comment.mDiggCount <= 0) {
            comment.mDiggCount = topic.mDiggCount;
        }
        // The chosen count is copied back into the response. For example, local 5 and server 3
        // give 5 for both; local 0 and server 3 give 3.
        topic.mDiggCount = comment.mDiggCount;
        comment.mAnonymousDiggCount = topic.mAnonymousDiggCount;
        comment.mBuryCount = topic.mBuryCount;
        comment.mUserDigg = topic.mUserDigg;
        comment.mUserBury = topic.mUserBury;
        comment.mReplyId = topic.mReplyId;
        comment.mReplyIndex = topic.mReplyIndex;
        // The response's main comment is replaced by this fragment's object before the adapter
        // receives the data.
        detailData.setComment(comment);

        showReplyCount(comment.mCommentCount);

        // Each fetched reply takes digg and bury state from the first passed-in reply with the
        // same id, and that entry is removed. Each passed-in reply is therefore applied at most
        // once across all pages. The break right after the removal ends that inner loop.
        if (replies != null && !replies.isEmpty()) {
            if (detailData.topReplies != null && !detailData.topReplies.isEmpty()) {
                for (CommentItem detailItem : detailData.topReplies) {
                    for (CommentItem replyItem : replies) {
                        if (detailItem.mId == replyItem.mId) {
                            detailItem.mUserBury = replyItem.mUserBury;
                            detailItem.mUserDigg = replyItem.mUserDigg;
                            detailItem.mDiggCount = replyItem.mDiggCount;
                            detailItem.mBuryCount = replyItem.mBuryCount;
                            replies.remove(replyItem);
                            break;
                        }
                    }
                }
            }
            if (detailData.otherReplies != null && !detailData.otherReplies.isEmpty()) {
                for (CommentItem detailItem : detailData.otherReplies) {
                    for (CommentItem replyItem : replies) {
                        if (detailItem.mId == replyItem.mId) {
                            detailItem.mUserDigg = replyItem.mUserDigg;
                            detailItem.mUserBury = replyItem.mUserBury;
                            detailItem.mDiggCount = replyItem.mDiggCount;
                            detailItem.mBuryCount = replyItem.mBuryCount;
                            replies.remove(replyItem);
                            break;
                        }
                    }
                }
            }
        }

        adapter.updateData(detailData);

        // iconLogged stays set, so later pages never open the editor again.
        if (!iconLogged && showKeyboard) {
            iconLogged = true;
            openReplyEditor(comment, "commmet_cell_icon");
        }
    }

    /**
     * Needs positive group and item ids and a non-negative aggregation type. For each behavior
     * JSON from the source event's observable, it builds the article detail intent, posts a
     * refresh event for the group, reports a result event in both formats and starts the activity.
     */
    private void openDetail() {
        if (isAdded() && comment != null && comment.mGroupId > 0 && comment.mItemId > 0 && comment.mAggrType >= 0) {
            buildEventParams(false).getObservable().
                    a(AndroidSchedulers.mainThread()).
                    b(new Subscriber<JSONObject>() {
                public void openDetailPage(JSONObject behavior) {
                    Intent intent = new Intent(getContext(), NewDetailActivity.class);
                    // list_type 7 and view_single_id true are passed as they are. detail_source is
                    // the behavior JSON as text, and the bundle from the shared event params adds
                    // enter_from "click_comment_detail".
                    intent.putExtra("list_type", 7);
                    intent.putExtra("group_id", comment.mGroupId);
                    intent.putExtra("item_id", comment.mItemId);
                    intent.putExtra("aggr_type", comment.mAggrType);
                    intent.putExtra("detail_source", behavior.toString());
                    intent.putExtra("view_single_id", true);

                    EventParams builder = new EventParams(eventParamHelper, getClass());
                    builder.put("enter_from", "click_comment_detail");
                    intent.putExtras(builder.toBundle(null));

                    Map<String, Object> params = new HashMap<>();
                    params.put("View Section", "Comment Detail");
                    params.put("Group ID", String.valueOf(comment.mGroupId));
                    params.put("Item ID", String.valueOf(comment.mItemId));
                    params.put("Aggr Type", comment.mAggrType);

                    DetailEventPoster.post(new DetailEventPoster.DetailRefreshEvent(comment.mGroupId));

                    // The v1 result event carries no log extra. The v3 copy uses enter_from
                    // "click_message", unlike the intent's bundle.
                    ResultEvent resultEvent = new ResultEvent();
                    sendStatistics(resultEvent, params, null, false);

                    EventParams v3EventParamsBuilder = new EventParams(eventParamHelper, getClass());
                    v3EventParamsBuilder.put("group_id", comment.mGroupId);
                    v3EventParamsBuilder.put("item_id", comment.mItemId);
                    v3EventParamsBuilder.put("enter_from", "click_message");
                    EventReporter.report(BaseApplication.getInstance(), resultEvent.toV3(v3EventParamsBuilder));


                    startActivity(intent);
                }

                @Override
                public void onNext(JSONObject object) {
                    openDetailPage(object);
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onCompleted() {
                }
            });
        }
    }

    /**
     * Reports locked while the fragment is detached. Otherwise it calls dismissReplyDialog and
     * returns its result, or false when there is no helper.
     */
    public boolean isNavigationLocked() {
        if (!isAdded()) {
            return true;
        }
        if (actionHelper != null) {
            return actionHelper.dismissReplyDialog();
        }
        return false;
    }
}

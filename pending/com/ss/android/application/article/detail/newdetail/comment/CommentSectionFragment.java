/*
 * Hosts an article's comment list in a RecyclerView and routes user actions on comments (reply,
 * digg, share, delete, write) to helpers, statistics events and an enclosing host. Creation reads
 * an ArticleSummary from the fragment arguments; if it is missing or invalid the activity is
 * finished, otherwise the action helper, the data loader and the impression setup are built and
 * loading starts at once. Loaded data flows from CommentDataLoader into onDataLoaded and the
 * adapter. Edits go through the loader's editor, whose commit reports a count delta that is passed
 * up to the CommentHost. Impressions are queued by adapter position and reported only once that
 * position is on screen.
 */
package com.ss.android.application.article.detail.newdetail.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.application.app.batchaction.BatchActionManager;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.application.app.core.ActionListener;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.app.settings.AppManager;
import com.ss.android.application.app.statistic.events.CommentWriteEvent;
import com.ss.android.application.app.statistic.events.CommentReplyClickEvent;
import com.ss.android.application.app.statistic.events.CommentPostEvent;
import com.ss.android.application.app.statistic.events.ReplyPostEvent;
import com.ss.android.application.app.statistic.events.CommentBoxEvent;
import com.ss.android.application.app.statistic.events.CommentBottomEvent;
import com.ss.android.application.app.statistic.events.CommentShareEvent;
import com.ss.android.application.app.statistic.events.CommentDiggBaseEvent;
import com.ss.android.application.app.statistic.events.CommentDiggEvent;
import com.ss.android.application.app.statistic.events.CommentUndiggEvent;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.CommentGroupFilter;
import com.ss.android.application.article.comment.CommentListController;
import com.ss.android.application.article.comment.CommentViewListener;
import com.ss.android.application.article.comment.CommentDialogHelper;
import com.ss.android.application.article.detail.CommentActionHelper;
import com.ss.android.application.article.detail.DetailActionListener;
import com.ss.android.application.article.share.CommentDialogManager;
import com.ss.android.application.article.share.CommentSubmitHelper;
import com.ss.android.application.article.view.ThrottledClickListener;
import com.ss.android.application.social.SocialListener;
import com.ss.android.framework.handler.MessageHandler;
import com.ss.android.framework.impression.ImpressionManager;
import com.ss.android.framework.impression.ImpressionTracker;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.BaseFragment;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvent;
import com.ss.android.framework.statistic.event.StatisticEventBase;
import com.ss.android.framework.statistic.event.StatisticParams;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.base.SSImageView;
import com.bytedance.article.common.impression.ImpressionParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the adapter, the data loader, the action helper, login changes and
 * handler messages, so these collaborators call back into this one object rather than into
 * separate listeners.
 */
public class CommentSectionFragment extends BaseFragment implements CommentViewListener,
        CommentActionHelper.CommentActionListener,
        CommentDataLoader.CommentCallback,
        CommentListAdapter.CommentItemListener,
        SocialListener,
        MessageHandler.EventHandler {

    /**
     * Parcelable snapshot of the article fields the fragment needs, so it can travel in the
     * arguments Bundle and survive fragment recreation.
     */
    public static class ArticleSummary implements Parcelable {
        public static final Creator<ArticleSummary> CREATOR = new Creator<ArticleSummary>() {
            @Override
            public ArticleSummary createFromParcel(Parcel source) {
                return new ArticleSummary(source);
            }

            @Override
            public ArticleSummary[] newArray(int size) {
                return new ArticleSummary[size];
            }
        };

        final SpipeItem spipeItem;
        final int aggrType;
        final int commentCount;

        /**
         * Article is stored directly as the SpipeItem, while the aggregation type and comment
         * count are copied out when the summary is built.
         */
        public ArticleSummary(Article article) {
            spipeItem = article;
            aggrType = article.getAggrType();
            commentCount = article.mCommentCount;
        }

        /**
         * A summary with a null item or a negative comment count is rejected; loadArguments then
         * makes onCreate finish the activity.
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
            // Field order here must match the Parcel constructor below (item, aggrType,
            // commentCount); changing one without the other would misread the Parcel.
            dest.writeParcelable(spipeItem, flags);
            dest.writeInt(aggrType);
            dest.writeInt(commentCount);
        }

        protected ArticleSummary(Parcel in) {
            // Uses SpipeItem's class loader so the nested Parcelable can be rebuilt when the
            // Bundle is unparcelled.
            this.spipeItem = in.readParcelable(SpipeItem.class.getClassLoader());
            this.aggrType = in.readInt();
            this.commentCount = in.readInt();
        }
    }

    /**
     * Convenience overload that wraps the Article in an ArticleSummary first.
     */
    public static CommentSectionFragment newInstance(Article article, boolean openEdit, int style) {
        return newInstance(new ArticleSummary(article), openEdit, style);
    }

    /**
     * The Bundle keys written here must match the ones read in loadArguments. "show_keyboard"
     * makes the writer open once the first data load completes, and a style of 1 selects the dark
     * empty view with no head entry.
     */
    public static CommentSectionFragment newInstance(ArticleSummary summary, boolean openEdit, int style) {
        CommentSectionFragment fragment = new CommentSectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_article_summary", summary);
        args.putBoolean("show_keyboard", openEdit);
        args.putInt("arg_style", style);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by a parent fragment or by the activity and found through findCommentHost.
     * updateCommentCount receives signed deltas, for example +1 after a post or the delta reported
     * by an editor commit.
     */
    public interface CommentHost {
        void showReplies(CommentItem commentItem, ArrayList<CommentItem> replies,
                         boolean isClickCardHead);
        void updateCommentCount(int offset);
        boolean isCommentEnabled();
    }

    private AppConfig accountManager;
    private BatchActionManager batchActionManager;
    private CommentActionHelper detailActions;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentListAdapter adapter;
    private CommentDataLoader dataLoader;
    private View emptyView;
    private CommentListController commentManager;

    private ArticleSummary summary;
    /**
     * Style 1 picks the dark empty-view stub and turns off the head entry; any other value uses
     * the normal stub and may show the head entry.
     */
    private int style = 0;
    private CommentHost host;
    private DetailActionListener sourceProvider;

    private ImpressionTracker impressionTracker;
    private ImpressionParams impressionParams;
    private String logExtra;
    private boolean showKeyboard;

    private boolean showHeadEntry;
    private String hintText;
    private SSImageView avatarView;
    /**
     * MessageHandler passes its messages back to handleMsg, which forwards them to detailActions;
     * this handler is also given to CommentActionHelper.
     */
    private Handler handler = new MessageHandler(this);
    /**
     * Submit callback handed to the share dialog; it logs its fixed source tag on submit and
     * ignores results.
     */
    private CommentSubmitHelper.SubmitCallback submitListener = new CommentSubmitHelper.SubmitCallback() {
        private String source = "CommentSectionFragment";

        @Override
        public void onResult(int resultCode, Intent data) {
        }

        @Override
        public void onSubmit(Intent data) {
            Log.d(getClass().getSimpleName(), "onSubmit  " + source);
        }
    };

    public static class ActivityResultHandler {
        public static boolean handleResult(int requestCode, int resultCode, Intent data,
                                           CommentSectionFragment commentSectionFragment) {
            // Only request code 255 is handled here; any other code returns false so the caller
            // can route the result elsewhere.
            if (255 != requestCode) {
                return false;
            }
            boolean handled = false;
            if (Activity.RESULT_OK == resultCode && null != data) {
                ArrayList<CommentItem> commentItem = data.getParcelableArrayListExtra(
                        "ext_comments");
                ArrayList<CommentItem> deletedItems =
                        data.getParcelableArrayListExtra("ext_comments_deleted");
                // Null entries in the deleted list are skipped, so only real items contribute
                // their ids.
                List<Long> deleteIDs = new ArrayList<>();
                if (deletedItems != null) {
                    for (CommentItem item : deletedItems) {
                        if (item != null) {
                            deleteIDs.add(item.mId);
                        }
                    }
                }
                // The fragment is updated only when there is at least one added comment or one
                // deleted id; otherwise false is returned even for a RESULT_OK result.
                if ((commentItem != null && !commentItem.isEmpty()) ||
                        !deleteIDs.isEmpty()) {
                    commentSectionFragment.applyResult(commentItem, deleteIDs);
                    handled = true;
                }
            }
            return handled;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without valid arguments the fragment cannot show anything, so the hosting activity is
        // finished with no transition animation and no components are built.
        if (!loadArguments()) {
            this.getActivity().finish();
            this.getActivity().overridePendingTransition(0, 0);
        } else {
            initComponents();
        }
    }

    /**
     * Returns false when there are no arguments or the summary fails isValid. logExtra is stored
     * into eventParamHelper before the summary is checked, so it is recorded even when loading
     * fails.
     */
    protected boolean loadArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        logExtra = args.getString("log_extra");
        summary = args.getParcelable("arg_article_summary");
        eventParamHelper.put("log_extra_v1", logExtra);
        if (summary == null || !summary.isValid()) {
            return false;
        }
        style = args.getInt("arg_style", 0);
        showKeyboard = args.getBoolean("show_keyboard");
        return true;
    }

    protected void initComponents() {
        // Hosts are looked up once here and cached; host and sourceProvider stay null when neither
        // a parent fragment nor the activity implements the interface, and later calls check for
        // that.
        host = findCommentHost();
        sourceProvider = getDetailHost();
        accountManager = AppConfig.getInstance();
        batchActionManager = new BatchActionManager(getContext(), accountManager);
        detailActions = new CommentActionHelper((AbsActivity) getActivity(), eventParamHelper, handler,
                batchActionManager, this, this, style);
        detailActions.setActionListener(getDisplayHost());
        // Loading starts during onCreate, before any view exists; the result later reaches
        // onDataLoaded.
        dataLoader = new CommentDataLoader(getContext(), summary.spipeItem, this);
        dataLoader.load();
        commentManager = new CommentListController(this, summary.spipeItem, getDetailHost(), logExtra);
        impressionTracker = new ImpressionTracker();
        // Impression key is the group id as a string, for example group 42 gives the key "42"; the
        // extra JSON carries the group, item and aggregation ids.
        impressionParams = new ImpressionParams() {
            @Override
            public String getImpressionKey() {
                return String.valueOf(summary.spipeItem.mGroupId);
            }

            @Override
            public int getImpressionType() {
                return 2;
            }

            @Override
            public JSONObject getImpressionExtra() {
                JSONObject extra = new JSONObject();
                try {
                    extra.put("group_id", summary.spipeItem.mGroupId);
                    extra.put("item_id", summary.spipeItem.mItemId);
                    extra.put("aggr_type", summary.spipeItem.mAggrType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSON error the extra is dropped entirely and null is returned, rather
                    // than a partly filled object.
                    extra = null;
                }
                return extra;
            }
        };
        // The head entry is never shown for style 1; for other styles it depends on the app config
        // switch.
        if (1 != style) {
            showHeadEntry = AppConfig.getInstance().isCommentHeadEntryEnabled();
            if (showHeadEntry) {
                hintText = AppManager.getInstance().settings.getCommentHint();
                // An empty or missing configured hint falls back to the local "write comment"
                // string.
                if (TextUtils.isEmpty(hintText)) {
                    hintText = getString(R.string.write_comment);
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.comment_section;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Local view reference, assigned to the field only after its adapter and listeners are
        // set.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(com.ss.android.fantasy.R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentListAdapter(getContext(), style, this,
                impressionTracker, impressionParams);
        recyclerView.setAdapter(adapter);
        adapter.setEventParamHelper(eventParamHelper);
        // Nested scrolling is turned off so the list scrolls together with an enclosing scrolling
        // parent rather than on its own.
        recyclerView.setNestedScrollingEnabled(false);

        // Every scroll retries the queued impressions, because items bound off screen become
        // reportable once they scroll into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                flushVisibleImpressions();
            }
        });
        this.recyclerView = recyclerView;

        // With the head entry shown, the spacer below it takes the empty-view role, so
        // onDataLoaded toggles the spacer instead of an inflated stub.
        if (showHeadEntry) {
            View headEntry = view.findViewById(com.ss.android.article.pagenewark.R.id.comment_head_entry);
            headEntry.setVisibility(View.VISIBLE);
            headEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEntryClick("comment_list_top");
                }
            });
            ((TextView) headEntry.findViewById(com.ss.android.article.pagenewark.R.id.header_text_hint)).setText(hintText);
            avatarView = (SSImageView) headEntry.findViewById(com.ss.android.article.pagenewark.R.id.avatar_icon);
            if (SocialAccountManager.getInstance().isLoggedIn()) {
                GlideImageLoader.loadAvatar(getContext(), SocialAccountManager.getInstance().getAvatarUrl(),
                        avatarView, com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
            }
            // Registration is undone in onDestroy under the same showHeadEntry check, keeping add
            // and remove paired.
            SocialAccountManager.getInstance().addListener(this);
            emptyView = view.findViewById(com.ss.android.article.pagenewark.R.id.comment_head_entry_bottom_space);
        } else {
            // The stub is inflated right away and then hidden; onDataLoaded shows it only when the
            // loaded comment list is empty.
            ViewStub emptyViewStub = 1 == style
                    ? (ViewStub) view.findViewById(com.ss.android.article.pagenewark.R.id.empty_view_stub_dark)
                    : (ViewStub) view.findViewById(com.ss.android.article.pagenewark.R.id.empty_view_stub);
            emptyView = emptyViewStub.inflate();
            emptyView.setVisibility(View.GONE);
            emptyView.setOnClickListener(new ThrottledClickListener(){
                @Override
                public void onClick(View v, boolean throttled) {
                    // Throttled clicks are ignored, so rapid taps do not send duplicate events or
                    // open the writer twice.
                    if (!throttled) {
                        sendEvent(new CommentBoxEvent());
                        onEntryClick("article_bottom");
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (impressionTracker != null) {
            impressionTracker.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (impressionTracker != null) {
            impressionTracker.pause();
        }
        // The display is paused only once detailActions exists, which is not the case when
        // onCreate failed on bad arguments.
        if (detailActions != null) {
            pauseDisplay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the conditional registration in onViewCreated.
        if (showHeadEntry) {
            SocialAccountManager.getInstance().removeListener(this);
        }
        if (impressionTracker != null) {
            // Hands the tracked impressions to the global ImpressionManager's unregister call when
            // the fragment is destroyed.
            ImpressionManager.getInstance().unregister(impressionTracker.getImpressions());
        }
    }

    @Override
    public void onReply(CommentItem item) {
        CommentReplyClickEvent irc = new CommentReplyClickEvent();
        irc.mCommentId = String.valueOf(item.mId);
        sendEvent(irc);
        if (host != null) {
            // The last flag is true when the tapped comment has no replies yet.
            host.showReplies(item, adapter.getReplies(item), item.mCommentCount == 0);
        }
    }

    @Override
    public void onCommentLongClick(CommentItem commentItem) {
        // The delete dialog is offered only for the current user's own comments; long clicks on
        // other comments do nothing.
        if (commentItem != null && AppConfig.getInstance().isCurrentUser(commentItem.mUserId)) {
            CommentDialogHelper.getInstance(getContext()).showDeleteDialog(getContext(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteComment(commentItem);
                        }
                    });
        }
    }

    @Override
    public void onReplyCompleted(CommentItem parent, CommentItem topParent,
                                 ArrayList<CommentItem> existed) {
        // A reply whose direct parent is the top comment counts as a comment post; a reply to a
        // reply counts as a reply post, and then the host gets true as its last argument.
        sendEvent(parent == topParent ? new CommentPostEvent() : new ReplyPostEvent());
        if (host != null) {
            host.showReplies(topParent, existed, parent != topParent);
        }
    }

    @Override
    public void onBottomCommentClick() {
        sendEvent(new CommentBottomEvent());
        onEntryClick("article_bottom");
    }

    @Override
    public void refreshComments(boolean manualRefresh) {
        // The manual-refresh flag is not used; every refresh simply reloads through the data
        // loader.
        dataLoader.load();
    }

    @Override
    public void onItemVisible(CommentItem item, int position) {
        // The item is queued by adapter position, so flushVisibleImpressions reports it once the
        // layout manager confirms that position is on screen. A second item bound to the same
        // position replaces the first in the queue.
        pendingItems.put(position, item);
        flushVisibleImpressions();
    }

    @Override
    public void onShareClick(final CommentItem item, final boolean fromBottom) {
        DetailActionListener acquirer = getDetailHost();
        // Sharing needs a detail host with non-null params; without either, the click is dropped
        // silently.
        if (acquirer == null) {
            return;
        }
        if (acquirer.getParams(false) == null) {
            return;
        }
        StatisticEvent event = new StatisticEvent();
        // Merges the host's source and params with this article's statistic params into one event
        // whose emitted value is used as the share payload.
        event.combineEvent(acquirer.getSourceParam(), acquirer.getParams(true), getEventParams());
        event.getObservable().a(rx.a.b.a_2.a()).b(new rx.i() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object eventParam) {
                // The emitted value is expected to be the combined JSONObject; its string form is
                // passed to the share dialog.
                shareWith((JSONObject) eventParam);
            }

            public void shareWith(JSONObject eventParam) {
                CommentDialogManager dialogManager = CommentDialogManager.getInstance();
                if (dialogManager != null) {
                    // Repost is switched off on the shared dialog manager before showing the share
                    // dialog.
                    dialogManager.setRepostEnabled(false);
                    dialogManager.showShareDialog(getActivity(), item, eventParam.toString(),
                            submitListener, sourceProvider, eventParamHelper);
                }
                // The share event is sent even when no dialog manager is available.
                CommentShareEvent share = new CommentShareEvent(fromBottom);
                sendEvent(share);
            }
        });
    }

    @Override
    public boolean onDiggClick(CommentItem item) {
        boolean diggCompleted = false;
        SocialAccountManager accountManager = SocialAccountManager.getInstance();
        // Digging one's own comment is refused with a toast and returns false without sending any
        // event.
        if (accountManager.isLoggedIn() && accountManager.getUserId() == item.mUserId) {
            ToastUtil.show(R.string.ss_hint_digg_self_comment, android.widget.Toast.LENGTH_SHORT);
            return diggCompleted;
        }

        Context context = getContext();
        String action;
        boolean diggAction;
        CommentDiggBaseEvent diggEventV1;
        // The action flips the current state: an item not yet dug sends "digg", one already dug
        // sends "undigg".
        diggAction = !item.mUserDigg;
        action = diggAction ? "digg" : "undigg";
        diggEventV1 = diggAction ? new CommentDiggEvent() : new CommentUndiggEvent();

        diggEventV1.mCommentId = String.valueOf(item.mId);
        // Level is 0 for a top comment (reply id 0) and 1 for any reply.
        diggEventV1.mLevel = (item.mReplyId == 0 ? 0 : 1);
        diggEventV1.combineJsonObject(logExtra);
        sendEvent(diggEventV1);
        // Only digg, not undigg, is also reported in the v3 format.
        if (diggEventV1 instanceof CommentDiggEvent) {
            EventReporter.report(context, diggEventV1.toV3(eventParamHelper));
        }

        // Local state changes only when the batch manager accepts the action. Example: mUserDigg
        // false with count 5 becomes true with count 6; undigg from 6 gives 5.
        diggCompleted = batchActionManager.sendAction(action, item.mId, summary.spipeItem, null);
        if (diggCompleted) {
            // toggle digg status
            item.mUserDigg = !item.mUserDigg;

            // flush digg count
            if (item.mUserDigg) {
                item.mDiggCount++;
            } else if (item.mDiggCount > 0) {
                item.mDiggCount--;
            }
        }

        return diggCompleted;
    }

    /**
     * Maps adapter position to the item waiting for its impression report; each key holds at most
     * one item.
     */
    private final SparseArray<CommentItem> pendingItems = new SparseArray<>();
    /**
     * Reports and dequeues only items whose positions lie in the visible range. Example: visible 3
     * to 6 with items queued at 2 and 4 reports 4 and leaves 2 queued for a later scroll.
     */
    private void flushVisibleImpressions() {
        if (pendingItems.size() == 0) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; i++) {
            CommentItem comment = pendingItems.get(i);
            if (comment != null) {
                commentManager.reportImpression(comment);
                pendingItems.remove(i);
            }
        }
    }

    @Override
    public void onDataLoaded(CommentGroupFilter result) {
        // The empty view tracks only the comments list; with the head entry shown this toggles the
        // bottom spacer.
        adapter.setData(result);
        if (emptyView != null) {
            emptyView.setVisibility(result.comments.isEmpty() ? View.VISIBLE : View.GONE);
        }

        if (showKeyboard) {
            // The flag is cleared before use so the writer opens at most once, on the first
            // completed load, not on later reloads.
            showKeyboard = false;
            // Opens the writer itself only when there is no comment host or the host reports
            // comments disabled.
            if (findCommentHost() == null || !findCommentHost().isCommentEnabled()) {
                onEntryClick("comment_cell");
            }
        }

        commentManager.onCommentsLoaded();
    }

    @Override
    public void onCommentCountChanged(int count) {
        adapter.setCommentCount(count);
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    /**
     * Checks this fragment first, then each ancestor fragment in turn, then the activity, and
     * returns the first CommentHost found, or null.
     */
    @SuppressWarnings("unchecked")
    private CommentHost findCommentHost() {
        CommentHost host = null;
        Fragment parent = this instanceof CommentHost ? this : getParentFragment();
        while (parent != null && !(parent instanceof CommentHost)) {
            parent = parent.getParentFragment();
        }
        if (parent != null) {
            host = (CommentHost) parent;
        } else {
            host = CommentHost.class.isInstance(getActivity()) ? (CommentHost) getActivity() : null;
        }
        return host;
    }

    @SuppressWarnings("unchecked")
    private DetailActionListener getDetailHost() {
        DetailActionListener host = null;
        Fragment parent = this instanceof DetailActionListener ? this : getParentFragment();
        while (parent != null && !(parent instanceof DetailActionListener)) {
            parent = parent.getParentFragment();
        }
        if (parent != null) {
            host = (DetailActionListener) parent;
        } else {
            host = DetailActionListener.class.isInstance(getActivity()) ?
                    (DetailActionListener) getActivity() : null;
        }
        return host;
    }

    @SuppressWarnings("unchecked")
    private ActionListener getDisplayHost() {
        ActionListener host = null;
        Fragment parent = this instanceof ActionListener ? this : getParentFragment();
        while (parent != null && !(parent instanceof ActionListener)) {
            parent = parent.getParentFragment();
        }
        if (parent != null) {
            host = (ActionListener) parent;
        } else {
            host = ActionListener.class.isInstance(getActivity()) ?
                    (ActionListener) getActivity() : null;
        }
        return host;
    }

    @Override
    public void handleMsg(Message msg) {
        // Messages that arrive after detach, or when onCreate skipped setup, are dropped.
        if (!isAdded() || detailActions == null) {
            return;
        }

        if (detailActions.handleMessage(msg)) {
            return;
        }
    }

    @Override
    public void onCommentPosted(CommentItem comment) {
        if (!isAdded()) {
            return;
        }

        // A freshly posted comment goes to the top of the list, the host count rises by one, and
        // the list scrolls to position 0 so it is seen.
        dataLoader.edit().insert(0, comment)
                .commit();
        if (host != null) {
            host.updateCommentCount(1);
        }
        layoutManager.scrollToPosition(0);
    }

    @Override
    public void onRefreshRequested() {
        if (isAdded() && detailActions != null) {
            detailActions.refresh();
        }
    }

    @Override
    public SpipeItem getSpipeItem() {
        return summary.spipeItem;
    }

    @Override
    public long getImpressionId() {
        return 0;
    }

    private void sendEvent(StatisticEventBase event) {
        // Events are dropped when no DetailActionListener was found, since their source params
        // come from it.
        if (null != sourceProvider) {
            event.combineEvent(sourceProvider.getSourceParam(), sourceProvider.getParams(true),
                    getEventParams());
            EventReporter.report(getContext(), event);
        }
    }

    private StatisticParams getEventParams() {
        return Article.getStatisticParams(summary.spipeItem);
    }

    /**
     * Sends a level-0 write event both through sendEvent and in v3 form tagged with the position
     * the writer was opened from.
     */
    public void onEntryClick(String position) {
        CommentWriteEvent ev = new CommentWriteEvent();
        ev.mLevel = 0;
        sendEvent(ev);
        EventParams params = new EventParams(eventParamHelper, getClass());
        params.put("comment_position", position);
        EventReporter.report(BaseApplication.getInstance(), ev.toV3(params));
        // Opens the writer with empty text and zero ids, which onEntryClick uses for a new
        // top-level comment.
        detailActions.writeComment("", 0, 0, position);
    }

    public boolean pauseDisplay() {
        return detailActions.pauseDisplay();
    }

    public boolean resumeDisplay() {
        return detailActions.resumeDisplay();
    }

    private void deleteComment(CommentItem comment) {
        if (comment != null) {
            // The count delta comes from the editor's commit; when it is zero the comment helper
            // and the host are not told.
            int offset = dataLoader.edit().remove(comment.mId)
                    .commit()
                    .getCountDelta();
            if (offset != 0) {
                CommentDialogHelper.getInstance(getContext()).deleteComment(comment.mId);
                if (host != null) {
                    host.updateCommentCount(offset);
                }
            }
        }
    }

    public void applyResult(ArrayList<CommentItem> pendingComments, List<Long> deletedComments) {
        // All additions and removals go through one editor and one commit, so the host gets a
        // single net delta, for example one combined update rather than three after two adds and
        // one removal.
        CommentDataLoader.CommentListEditor editor = dataLoader.edit();
        if (pendingComments != null && !pendingComments.isEmpty()) {
            for (CommentItem comment : pendingComments) {
                editor.add(comment);
            }
        }
        if (deletedComments != null) {
            for (Long id : deletedComments) {
                editor.remove(id);
            }
        }
        // A net delta of zero, such as adds cancelled by removals, sends no host update.
        int deltaCount = editor.commit().getCountDelta();
        if (deltaCount != 0 && host != null) {
            host.updateCommentCount(deltaCount);
        }
    }

    /**
     * Both position getters use layoutManager, which exists only after onViewCreated.
     */
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getFirstCompletelyVisiblePosition() {
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onLoginStateChanged(boolean logined, int actionType) {
        // Acts only on a login with the head entry shown; logouts leave the avatar as it was.
        if (showHeadEntry && avatarView != null && logined) {
            if (SocialAccountManager.getInstance().isLoggedIn()) {
                GlideImageLoader.loadAvatar(getContext(), SocialAccountManager.getInstance().getAvatarUrl(),
                        avatarView, com.ss.android.article.pagenewark.R.drawable.headportrait_loading);
            } else {
                // When the account manager still reports no login, the loading placeholder
                // drawable is shown instead of an avatar.
                GlideImageLoader.loadImage(getContext(),
                        Integer.valueOf(com.ss.android.article.pagenewark.R.drawable.headportrait_loading),
                        avatarView);
            }
        }
    }
}

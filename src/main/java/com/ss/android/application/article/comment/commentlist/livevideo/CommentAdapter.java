/*
 * Backs a RecyclerView with a flat list of top-level comments and their replies, followed by
 * exactly one footer row that shows loading, error or tip states. The current list lives in
 * commentList; submitState first snapshots it into oldCommentList, then overwrites it, and lets
 * DiffUtil compare the two through CommentDiffCallback, so both copies must be in place before the
 * diff runs. handleCommentEvent applies add, delete and update events to a copy of the current
 * state and then goes through submitState. View holders bind CommentItem fields and send clicks,
 * long presses and paging requests to the CommentAdapterListener.
 */
package com.ss.android.application.article.comment.commentlist.livevideo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.crashlytics.android.Crashlytics;
import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionManager;
import com.bytedance.article.common.impression.ImpressionView;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.comment.ActionItem;
import com.ss.android.application.article.comment.CommentActions;
import com.ss.android.application.article.comment.CommentEvent;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.commentlist.CommentListState;
import com.ss.android.application.article.comment.widget.ActionDialog;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.AutoCollapseTextView;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.feed.state.FeedLoadStateView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Adapter positions 0 to size-1 map to commentList.mDisplayedComments and position size is the
 * footer; every position-based method keeps that layout.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only by updateCommentDigg for styles other than 2, passed to String.format with the
     * digg count.
     */
    private final String diggFormat;
    private EventParams mStatisticParams;
    /**
     * The state every position lookup reads; it is replaced only through submitState, so the
     * snapshot and diff stay consistent.
     */
    protected final CommentListState commentList = new CommentListState();
    /**
     * Holds the state from before the latest submitState, read only while the diff for that call
     * is computed.
     */
    private final CommentListState oldCommentList = new CommentListState();
    /**
     * Reads commentList and oldCommentList directly, so a diff is valid only inside submitState,
     * after both have been filled.
     */
    private final DiffUtil.Callback diffCallback = new CommentDiffCallback();

    protected final CommentAdapterListener listener;
    /**
     * 0 means no error, 1 shows the network error and any other positive value shows the unknown
     * error when the footer is bound; submitState resets it to 0.
     */
    protected int footerState;
    /**
     * Set while attached and null after detach; only updateFooterState reads it, to reach the
     * footer view that is on screen.
     */
    private RecyclerView recyclerView;
    private final ItemActionManager batchActionHelper;
    private final LayoutInflater inflater;
    /**
     * Picks layouts: 1 uses the dark layouts, 0 the venus layouts and any other value the 440
     * layouts; value 2 also makes the holders look up the separate digg layout, digg count and
     * content container views.
     */
    private final int styleType;
    private Context context;
    /**
     * Receives an impression for each bound comment or reply, grouped under impressionContext.
     */
    private final ImpressionManager impressionManager;
    private final ImpressionGroup impressionContext;

    /**
     * onDiggClick returns whether the digg views should be refreshed, and onLoadMore is called
     * both from footer binding and from the reload action.
     */
    public interface CommentAdapterListener {
        void onBindComment(BaseCommentViewHolder commentViewHolder);

        void onRepliesClick(CommentItem commentItem);

        void onDeleteComment(CommentItem commentItem);

        void onFooterClick();

        void onLoadMore(boolean backGroundUpdate);

        boolean onDiggClick(CommentItem commentItem);

        void onCommentMenuAction(CommentItem commentItem, boolean hot);

        void onCommentClick(CommentItem commentItem, CommentItem parent, ArrayList<CommentItem> comments);
    }

    /**
     * The digg format string is read from resources once here; the inflater and context come from
     * the same Context, which long presses also need to be an Activity.
     */
    public CommentAdapter(Context context, int styleType, CommentAdapterListener listener,
                          ImpressionManager impressionManager, ImpressionGroup impressionContext) {
        diggFormat = context.getString(R.string.ss_comment_digg_fmt);
        this.styleType = styleType;
        this.listener = listener;
        batchActionHelper = new ItemActionManager(context, AppData.getInstance());
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.impressionManager = impressionManager;
        this.impressionContext = impressionContext;
    }

    /**
     * A null state clears the list, leaving only the footer row.
     */
    public void submitState(CommentListState commentListState) {
        // The snapshot must be taken before commentList is overwritten, or the diff would compare
        // the new state with itself.
        oldCommentList.copyFrom(commentList);

        if (commentListState != null) {
            commentList.copyFrom(commentListState);
        } else {
            commentList.reset();
        }
        // Clearing the error state here means a shown error disappears the next time the footer is
        // bound.
        footerState = 0;
        // The diff is computed on the calling thread and its moves, inserts and removals are
        // dispatched to this adapter.
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(CommentAdapter.this);
    }

    public void setStatisticParams(EventParams statisticParams) {
        mStatisticParams = statisticParams;
    }

    /**
     * Stores the state for later binds and, when the footer is already on screen, updates it in
     * place without a rebind.
     */
    public void updateFooterState(int state) {
        this.footerState = state;
        // Only a vertical LinearLayoutManager is handled; other managers keep the state until the
        // footer is bound again.
        if (recyclerView != null && LinearLayoutManager.class.isInstance(recyclerView.getLayoutManager())) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                // The footer is always the last position; findViewByPosition returns null when it
                // is not laid out, and then only the stored state applies.
                View child = layoutManager.findViewByPosition(getItemCount() - 1);
                // FooterViewHolder stores its FooterLoadHelper as the view tag, which is how the
                // helper is reached from the view.
                if (child != null && FooterLoadHelper.class.isInstance(child.getTag())) {
                    FooterLoadHelper helper = (FooterLoadHelper) child.getTag();
                    // State 1 shows the network error and every other value the unknown error.
                    if (state != 1) {
                        helper.showUnknownError();
                    } else {
                        helper.showNetworkError();
                    }
                }
            }
        }
    }

    /**
     * Returns 1 for a top-level comment, 2 for a reply and 3 for the footer; with three displayed
     * items, positions 0 to 2 get 1 or 2 and position 3 gets 3.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position < commentList.mDisplayedComments.size()) {
            CommentItem comment = commentList.mDisplayedComments.get(position);
            // Any positive mReplyId marks a reply; zero and negative values are treated as
            // top-level comments.
            if (comment.mReplyId > 0) {
                viewType = 2;
            } else {
                viewType = 1;
            }
        } else {
            viewType = 3;
        }

        return viewType;
    }

    /**
     * The layout depends on both the view type and styleType; a view type outside 1 to 3 returns
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (1 == viewType) {
            if (1 == styleType) {
                vh = new CommentViewHolder(inflater.inflate(R.layout.comment_list_comment_item_dark, parent, false));
            } else if (styleType == 0) {
                vh = new CommentViewHolder(inflater.inflate(R.layout.comment_item_venus, parent, false));
            } else {
                vh = new CommentViewHolder(inflater.inflate(R.layout.comment_item_440, parent, false));
            }
        } else if (2 == viewType) {
            if (1 == styleType) {
                vh = new ReplyViewHolder(inflater.inflate(R.layout.comment_list_reply_item_dark, parent, false));
            } else if (styleType == 0) {
                vh = new ReplyViewHolder(inflater.inflate(R.layout.comment_reply_item, parent, false));
            } else {
                vh = new ReplyViewHolder(inflater.inflate(R.layout.comment_reply_item_440, parent, false));
            }

        } else if (3 == viewType) {
            if (1 == styleType) {
                vh = new FooterViewHolder(inflater.inflate(R.layout.list_footer_dark, parent, false));
            } else {
                vh = new FooterViewHolder(inflater.inflate(R.layout.list_footer, parent, false));
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Comment and reply holders both extend BaseCommentViewHolder and share the same binding
        // path.
        if (BaseCommentViewHolder.class.isInstance(holder)) {
            CommentItem comment = commentList.mDisplayedComments.get(position);
            bindCommentItem((BaseCommentViewHolder) holder, comment);
        } else if (FooterViewHolder.class.isInstance(holder)) {
            bindFooter((FooterViewHolder) holder);
        }
    }

    /**
     * The listener is called after the holder has set its views, so changes it makes on the holder
     * take effect.
     */
    protected void bindCommentItem(BaseCommentViewHolder holder, CommentItem comment) {
        holder.bindItem(comment);
        if (listener != null) {
            listener.onBindComment(holder);
        }
    }

    /**
     * Checks run in order: a stored error, then a negative offset (loading), then more pages, then
     * the end-of-list cases.
     */
    protected void bindFooter(FooterViewHolder footer) {
        FooterLoadHelper helper = footer.footerHelper;
        if (footerState > 0) {
            if (1 == footerState) {
                helper.showNetworkError();
            } else {
                helper.showUnknownError();
            }
        } else if (commentList.mOffset < 0) {
            helper.showLoading();
        } else if (commentList.mHasMore) {
            if (listener != null) {
                helper.showLoading();
                // Without a listener nothing can load, so a load-more prompt is shown.
                listener.onLoadMore(true);
            } else {
                helper.showLoadMore();
            }
        } else {
            // With top-level comments loaded, the footer stays empty at the end of the list.
            if (hasLoadedComments()) {
                helper.hideAll();
            } else if (!hasComments()) {
                helper.hideAll();
            } else if (footer.isExpanded()) {
                helper.showWriteCommentTip();
            } else {
                helper.hideAll();
            }
        }
    }

    /**
     * getItemCount includes the footer, so a count above 1 means at least one comment or reply is
     * displayed.
     */
    protected boolean hasComments() {
        return this.getItemCount() > 1;
    }

    /**
     * Counting is delegated to CommentDataLoader.countTopLevel over the displayed list.
     */
    protected boolean hasLoadedComments() {
        return CommentDataLoader.countTopLevel(commentList.mDisplayedComments) > 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, present even when the list is empty.
        return commentList.mDisplayedComments.size() + 1;
    }

    /// actions

    boolean canDisplayItem(View view, CommentItem comment) {
        // The view argument is not read; returns false without a listener, otherwise the result of
        // onDiggClick, which gates the digg view refresh.
        return listener != null && listener.onDiggClick(comment);
    }

    /**
     * get all replies of the comment
     */
    public ArrayList<CommentItem> getReplies(CommentItem item) {
        // Scans the whole displayed list and collects items whose mReplyId equals the given id, in
        // display order; returns an empty list when none match.
        ArrayList<CommentItem> replies = new ArrayList<>();
        for (CommentItem c : commentList.mDisplayedComments) {
            if (c.mReplyId == item.mId) {
                replies.add(c);
            }
        }
        return replies;
    }

    /**
     * get parent comment of a reply
     */
    public CommentItem getParentComment(CommentItem item) {
        // A top-level comment is its own parent, so the click callback receives a non-null parent
        // for it.
        if (item.mReplyId == 0) {
            return item;
        }

        CommentItem parent = null;

        // Returns null when the parent is not in the displayed list or when mReplyId is negative,
        // since the loop's guard then never matches.
        for (CommentItem c : commentList.mDisplayedComments) {
            if (item.mReplyId > 0 && c.mId == item.mReplyId) {
                parent = c;
                break;
            }
        }
        return parent;
    }

    /**
     * whether the reply is the last loaded one and its parent has more replies than are loaded
     */
    protected boolean hasUnloadedReplies(CommentItem item) {
        // Compares the number of displayed siblings with the parent's mCommentCount; for example a
        // parent with count 5 and two displayed replies makes the reply with index 1 last (1 >= 2
        // - 1) and 5 > 2, so it returns true.
        if (item.mReplyId == 0) {
            return false;
        }

        int countLoadedReplies = 0;
        int totalCount = 0;
        for (CommentItem c : commentList.mDisplayedComments) {
            if (c.mReplyId == item.mReplyId) {
                countLoadedReplies++;
            }
            // If the parent is not displayed, totalCount stays 0 and the result is false.
            if (c.mId == item.mReplyId) {
                totalCount = c.mCommentCount;
            }
        }
        return isLastReply(item) && totalCount > countLoadedReplies;
    }

    /**
     * A reply is last when its mReplyIndex is at least the displayed sibling count minus one; for
     * instance index 2 with three displayed siblings.
     */
    protected boolean isLastReply(CommentItem item) {
        // this is not a reply
        if (item.mReplyId == 0) {
            return false;
        }

        int countReplies = 0;
        for (CommentItem c : commentList.mDisplayedComments) {
            if (c.mReplyId == item.mReplyId) {
                countReplies++;
            }
        }
        return item.mReplyIndex >= countReplies - 1;
    }

    /**
     * Relies on mReplyIndex rather than on the item's position in the list.
     */
    protected boolean isFirstReply(CommentItem item) {
        return item.mReplyId > 0 && item.mReplyIndex == 0;
    }

    /**
     * Edits a new CommentListState built from the current one and submits it, so the diff sees the
     * before and after states.
     */
    public void handleCommentEvent(CommentEvent event) {
        // Events that carry this adapter as their extra are ignored.
        if (event.extra == this) {
            return;
        }
        CommentItem comment = event.comment;
        CommentListState list = new CommentListState(commentList);
        switch (event.commentType) {
            case 0: // add
                // A new top-level comment goes to the top of the displayed list only, and the
                // offset grows by one to match.
                if (comment.mReplyId == 0) { // comment
                    list.mDisplayedComments.add(0, event.comment);
                    list.mOffset += 1;
                } else {    // reply
                    // A new reply is not inserted; only its parent's reply count goes up, in both
                    // lists, and the shared visited set keeps a parent instance from being counted
                    // twice.
                    HashSet<CommentItem> visited = new HashSet<>();
                    incrementReplyCount(comment, list.mFullComments, visited);
                    incrementReplyCount(comment, list.mDisplayedComments, visited);
                }
                break;
            case 1: // delete
                // Removes the comment and its direct replies from both lists, then lowers the
                // offset by one.
                if (comment.mReplyId == 0) { // comment
                    removeComment(comment, list.mFullComments.listIterator());
                    removeComment(comment, list.mDisplayedComments.listIterator());
                    list.mOffset -= 1;
                } else {    // reply
                    HashSet<CommentItem> visited = new HashSet<>();
                    // Removes the reply and lowers its parent's count in both lists, sharing one
                    // visited set.
                    decrementReplyCount(comment, visited, list.mFullComments.listIterator());
                    decrementReplyCount(comment, visited, list.mDisplayedComments.listIterator());
                    break;
                }
                break;
            case 2: // update
                // Every item whose id matches is swapped for a copy of the event's comment, in
                // both lists.
                HashSet<CommentItem> visited = new HashSet<>();
                replaceInIterator(comment, list.mFullComments.listIterator(), visited);
                replaceInIterator(comment, list.mDisplayedComments.listIterator(), visited);
                break;
            // An unknown event type leaves the state untouched and submits nothing.
            default:
                return;
        }
        submitState(list);
    }

    /**
     * Removing and then adding through the ListIterator puts the copy at the same position, and
     * the iterator moves past it, so the copy is never revisited.
     */
    private void replaceInIterator(CommentItem comment, ListIterator<CommentItem> iterator, Set<CommentItem> visited) {
        while (iterator.hasNext()) {
            CommentItem c = iterator.next();
            // visited keeps a matched original from being replaced again in the second list.
            if (c.mId == comment.mId && !visited.contains(c)) {
                CommentItem copied =  new CommentItem(comment);
                iterator.remove();
                iterator.add(copied);
                visited.add(c);
            }
        }
    }

    /**
     * Puts a copy with the incremented count at index i and leaves the original instance
     * unchanged; the visited check stops a second increment for the same parent.
     */
    private void incrementReplyCount(CommentItem reply, List<CommentItem> list, Set<CommentItem> visited) {
        for (int i = 0; i < list.size(); i++) {
            CommentItem parent = list.get(i);
            if (parent.mId == reply.mReplyId && !visited.contains(parent)) {
                // new CommentItem(parent) is used so that mCommentCount changes only on the copy.
                CommentItem copied = new CommentItem(parent);
                copied.mCommentCount++;
                list.remove(parent);
                list.add(i, copied);
                visited.add(parent);
            }
        }
    }

    /**
     * Removes the item with the given id and every item whose mReplyId points at it, so deleting a
     * comment also drops its direct replies.
     */
    private void removeComment(CommentItem comment, ListIterator<CommentItem> iterator) {
        while (iterator.hasNext()) {
            CommentItem c = iterator.next();
            if (c.mId == comment.mId) {
                iterator.remove();
            } else if (c.mReplyId == comment.mId) {
                iterator.remove();
            }
        }
    }

    /**
     * In one pass, drops the reply itself and replaces its parent with a copy whose count is one
     * lower.
     */
    private void decrementReplyCount(CommentItem reply, Set<CommentItem> visited, ListIterator<CommentItem> iterator) {
        while (iterator.hasNext()) {
            CommentItem c = iterator.next();
            if (c.mId == reply.mId) {
                iterator.remove();
            } else if (c.mId == reply.mReplyId && !visited.contains(c)) {
                CommentItem parent = new CommentItem(c);
                // The count is clamped at 0, so a parent whose count is already 0 stays at 0
                // instead of going negative.
                parent.mCommentCount = Math.max(0, parent.mCommentCount - 1);
                iterator.remove();
                iterator.add(parent);
                visited.add(c);
            }
        }
    }

    /**
     * Keeps the bound item in commentItem, which every listener below reads at click time, so each
     * listener is created once per holder and follows rebinding.
     */
    public abstract class BaseCommentViewHolder extends RecyclerView.ViewHolder {
        public CommentItem commentItem;
        final TextView contentView;
        final ImpressionView impressionView;
        final TextView deleteView;
        final View dotBeforeDelete;

        BaseCommentViewHolder(View itemView) {
            super(itemView);
            // The root view of every item layout must be an ImpressionView or this cast fails;
            // dotBeforeDelete may be absent, while deleteView and contentView are used without
            // null checks.
            this.impressionView = (ImpressionView) itemView;
            dotBeforeDelete = itemView.findViewById(R.id.dot_before_delete);
            deleteView = (TextView) itemView.findViewById(R.id.delete);
            contentView = (TextView) itemView.findViewById(R.id.ss_content);
        }

        /**
         * Registers an impression for the item, stores it and sets the shared click and long-click
         * listeners.
         */
        void bindItem(final CommentItem item) {
            CommentAdapter.this.impressionManager.addImpression(CommentAdapter.this.impressionContext,
                    item.getImpressionItem("comment_area", mStatisticParams),
                    impressionView);

            // The impression is detached from the view 300 ms after binding.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    impressionView.detachImpression();
                }
            }, 300);

            this.commentItem = item;
            itemView.setOnClickListener(itemClickListener);
            itemView.setOnLongClickListener(longClickListener);
        }

        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentAdapter.this.listener != null) {
                    // Sends the item, its parent (the item itself for a top-level comment) and its
                    // displayed replies.
                    CommentAdapter.this.listener.onCommentClick(commentItem, CommentAdapter.this.getParentComment(commentItem), CommentAdapter.this.getReplies(commentItem));
                }
            }
        };

        /**
         * Tapping delete asks the listener to delete; nothing happens without one.
         */
        final View.OnClickListener deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (CommentAdapter.this.listener != null) {
                    CommentAdapter.this.listener.onDeleteComment(commentItem);
                }
            }
        };

        /**
         * Tapping the reply count asks the listener to show the replies.
         */
        final View.OnClickListener repliesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentAdapter.this.listener != null) {
                    CommentAdapter.this.listener.onRepliesClick(commentItem);
                }
            }
        };

        final View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentType = "detail_page_comment_list";
                // isHotComment returns false here, so the type stays "detail_page_comment_list"
                // unless a subclass overrides it.
                if (isHotComment(commentItem)) {
                    commentType = "hot_comment";
                }
                String fromPosition = null;
                if (mStatisticParams != null) {
                    // Reads the scoped "enter_profile_position" value at scope level 2, falling
                    // back to "detail" when it is missing or empty.
                    fromPosition = (String) mStatisticParams.getParamScoped("enter_profile_position", 2);
                }
                if (TextUtils.isEmpty(fromPosition)) {
                    fromPosition = "detail";
                }
                ProfileLauncher.getInstance().openProfile(context, commentItem.mUserId,
                        commentItem.mAvatar, commentItem.mUserName, commentType,
                        fromPosition, mStatisticParams);
            }
        };

        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog needs an Activity, so with any other context, or before the first
                // bind, the long press is not consumed.
                if (commentItem == null || !(context instanceof Activity)) {
                    return false;
                }

                // The action list depends on whether the comment belongs to the current user.
                final ActionDialog dialog = CommentActions.createDialog((Activity) context,
                        CommentItem.isCurrentUserComment(commentItem));
                dialog.setListener(new ActionDialog.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(ActionItem item) {
                        if (item == CommentActions.ACTION_COPY) {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            if (cmb != null) {
                                // Copies the plain comment text with no label; the toast shows
                                // even when the clipboard service is unavailable.
                                cmb.setPrimaryClip(ClipData.newPlainText(null, commentItem.mContent));
                            }
                            ToastUtil.show(context.getString(R.string.copied), 0);

                        } else if (item == CommentActions.ACTION_DELETE) {
                            // The delete and menu actions do nothing when there is no
                            // listener.
                            if (listener != null) {
                                listener.onDeleteComment(commentItem);
                            }
                        } else if (item == CommentActions.ACTION_REPORT) {
                            if (listener != null) {
                                // Report goes through the menu callback with hot set to true.
                                listener.onCommentMenuAction(commentItem, true);
                            }
                        } else {
                            // An action outside copy, delete and report is logged as a non-fatal
                            // exception.
                            Crashlytics.logException(new Exception("CommentAdapter onItemClick cannot match any case."));
                        }
                        // The dialog closes after any action, including the unmatched case.
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        };
    }

    /**
     * Returns false for every comment here; overriding it shows the hot icon and changes the
     * profile source for matching comments.
     */
    public boolean isHotComment(CommentItem comment) {
        return false;
    }

    /**
     * expanded is set true when the holder is created, which lets bindFooter show the
     * write-comment tip.
     */
    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterLoadHelper footerHelper;
        private boolean expanded;

        public FooterViewHolder(View view) {
            super(view);
            expanded = true;
            footerHelper = new FooterLoadHelper(view);
            // The tag is what updateFooterState uses to find this helper from the on-screen footer
            // view.
            view.setTag(footerHelper);
        }

        public boolean isExpanded() {
            return expanded;
        }
    }

    /**
     * Turns footer taps into listener calls.
     */
    private class FooterLoadHelper extends FeedLoadStateView {
        public FooterLoadHelper(View root) {
            super(root);
        }

        /**
         * The write-comment tip forwards to onFooterClick.
         */
        @Override
        protected void onWriteCommentClick() {
            if (listener != null) {
                listener.onFooterClick();
            }
        }

        /**
         * Reload shows the spinner and requests the next page; without a listener the tap does
         * nothing.
         */
        @Override
        protected void onReload() {
            if (listener != null) {
                this.showLoading();
                listener.onLoadMore(true);
            }
        }
    }

    /**
     * Style 2 also looks up the digg layout, digg count and content container; other styles leave
     * those null, and bindItem reads them only for style 2.
     */
    private class CommentViewHolder extends BaseCommentViewHolder {
        final AutoCollapseTextView userName;
        final SSImageView avatar;
        final TextView replyCount;
        final ShiningView avatarShiningView;
        final TextView time;
        final DetailActionItemView digView;
        final SSImageView hotIcon;
        final View diggLayout;
        final TextView diggCount;
        final View contentContainer;
        final View dotBeforeReply;

        CommentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ss_avatar);
            userName = itemView.findViewById(R.id.ss_user);
            userName.setMaxLines(1);
            replyCount = itemView.findViewById(R.id.comment_count);
            this.avatarShiningView =
                    (ShiningView) itemView.findViewById(R.id.shining_view);
            time = itemView.findViewById(R.id.ss_time);
            digView = (DetailActionItemView) itemView.findViewById(R.id.dig_view);
            // Starts the digg view unselected without animation; bindItem sets the real state.
            digView.setSelectedAnimated(false, false);
            hotIcon = itemView.findViewById(R.id.hot_icon);
            if (2 == styleType) {
                contentContainer = itemView.findViewById(R.id.content_container);
                diggLayout = itemView.findViewById(R.id.digg_layout);
                diggCount = itemView.findViewById(R.id.dig_count);
            } else {
                contentContainer = null;
                diggLayout = null;
                diggCount = null;
            }
            dotBeforeReply = itemView.findViewById(R.id.dot_before_reply);
        }

        @Override
        void bindItem(CommentItem item) {
            super.bindItem(item);
            Context context = itemView.getContext();

            // Style 2 shows the owner's mark through the selected state of the container and puts
            // the digg count in its own view with the digg layout as click target.
            if (2 == styleType) {
                boolean hasOwnerMark = CommentItem.isCurrentUserComment(item);
                contentContainer.setSelected(hasOwnerMark);
                userName.setText(item.mUserName);
                contentView.setText(item.mContent);
                contentView.setVisibility(TextUtils.isEmpty(item.mContent) ? View.GONE : View.VISIBLE);
                digView.setSelectedAnimated(item.mUserDigg, false);
                diggLayout.setOnClickListener(holderClickListener);
                diggCount.setSelected(item.mUserDigg);
                diggCount.setText(ArticleUtils.formatCount(context, item.mDiggCount));

                // Zero replies shows the plain reply label; otherwise the plural string is picked
                // by count, for example 3 gives the form for 3 with the formatted count.
                if (item.mCommentCount == 0) {
                    replyCount.setText(replyCount.getResources().getString(R.string.reply));
                    replyCount.setSelected(false);
                } else {
                    replyCount.setText(context.getResources().getQuantityString(R.plurals.replies_with_param, item.mCommentCount,
                            ArticleUtils.formatCount(context, item.mCommentCount)));
                    replyCount.setSelected(true);
                }
            } else {
                // An empty author tag shows only the user name; otherwise bindAuthorTag colours
                // the tag after the name.
                if (TextUtils.isEmpty(item.mAuthorTag)) {
                    userName.setContent(item.mUserName);
                } else {
                    bindAuthorTag(item);
                }

                contentView.setText(item.mContent);
                contentView.setVisibility(TextUtils.isEmpty(item.mContent) ? View.GONE : View.VISIBLE);
                digView.setSelectedAnimated(item.mUserDigg, false);
                digView.setOnClickListener(holderClickListener);
                digView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                // The zero case sets its colour and removes padding, while a nonzero count uses a
                // background in the dark style and a text colour otherwise.
                if (item.mCommentCount == 0) {
                    replyCount.setText(replyCount.getResources().getString(R.string.reply));
                    replyCount.setTextColor(context.getResources().getColor(R.color.text_color_comment_no_reply_venus));
                    replyCount.setPadding(0, 0, 0, 0);
                } else {
                    replyCount.setText(context.getResources().getQuantityString(R.plurals.replies_with_param, item.mCommentCount,
                            ArticleUtils.formatCount(context, item.mCommentCount)));
                    if (1 == styleType) {
                        replyCount.setBackgroundResource(R.drawable.bg_comment_item_replies_dark);
                    } else {
                        replyCount.setTextColor(context.getResources().getColor(R.color.text_color_comment_replies_venus));
                    }
                }
            }

            // A new vector placeholder is created on every bind and shown until the avatar image
            // loads.
            Resources resources = avatar.getResources();
            VectorDrawableCompat placeholderDrawable = VectorDrawableCompat.create(resources, R.drawable.vector_pic_face, null);
            GlideImageLoader2.loadWithPlaceholder(context, item.mAvatar, avatar,
                    placeholderDrawable);

            ShiningViewUtils.bindAuthJson(this.avatarShiningView, item.mCommentAuthorVeriry);

            TimeFormatter formatter = new TimeFormatter(context);
            String timeText = formatter.formatTimeAgo(context, item.mPublishTime);
            // setVisibilitySafely is used because the hot icon may be absent from some layouts.
            if (CommentAdapter.this.isHotComment(item)) {
                ViewUtils.setVisibilitySafely(hotIcon, View.VISIBLE);
            } else {
                ViewUtils.setVisibilitySafely(hotIcon, View.GONE);
            }
            // Time and its leading dot show only when the publish time is positive and formats to
            // non-empty text.
            if (item.mPublishTime > 0 && !StringUtils.isEmpty(timeText)) {
                time.setText(timeText);
                dotBeforeReply.setVisibility(View.VISIBLE);
            } else {
                time.setText("");
                dotBeforeReply.setVisibility(View.GONE);
            }
            // The delete button and its dot are visible only for the current user's own comments.
            boolean showDelete = CommentItem.isCurrentUserComment(item);
            if (dotBeforeDelete != null) {
                dotBeforeDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            }
            deleteView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(deleteClickListener);
            replyCount.setOnClickListener(repliesClickListener);
            avatar.setOnClickListener(profileClickListener);
            // In style 2 only the avatar opens the profile; the name is not a click target.
            if (2 != styleType) {
                userName.setOnClickListener(profileClickListener);
            }
        }

        /**
         * Created once per holder and reads commentItem at click time, so it follows rebinding.
         */
        final View.OnClickListener holderClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCommentDigg(commentItem, CommentViewHolder.this);
            }
        };

        /**
         * Returns early on null; if the holder still shows this item, refreshes the digg views,
         * otherwise rebinds everything.
         */
        void updateCommentDigg(CommentItem item, CommentViewHolder holder) {
            if (item == null || holder == null) {
                return;
            }
            if (holder.commentItem == item) {
                // onDiggClick runs here, and after it returns true the count and selected state
                // are read from the item, so values set on the item by the listener are what is
                // shown.
                if (canDisplayItem(itemView, item)) {
                    if (2 == styleType) {
                        holder.diggCount.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                        holder.diggCount.setSelected(item.mUserDigg);
                        holder.digView.setSelectedAnimated(item.mUserDigg, true);
                    } else {
                        // Non-style-2 layouts format the count with diggFormat here, while
                        // bindItem uses ArticleUtils.formatCount.
                        holder.digView.setText(String.format(diggFormat, item.mDiggCount));
                        holder.digView.setSelectedAnimated(item.mUserDigg, true);
                    }
                }
            } else {
                // When the holder shows a different item, a full rebind brings every row up to
                // date.
                notifyDataSetChanged();
            }
        }

        /**
         * Appends the tag to the name and colours only the tag; with a 3-character name and a
         * 6-character tag the span runs from 3 to 9.
         */
        private void bindAuthorTag(CommentItem item) {
            userName.setLinkText(item.mAuthorTag);
            String commentUserName = item.mUserName;
            String name = commentUserName + item.mAuthorTag;
            SpannableString spannableString = new SpannableString(name);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.C7_test)),
                    commentUserName.length(), name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            userName.setContent(spannableString);
        }
    }

    /**
     * Style 2 uses the avatar icon, separate digg layout and count, user name and top space; other
     * styles use the reply user view and treat the whole item as rootView.
     */
    private class ReplyViewHolder extends BaseCommentViewHolder {
        final SSImageView avatar;
        final View diggLayout;
        final DetailActionItemView digView;
        final TextView diggCount;
        final View viewAllReplies;
        final AutoCollapseTextView replyUser;
        final TextView userName;
        final ShiningView avatarShiningView;
        final View rootView;
        final View topSpace;
        final View contentContainer;

        ReplyViewHolder(View itemView) {
            super(itemView);
            this.viewAllReplies = itemView.findViewById(R.id.view_all_replies);
            // Views a style does not use are set to null, and bindItem checks styleType before
            // touching them.
            if (2 != styleType) {
                rootView = itemView;
                topSpace = null;
                userName = null;
                this.avatar = itemView.findViewById(R.id.comment_reply_avatar);
                contentContainer = null;
                diggLayout = null;
                this.digView = (DetailActionItemView) itemView.findViewById(R.id.comment_reply_dig_view);
                diggCount = null;
                this.replyUser = (AutoCollapseTextView) itemView.findViewById(R.id.comment_reply_user);
                this.avatarShiningView =
                        (ShiningView) itemView.findViewById(R.id.comment_reply_avatar_shining_view);
            } else {
                replyUser = null;
                rootView = null;
                topSpace = itemView.findViewById(R.id.top_space);
                this.avatar = itemView.findViewById(R.id.avatar_icon);
                contentContainer = itemView.findViewById(R.id.content_container);
                diggLayout = itemView.findViewById(R.id.digg_layout);
                this.digView = (DetailActionItemView) itemView.findViewById(R.id.dig_view);
                diggCount = itemView.findViewById(R.id.dig_count);
                this.userName = (TextView) itemView.findViewById(R.id.ss_user);
                this.avatarShiningView =
                        (ShiningView) itemView.findViewById(R.id.shining_view);
            }
        }

        @Override
        void bindItem(CommentItem item) {
            // A non-reply hides the row and skips the base bind, so no impression is added and
            // commentItem is not updated.
            if (item.mReplyId == 0) {
                itemView.setVisibility(View.GONE);
                return;
            }

            super.bindItem(item);
            Context context = this.itemView.getContext();

            // Style 2 loads the avatar with a resource placeholder and sets the owner's mark like
            // top-level comments do.
            if (2 == styleType) {
                GlideImageLoader2.loadWithPlaceholderRes(context, item.mAvatar, avatar, R.drawable.headportrait_loading);
                ShiningViewUtils.bindAuthJson(this.avatarShiningView, item.mCommentAuthorVeriry);
                boolean hasOwnerMark = CommentItem.isCurrentUserComment(item);
                contentContainer.setSelected(hasOwnerMark);
                userName.setText(item.mUserName);
                diggCount.setText(ArticleUtils.formatCount(item.mDiggCount));
                diggCount.setSelected(item.mUserDigg);
                digView.setSelectedAnimated(item.mUserDigg, false);
                contentView.setText(item.mContent);
                contentView.setVisibility(TextUtils.isEmpty(item.mContent) ? View.GONE : View.VISIBLE);
                itemView.setOnClickListener(itemClickListener);
                itemView.setOnLongClickListener(longClickListener);

                // The top spacer shows before the first reply, and the view-all link shows on the
                // last displayed reply when the parent has more replies than are displayed.
                boolean isFirstReply = CommentAdapter.this.isFirstReply(item);
                boolean hasUnloadedReplies = CommentAdapter.this.hasUnloadedReplies(item);
                topSpace.setVisibility(isFirstReply ? View.VISIBLE : View.GONE);
                viewAllReplies.setVisibility(hasUnloadedReplies ? View.VISIBLE : View.GONE);
                // This listener is built on each bind and captures the bound item, unlike the
                // other styles, which read commentItem at click time.
                diggLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateReplyDigg(item, ReplyViewHolder.this);
                    }
                });
            } else {
                // Other styles show the vector placeholder and make the whole row open the
                // comment.
                Resources resources = avatar.getResources();
                VectorDrawableCompat placeholderDrawable = VectorDrawableCompat.create(resources, R.drawable.vector_pic_face, null);
                GlideImageLoader2.loadWithPlaceholder(context, item.mAvatar, avatar,
                        placeholderDrawable);

                rootView.setOnClickListener(itemClickListener);


                // rootView is set visible again here.
                boolean hasUnloadedReplies = hasUnloadedReplies(item);
                rootView.setVisibility(View.VISIBLE);
                viewAllReplies.setVisibility(hasUnloadedReplies ? View.VISIBLE : View.GONE);
                if (TextUtils.isEmpty(item.mAuthorTag)) {
                    replyUser.setContent(item.mUserName);
                } else {
                    bindAuthorTag(item);
                }
                // Reads commentItem when tapped, so it acts on whichever reply the holder shows at
                // that moment.
                digView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateReplyDigg(commentItem, ReplyViewHolder.this);
                    }
                });
                digView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                digView.setSelectedAnimated(item.mUserDigg, false);
                contentView.setText(item.mContent);
            }
        }

        /**
         * Same flow as updateCommentDigg: refresh in place when the holder still shows the item,
         * otherwise rebind everything.
         */
        void updateReplyDigg(CommentItem item, ReplyViewHolder holder) {
            if (item == null || holder == null) {
                return;
            }
            if (holder.commentItem == item) {
                if (canDisplayItem(itemView, item)) {
                    // the count view only exists in style 2; other styles show the count on the digg view
                    if (holder.diggCount != null) {
                        holder.diggCount.setText(ArticleUtils.formatCount(CommentAdapter.this.context, item.mDiggCount));
                        holder.diggCount.setSelected(item.mUserDigg);
                    } else {
                        holder.digView.setText(ArticleUtils.formatCount(CommentAdapter.this.context, item.mDiggCount));
                    }
                    holder.digView.setSelectedAnimated(item.mUserDigg, true);
                }

            } else {
                // A holder rebound to a different reply triggers a full rebind instead of a
                // partial refresh.
                notifyDataSetChanged();
            }
        }

        /**
         * Same name-plus-tag colouring as in CommentViewHolder, written into the reply user view.
         */
        private void bindAuthorTag(CommentItem item) {
            replyUser.setLinkText(item.mAuthorTag);
            String commentUserName = item.mUserName;
            String name = commentUserName + item.mAuthorTag;
            SpannableString spannableString = new SpannableString(name);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.C7_test)),
                    commentUserName.length(), name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            replyUser.setContent(spannableString);
        }
    }

    /**
     * Adds one footer position to each size, matching getItemCount.
     */
    private class CommentDiffCallback extends DiffUtil.Callback {
        @Override
        public int getOldListSize() {
            // The snapshot taken in submitState gives the old size.
            return oldCommentList.mDisplayedComments.size() + 1;
        }

        @Override
        public int getNewListSize() {
            return commentList.mDisplayedComments.size() + 1;
        }

        /**
         * Items match by mId; any pair involving a footer position returns false, so DiffUtil
         * removes and reinserts the footer and binds it again after each submit.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldCommentList.mDisplayedComments.size() && newItemPosition < commentList.mDisplayedComments.size()) {
                CommentItem old = oldCommentList.mDisplayedComments.get(oldItemPosition);
                CommentItem comment = commentList.mDisplayedComments.get(newItemPosition);
                return old.mId == comment.mId;
            } else {
                return false;
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItemPosition < oldCommentList.mDisplayedComments.size() && newItemPosition < commentList.mDisplayedComments.size()) {
                CommentItem old = oldCommentList.mDisplayedComments.get(oldItemPosition);
                CommentItem newItem = commentList.mDisplayedComments.get(newItemPosition);
                // Content is compared with CommentItem.equals, so copies made by the event
                // handlers count as changed only when equals says so.
                return old.equals(newItem);
            } else {
                return false;
            }
        }
    }
}

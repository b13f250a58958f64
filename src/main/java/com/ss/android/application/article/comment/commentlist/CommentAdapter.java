/*
 * Supplies the rows of a flat comment list in which top-level comments and their replies sit side
 * by side. A reply is marked by a positive mReplyId that equals its parent's mId. getView picks a
 * holder type from that id, then reuses or inflates one of two layouts for that type, chosen by
 * the style flag read once in the constructor. It then calls bind, which registers an impression
 * and wires the click, long-click, like and profile handlers. Like taps go through updateDigg and
 * performDigg, which change the item in place, report events, send the action and then refresh
 * only that row.
 */
package com.ss.android.application.article.comment.commentlist;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionManager;
import com.bytedance.article.common.impression.ImpressionView;
import com.crashlytics.android.Crashlytics;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.ItemActionManager;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.nativeprofile.entry.ProfileLauncher;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.comment.ActionItem;
import com.ss.android.application.article.comment.CommentActionListener;
import com.ss.android.application.article.comment.CommentActions;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.comment.widget.ActionDialog;
import com.ss.android.application.article.view.ThrottledClickListener;
import com.ss.android.coremodel.SpipeItem;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.base.AutoCollapseTextView;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.app.TimeFormatter;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
    private Context mContext;
    private CommentActionListener mActionListener;
    /**
     * Stays null until setArticle is called; each like passes it as-is to the batch action
     * manager.
     */
    private SpipeItem mArticle;
    /**
     * Only updateData replaces its contents; holders also scan it to find a reply's parent.
     */
    private List<CommentItem> mComments = new ArrayList<>();
    private boolean mExpanded = false;
    private EventParams mEventContext;
    private AppData mAppConfig;
    private ItemActionManager mBatchActionManager;
    private final ImpressionManager mImpressionManager;
    private final ImpressionGroup mImpressionContext;
    /**
     * Read once in the constructor and decides which layouts are inflated. The holder fields that
     * belong only to the other style stay null, so the flag must match the views every holder was
     * built with.
     */
    private final boolean mLargeStyle;

    /**
     * Shared by both row kinds. It holds the views every layout has and the listeners rebuilt on
     * each bind. The item field is reassigned whenever a recycled row is rebound, so the listeners
     * read it through the holder instead of capturing it.
     */
    private class BaseCommentViewHolder extends RecyclerView.ViewHolder {
        final ImpressionView impressionView;
        final View rootView;
        final View dotBeforeDelete;
        final TextView deleteView;
        final TextView contentView;
        /**
         * The comment currently bound; updateDigg compares against it to tell whether the row
         * still shows the comment that was liked.
         */
        CommentItem item;

        /**
         * click on the comment, passing its parent comment for replies
         */
        View.OnClickListener contentClickListener;

        /**
         * on long click listener to show the comment action dialog
         */
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The action dialog needs an Activity. Returning false when there is no item or no
                // Activity leaves the long press unconsumed.
                if (item != null && mContext instanceof Activity) {
                    final ActionDialog dialog = CommentActions
                            .createDialog((Activity) mContext, CommentItem.isCurrentUserComment(item));
                    dialog.setListener(new ActionDialog.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(final ActionItem item) {
                            // Actions are matched by identity against the constants. Copy puts the
                            // comment text on the clipboard and shows a toast. The other two hand
                            // the bound comment to different listener callbacks, and an unmatched
                            // action is only logged.
                            if (item == CommentActions.ACTION_COPY) {
                                ClipboardManager clip = (ClipboardManager) mContext
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                if (clip != null) {
                                    clip.setPrimaryClip(
                                            ClipData.newPlainText(null, BaseCommentViewHolder.this.item.mContent));
                                }
                                ToastUtil.show(mContext.getString(R.string.copied), 0);
                            } else if (item == CommentActions.ACTION_DELETE) {
                                mActionListener.onCommentReported(BaseCommentViewHolder.this.item);
                            } else if (item == CommentActions.ACTION_REPORT) {
                                mActionListener.onCommentStateChanged(BaseCommentViewHolder.this.item, true);
                            } else {
                                Crashlytics.logException(new Exception("CommentAdapter onItemClick cannot match any case."));
                            }

                            // Runs after every branch, including the unmatched one, so the dialog
                            // closes after any choice.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        };

        BaseCommentViewHolder(View itemView) {
            super(itemView);
            impressionView = (ImpressionView) itemView;
            rootView = itemView;
            dotBeforeDelete = itemView.findViewById(R.id.dot_before_delete);
            deleteView = (TextView) itemView.findViewById(R.id.delete);
            contentView = (TextView) itemView.findViewById(R.id.ss_content);
        }

        /**
         * Runs on every getView, for new and recycled rows alike, so the impression is registered
         * again and the click listener is rebuilt each time. Subclasses call it first because
         * contentClickListener only exists after this method has run.
         */
        void bind(Context context, List<CommentItem> items, CommentItem item) {
            mImpressionManager.addImpression(mImpressionContext, item.getImpressionItem("comment_area", mEventContext), this.impressionView);

            this.item = item;

            contentClickListener = new ThrottledClickListener() {
                @Override
                public void onClick(View view, boolean timeGap) {
                    // The tap is ignored when no listener is set or when the throttled listener
                    // reports timeGap as true.
                    if (mActionListener != null && !timeGap) {
                        CommentItem parent = null;
                        // Only replies look for a parent. The loaded list is scanned for the
                        // comment whose mId equals mReplyId. parent stays null for a top-level
                        // comment, or when the parent is not among the loaded rows.
                        if (BaseCommentViewHolder.this.item.mReplyId > 0) {
                            for (CommentItem item : mComments) {
                                if (item.mId == BaseCommentViewHolder.this.item.mReplyId) {
                                    parent = item;
                                    break;
                                }
                            }
                        }
                        mActionListener.onCommentUpdated(BaseCommentViewHolder.this.item, parent);
                    }
                }
            };
        }
    }

    private class CommentViewHolder extends BaseCommentViewHolder {
        final SSImageView avatar;
        final AutoCollapseTextView userName;
        final ShiningView shiningView;
        final TextView commentCount;
        final TextView timeView;
        final DetailActionItemView digView;
        final View dotBeforeReply;
        final View contentContainer;
        final View diggLayout;
        final TextView digCount;

        /**
         * Views that exist only in the large layout are looked up only when mLargeStyle is set and
         * are null otherwise. bind touches them only in the matching branch.
         */
        CommentViewHolder(View itemView) {
            super(itemView);

            avatar = (SSImageView) itemView.findViewById(R.id.ss_avatar);
            userName = (AutoCollapseTextView) itemView.findViewById(R.id.ss_user);
            shiningView = (ShiningView) itemView.findViewById(R.id.shining_view);
            commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            timeView = (TextView) itemView.findViewById(R.id.ss_time);
            digView = (DetailActionItemView) itemView.findViewById(R.id.dig_view);
            // Starts the like icon unselected and without animation; bind later applies the real
            // state.
            digView.setSelectedAnimated(false, false);
            dotBeforeReply = itemView.findViewById(R.id.dot_before_reply);
            userName.setMaxLines(1);

            if (mLargeStyle) {
                contentContainer = itemView.findViewById(R.id.content_container);
                diggLayout = itemView.findViewById(R.id.digg_layout);
                digCount = (TextView) itemView.findViewById(R.id.dig_count);
            } else {
                contentContainer = null;
                diggLayout = null;
                digCount = null;
            }
        }

        @Override
        void bind(Context context, List<CommentItem> items, CommentItem item) {
            super.bind(context, items, item);

            // Attached after super.bind because that call has just built a fresh
            // contentClickListener for this item.
            rootView.setOnClickListener(contentClickListener);

            rootView.setOnLongClickListener(longClickListener);

            final boolean isCurrentUserComment = CommentItem.isCurrentUserComment(item);

            // Compact style: the name with an optional coloured tag, the like count on digView, a
            // reply label whose colour depends on the count, and the delete control only on the
            // user's own comment.
            if (!mLargeStyle) {
                if (TextUtils.isEmpty(item.mAuthorTag)) {
                    userName.setContent(item.mUserName);
                } else {
                    renderAuthorTag(item);
                }

                contentView.setText(item.mContent);
                contentView.setVisibility(TextUtils.isEmpty(item.mContent) ? View.GONE : View.VISIBLE);

                digView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDigg(CommentViewHolder.this.item, CommentViewHolder.this);
                    }
                });

                digView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                digView.setSelectedAnimated(item.mUserDigg, false);

                // With no replies the label is a plain reply prompt. Otherwise the plural string
                // gets the raw count, which selects the plural form, and the formatted count,
                // which is displayed.
                if (item.mCommentCount == 0) {
                    commentCount.setText(commentCount.getResources().getString(R.string.reply));
                    commentCount.setTextColor(context.getResources().getColor(R.color.text_color_comment_no_reply_venus));
                } else {
                    commentCount.setText(context.getResources().getQuantityString(R.plurals.replies_with_param,
                            item.mCommentCount, ArticleUtils.formatCount(context, item.mCommentCount)));
                    commentCount.setTextColor(context.getResources().getColor(R.color.text_color_comment_replies_venus));
                }

                final boolean isUserComment = CommentItem.isCurrentUserComment(item);
                if (dotBeforeDelete != null) {
                    dotBeforeDelete.setVisibility(isUserComment ? View.VISIBLE : View.GONE);
                }
                deleteView.setVisibility(isUserComment ? View.VISIBLE : View.GONE);
            } else {
                // Large style marks the user's own comment through the container's selected state
                // and shows the like count on the separate digCount view.
                contentContainer.setSelected(isCurrentUserComment);

                userName.setText(item.mUserName);
                contentView.setText(item.mContent);
                contentView.setVisibility(TextUtils.isEmpty(item.mContent) ? View.GONE : View.VISIBLE);

                diggLayout.setOnClickListener(new com.ss.android.uilib.ThrottledClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        updateDigg(CommentViewHolder.this.item, CommentViewHolder.this);
                    }
                });

                digCount.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                digCount.setSelected(item.mUserDigg);
                digView.setSelectedAnimated(item.mUserDigg, false);

                // In this style the selected state, not a text colour, tells zero replies apart
                // from some.
                if (item.mCommentCount == 0) {
                    commentCount.setText(commentCount.getResources().getString(R.string.reply));
                    commentCount.setSelected(false);
                } else {
                    commentCount.setText(context.getResources().getQuantityString(R.plurals.replies_with_param,
                            item.mCommentCount, ArticleUtils.formatCount(context, item.mCommentCount)));
                    commentCount.setSelected(true);
                }

                if (deleteView != null) {
                    if (dotBeforeDelete != null) {
                        dotBeforeDelete.setVisibility(isCurrentUserComment ? View.VISIBLE : View.GONE);
                    }
                    deleteView.setVisibility(isCurrentUserComment ? View.VISIBLE : View.GONE);
                }
            }

            // A new placeholder is created on each bind. For the user's own comment the account's
            // current avatar URL is loaded instead of the URL stored on the comment.
            final VectorDrawableCompat placeHolderDrawable =
                    VectorDrawableCompat.create(avatar.getResources(), R.drawable.vector_pic_face, null);
            if (isCurrentUserComment) {
                GlideImageLoader2.load(context, SocialAccountManager.getInstance().getAvatarUrl(), avatar, placeHolderDrawable);
            } else {
                GlideImageLoader2.load(context, item.mAvatar, avatar, placeHolderDrawable);
            }
            ShiningViewUtils.bindAuthJson(shiningView, item.mCommentAuthorVeriry);

            final TimeFormatter timeFormatter = new TimeFormatter(context);
            final String timeStr = timeFormatter.formatTimeAgo(context, item.mPublishTime);
            // The time and the dot before it appear only when the publish time is positive and
            // formats to a non-empty string. Otherwise both are cleared, so a recycled row shows
            // no stale time.
            if (item.mPublishTime > 0 && !StringUtils.isEmpty(timeStr)) {
                timeView.setText(timeStr);
                dotBeforeReply.setVisibility(View.VISIBLE);
            } else {
                timeView.setText("");
                dotBeforeReply.setVisibility(View.GONE);
            }

            // The delete and reply-count handlers are reattached on every bind and read the
            // holder's current item. The avatar and name handlers below capture the item passed to
            // this bind.
            deleteView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClick(View view, boolean timeGap) {
                    if (mActionListener != null && !timeGap) {
                        mActionListener.onCommentReported(CommentViewHolder.this.item);
                    }
                }
            });

            commentCount.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onClick(View v, boolean timeGap) {
                    if (mActionListener != null && !timeGap) {
                        mActionListener.onCommentDeleted(CommentViewHolder.this.item);
                    }
                }
            });

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(item);
                }
            });

            // In large style the name gets no profile handler; only the avatar opens the profile.
            if (!mLargeStyle) {
                userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(item);
                    }
                });
            }
        }

        /**
         * Joins the name and the tag and colours only the tag part. For the name "Ann" and the tag
         * " Author", the span runs from index 3 to 10.
         */
        private void renderAuthorTag(CommentItem item) {
            userName.setLinkText(item.mAuthorTag);
            final String html = item.mUserName + item.mAuthorTag;
            final SpannableString spanString = new SpannableString(html);

            spanString.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(mContext, R.color.C7_test)),
                    item.mUserName.length(), html.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            userName.setContent(spanString);
        }

        /**
         * The entry position and click source come from the event context and fall back to
         * detail-page defaults when empty. The profile opens with the avatar and name stored on
         * the comment.
         */
        private void openProfile(CommentItem item) {
            final String position = (String) mEventContext.getParamScoped(
                    "enter_profile_position",
                    2);
            final String clickBy = (String) mEventContext.getParamScoped(
                    "enter_profile_click_by",
                    2);
            final String finalPosition = StringUtils.isEmpty(position) ?
                    "detail" : position;
            final String finalClickBy = StringUtils.isEmpty(clickBy) ?
                    "detail_page_comment_list" :
            clickBy;

            ProfileLauncher.getInstance().openProfile(mContext, item.mUserId,
                    item.mAvatar, item.mUserName, finalClickBy, finalPosition, mEventContext);
        }
    }

    private class ReplyViewHolder extends BaseCommentViewHolder {
        final TextView digCount;
        final DetailActionItemView digView;
        final View replyContainer;
        final SSImageView avatar;
        final AutoCollapseTextView contentUser;
        final View viewAllReplies;
        final TextView userName;
        final View contentContainer;
        final View diggLayout;
        final ShiningView shiningView;
        final View topSpace;

        /**
         * The views found depend on the style. Compact rows use the whole item view as the reply
         * container; large rows have a top spacer and a separate like count. Fields that belong to
         * the other style are null.
         */
        ReplyViewHolder(View itemView) {
            super(itemView);

            viewAllReplies = itemView.findViewById(R.id.view_all_replies);

            if (!mLargeStyle) {
                replyContainer = itemView;

                contentUser = (AutoCollapseTextView) itemView.findViewById(R.id.comment_reply_user);
                shiningView = (ShiningView) itemView.findViewById(R.id.comment_reply_avatar_shining_view);
                avatar = (SSImageView) itemView.findViewById(R.id.comment_reply_avatar);
                digView = (DetailActionItemView) itemView.findViewById(R.id.comment_reply_dig_view);

                digCount = null;
                userName = null;
                contentContainer = null;
                diggLayout = null;
                topSpace = null;
            } else {
                replyContainer = null;
                contentUser = null;
                shiningView = (ShiningView) itemView.findViewById(R.id.shining_view);

                topSpace = itemView.findViewById(R.id.top_space);
                avatar = (SSImageView) itemView.findViewById(R.id.avatar_icon);
                contentContainer = itemView.findViewById(R.id.content_container);
                diggLayout = itemView.findViewById(R.id.digg_layout);
                digView = (DetailActionItemView) itemView.findViewById(R.id.dig_view);
                digCount = (TextView) itemView.findViewById(R.id.dig_count);
                userName = (TextView) itemView.findViewById(R.id.ss_user);
            }
        }

        @Override
        void bind(Context context, List<CommentItem> items, CommentItem item) {
            // An item with mReplyId 0 is not a reply, so the row is hidden and nothing else is
            // bound. getCommentView only hands this holder items of type 1, which means mReplyId
            // greater than 0.
            if (item.mReplyId == 0) {
                itemView.setVisibility(View.GONE);
                return;
            }

            super.bind(context, items, item);

            if (!mLargeStyle) {
                // normal style
                final VectorDrawableCompat placeHolderDrawable =
                        VectorDrawableCompat.create(avatar.getResources(), R.drawable.vector_pic_face, null);
                // The compact style always loads the URL stored on the reply, even for the user's
                // own reply.
                GlideImageLoader2.load(context, item.mAvatar, avatar, placeHolderDrawable);

                replyContainer.setOnClickListener(contentClickListener);
                replyContainer.setOnLongClickListener(longClickListener);

                // Count the loaded replies of the parent comment; "view all replies" is shown
                // under the last loaded reply when the parent has more replies than are loaded.
                int bottomIndex = 0;
                int parentCommentReplyCount = 0;
                for (CommentItem candidate : items) {
                    if (candidate.mReplyId == item.mReplyId) {
                        ++bottomIndex;
                    }

                    if (candidate.mId == item.mReplyId) {
                        parentCommentReplyCount = candidate.mCommentCount;
                    }
                }
                // Example: the parent has mCommentCount 5 and two replies are loaded, at
                // mReplyIndex 0 and 1, so bottomIndex is 2. The reply at index 1 is the bottom
                // one, and because 5 > 2 it shows "view all". When the parent is not loaded, its
                // count stays 0 and "view all" stays hidden.
                final boolean bottomReply = item.mReplyIndex >= bottomIndex - 1;
                final boolean showViewAllReplies = bottomReply && parentCommentReplyCount > bottomIndex;

                // Here replyContainer is the item view itself, so this undoes the hiding done for
                // a non-reply bind on a recycled row.
                replyContainer.setVisibility(View.VISIBLE);
                viewAllReplies.setVisibility(showViewAllReplies ? View.VISIBLE : View
                        .GONE);

                // showViewAllReplies implies bottomReply, so only the last loaded reply gets 16dp
                // of bottom padding and the others get 8dp. Top padding is always zero.
                if (showViewAllReplies || bottomReply) {
                    itemView.setPadding(itemView.getPaddingLeft(), 0, itemView.getPaddingRight(),
                            (int) ViewUtils.dpToPx(context, 16));
                } else {
                    itemView.setPadding(itemView.getPaddingLeft(), 0, itemView.getPaddingRight(),
                            (int) ViewUtils.dpToPx(context, 8));
                }

                if (TextUtils.isEmpty(item.mAuthorTag)) {
                    contentUser.setContent(item.mUserName);
                } else {
                    renderAuthorTag(item);
                }

                digView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDigg(ReplyViewHolder.this.item, ReplyViewHolder.this);
                    }
                });
                digView.setText(ArticleUtils.formatCount(context, item.mDiggCount));
                digView.setSelectedAnimated(item.mUserDigg, false);
                contentView.setText(item.mContent);
            } else {
                // 440 style
                GlideImageLoader2.loadWithResPlaceholder(context, item.mAvatar, avatar, R.drawable.headportrait_loading);

                final boolean isCurrentUserComment = CommentItem.isCurrentUserComment(item);
                contentContainer.setSelected(isCurrentUserComment);

                // For the user's own reply the avatar is requested again with the account's
                // current URL, replacing the request made just above.
                if (isCurrentUserComment) {
                    GlideImageLoader2.loadWithResPlaceholder(context, SocialAccountManager.getInstance().getAvatarUrl(), avatar, R.drawable.headportrait_loading);
                }

                userName.setText(item.mUserName);

                digCount.setText(ArticleUtils.formatCount(item.mDiggCount));
                digCount.setSelected(item.mUserDigg);
                digView.setSelectedAnimated(item.mUserDigg, false);

                contentView.setText(item.mContent);
                contentView.setVisibility(TextUtils.isEmpty(item.mContent) ? View.GONE : View.VISIBLE);

                itemView.setOnClickListener(contentClickListener);
                itemView.setOnLongClickListener(longClickListener);

                int bottomIndex = 0;
                int parentCommentReplyCount = 0;
                for (CommentItem candidate : items) {
                    if (candidate.mReplyId == item.mReplyId) {
                        ++bottomIndex;
                    }

                    if (candidate.mId == item.mReplyId) {
                        parentCommentReplyCount = candidate.mCommentCount;
                    }
                }
                // The top spacer appears only above the first reply of a group. "View all" follows
                // the same rule as in the compact branch.
                final boolean topReply = item.mReplyIndex == 0;
                final boolean bottomReply = item.mReplyIndex >= bottomIndex - 1;
                final boolean showViewAllReplies = bottomReply && parentCommentReplyCount > bottomIndex;

                topSpace.setVisibility(topReply ? View.VISIBLE : View.GONE);
                viewAllReplies.setVisibility(showViewAllReplies ? View.VISIBLE : View.GONE);

                diggLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDigg(item, ReplyViewHolder.this);
                    }
                });
            }

            // Runs for both styles; each style found its own shining view in the constructor.
            ShiningViewUtils.bindAuthJson(shiningView, item.mCommentAuthorVeriry);
        }

        private void renderAuthorTag(CommentItem item) {
            contentUser.setLinkText(item.mAuthorTag);
            final String html = item.mUserName + item.mAuthorTag;
            final SpannableString spanString = new SpannableString(html);

            spanString.setSpan(
                    new ForegroundColorSpan(
                            ContextCompat.getColor(mContext, R.color.C7_test)),
                    item.mUserName.length(), html.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            contentUser.setContent(spanString);
        }
    }

    /**
     * The style flag is fixed here, and the comment-area position is written into the shared event
     * context before any row is shown.
     */
    public CommentAdapter(Context context, EventParams eventContext, CommentActionListener listener,
                          ImpressionManager impressionManager, ImpressionGroup impressionContext) {
        mContext = context;
        mEventContext = eventContext;
        mActionListener = listener;
        mAppConfig = AppData.getInstance();
        mBatchActionManager = new ItemActionManager(context, mAppConfig);
        mImpressionManager = impressionManager;
        mImpressionContext = impressionContext;
        mLargeStyle = AppData.getInstance().isUse440CommentStyle();
        reportViewPosition("comment_area");
    }

    /**
     * Replaces the rows with the displayed comments of the state, or leaves the list empty when
     * the state is null or has none. notifyDataSetChanged is not called here, so the list redraws
     * only when the caller triggers it.
     */
    public void updateData(CommentListState state) {
        mComments.clear();
        if (state != null && !state.mDisplayedComments.isEmpty()) {
            mComments.addAll(state.mDisplayedComments);
        }
    }

    public void reportViewPosition(String position) {
        if (null != mEventContext) {
            mEventContext.putString("comment_view_position", position);
        }
    }

    @Override
    public int getCount() {
        return (mComments != null && !mComments.isEmpty()) ? mComments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (mComments != null && !mComments.isEmpty()) ? mComments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 1 for a reply (positive mReplyId), and 0 for a top-level comment or a missing item.
     * getCommentView uses this value to choose both the holder class and the layout.
     */
    @Override
    public int getItemViewType(int position) {
        CommentItem item = (CommentItem) getItem(position);
        if (item == null) {
            return 0;
        }
        return item.mReplyId > 0 ? 1 : 0;
    }

    /**
     * A row built here is tagged as not reused under item_reuse_tag. A null comment yields a null
     * view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getCommentView((CommentItem) getItem(position), position, convertView, parent);
        if (view != null) {
            view.setTag(R.id.item_reuse_tag, false);
        }
        return view;
    }

    private View getCommentView(CommentItem comment, int position, View convertView, ViewGroup parent) {
        if (comment == null) {
            return null;
        }
        BaseCommentViewHolder holder;
        if (getItemViewType(position) == 0) {
            // A recycled view is reused only when its tag holds the holder class for this type.
            // Otherwise a new row is inflated for the current style, and the new holder is stored
            // as its tag.
            if (convertView != null && CommentViewHolder.class.isInstance(convertView.getTag())) {
                holder = (CommentViewHolder) convertView.getTag();
            } else {
                if (!mLargeStyle) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_venus, parent, false);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_440, parent, false);
                }
                holder = new CommentViewHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            // reply item
            if (convertView != null && ReplyViewHolder.class.isInstance(convertView.getTag())) {
                holder = (ReplyViewHolder) convertView.getTag();
            } else {
                if (!mLargeStyle) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_reply_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_reply_item_440, parent, false);
                }
                holder = new ReplyViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // Binds new and reused rows alike. It passes the full list so a reply can count its
        // siblings and find its parent.
        holder.bind(mContext, mComments, comment);
        return convertView;
    }

    /**
     * Redraws a row's like views in place only when the holder still shows this item and
     * performDigg accepted the change. If the row has since been rebound to another comment, the
     * whole list is redrawn so the changed item appears wherever it now sits.
     */
    private void updateDigg(CommentItem item, BaseCommentViewHolder holder) {
        if (item == null || holder == null || mContext == null) {
            return;
        }
        if (holder.item == item) {
            if (performDigg(item)) {
                // The views updated mirror bind: compact rows show the count on digView, large
                // rows on digCount along with its selected state. Unlike in bind, the icon change
                // is animated here.
                if (!mLargeStyle) {
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder commentHolder = (CommentViewHolder) holder;
                        commentHolder.digView.setText(ArticleUtils.formatCount(mContext, item.mDiggCount));
                        commentHolder.digView.setSelectedAnimated(item.mUserDigg, true);
                    } else if (holder instanceof ReplyViewHolder) {
                        ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
                        replyHolder.digView.setText(ArticleUtils.formatCount(mContext, item.mDiggCount));
                        replyHolder.digView.setSelectedAnimated(item.mUserDigg, true);
                    }
                } else {
                    if (holder instanceof CommentViewHolder) {
                        CommentViewHolder commentHolder = (CommentViewHolder) holder;
                        commentHolder.digCount.setText(ArticleUtils.formatCount(mContext, item.mDiggCount));
                        commentHolder.digCount.setSelected(item.mUserDigg);
                        commentHolder.digView.setSelectedAnimated(item.mUserDigg, true);
                    } else if (holder instanceof ReplyViewHolder) {
                        ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
                        replyHolder.digCount.setText(ArticleUtils.formatCount(mContext, item.mDiggCount));
                        replyHolder.digCount.setSelected(item.mUserDigg);
                        replyHolder.digView.setSelectedAnimated(item.mUserDigg, true);
                    }
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns false and changes nothing when a logged-in user likes their own comment. Otherwise
     * it flips mUserDigg, adjusts mDiggCount, reports a digg or undigg event, sends the action
     * through the batch manager and returns true so updateDigg redraws.
     */
    private boolean performDigg(CommentItem comment) {
        SocialAccountManager account = SocialAccountManager.getInstance();
        if (account.isLoggedIn() && account.getUserId() == comment.mUserId) {
            ToastUtil.show(R.string.ss_hint_digg_self_comment, 0);
            return false;
        }
        comment.mUserDigg = !comment.mUserDigg;
        // A like adds one. An unlike subtracts one but never goes below zero: from 3 an unlike
        // gives 2, and from 0 it leaves 0.
        comment.mDiggCount += comment.mUserDigg ? 1 : (comment.mDiggCount > 0 ? -1 : 0);
        String action = comment.mUserDigg ? "digg" : "undigg";

        mEventContext.putString("comment_view_position", "comment_area");

        final AppEvents.CommentEventBase event;
        if (comment.mUserDigg) {
            event = new AppEvents.ArticleCommentDigg(mEventContext);
        } else {
            event = new AppEvents.ArticleCommentUndigg(mEventContext);
        }
        event.combineEvent(mActionListener.getEventPage());
        event.mCommentId = String.valueOf(comment.mId);
        // Level and type are 0 and "comment" for a top-level item, and 1 and "comment_reply" for a
        // reply.
        event.mLevel = (comment.mReplyId == 0 ? 0 : 1);
        event.mCommentType = (comment.mReplyId == 0 ? "comment" : "comment_reply");
        event.isCrawled = comment.isCrawled;
        event.isHotComment = comment.isHotComment() ? 1 : 0;
        mEventContext.putString("comment_view_position", "comment_area");
        final Map<String, Object> commentParamsMap = EventParamUtils
                .commentParams(mEventContext, null);
        commentParamsMap.put("comment_position", "comment_area");
        event.combineMap(commentParamsMap);
        EventReporter.reportEvent(event);
        // Only a digg gets a second, v3 report, built from a child event context that carries the
        // comment ids.
        if (event instanceof AppEvents.ArticleCommentDigg) {
            EventParams commentDiggContext = new EventParams(mEventContext, CommentAdapter.class);
            EventParamUtils.addCommentIds(commentDiggContext, comment);
            EventReporter.reportEvent(event.toV3(commentDiggContext));
        }

        mBatchActionManager.sendCommentAction(action, comment.mId, mArticle,
                null);

        return true;
    }

    public void setArticle(Article article) {
        mArticle = article;
    }

    /**
     * Returns the direct replies to the given comment among the loaded rows, in list order. The
     * list is empty when none are loaded.
     */
    public ArrayList<CommentItem> getReplies(CommentItem comment) {
        ArrayList<CommentItem> ret = new ArrayList<>();
        for (CommentItem item : mComments) {
            if (item.mReplyId == comment.mId) {
                ret.add(item);
            }
        }
        return ret;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}

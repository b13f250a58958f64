/*
 * A feed cell for text-only posts. onBeforeBind inflates the info bar stub on first use, then
 * shows the post's brief, or its title when the brief is not a valid string. When neither is
 * valid, it collapses the cell to zero height and stops. The user's own posts get the PGC status
 * area; any other post gets the info bar with bury, digg and comment counts and their click
 * listeners. The click hooks send comment taps to the cell toggle, digg and bury taps to the swipe
 * handler, and extra clicks to stat recording.
 */
package com.ss.android.application.article.feed.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class PureTextItemHolder extends FeedArticleItemView {
    public ImageView gifIcon;
    public DetailActionItemView commentButton;
    public DetailActionItemView digButton;
    public DetailActionItemView buryButton;
    public TextView shareCountText;
    public TextView pureTextView;
    public View shareWrapper;
    public View infoLayout;

    public PureTextItemHolder(ViewGroup container, ArticleListAdapter adapter, Context context,
                              ArticleItemActionCallback callback, int displayStyle) {
        super(container, adapter, context, callback, displayStyle);
    }

    @Override
    public void onBeforeBind() {
        // This runs first on every bind, because the buttons bound further down exist only after
        // the stub is inflated.
        inflateInfoLayout();
        if (pureTextView == null) {
            // The lookup is done once and then reused.
            pureTextView = (TextView) mRootViews.container.findViewById(R.id.pure_text);
        }
        // The cell collapses when the text view is missing or neither mBrief nor mTitle passes
        // StringUtils.isValideString. For example, both null gives a height of 0.
        if (pureTextView == null || !(StringUtils.isValideString(mArticle.article.mBrief)
                || StringUtils.isValideString(mArticle.article.mTitle))) {
            // The cast assumes the container's parent is a RecyclerView; other layout params would
            // throw ClassCastException.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                    mRootViews.container.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = 0;
                mRootViews.container.setLayoutParams(layoutParams);
            }

            // Returning here skips all text and button binding for the collapsed cell.
            return;
        }

        // Holders are recycled, so a cell collapsed for an empty post must get WRAP_CONTENT back
        // once it is rebound to a post that has text.
        ViewGroup.LayoutParams restoreParams = mRootViews.container.getLayoutParams();
        if (restoreParams != null && restoreParams.height == 0) {
            restoreParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mRootViews.container.setLayoutParams(restoreParams);
        }

        // The brief wins over the title, and surrounding whitespace is trimmed, so a brief of "
        // Hi " shows "Hi".
        pureTextView.setText((StringUtils.isValideString(mArticle.article.mBrief)
                ? mArticle.article.mBrief : mArticle.article.mTitle).trim());

        // 视频独有区域 分享区域
        ViewUtils.setVisibilitySafely(gifIcon, View.GONE);
        // For mIsMyPost the status layout replaces the info bar, and no count buttons are bound.
        if (mIsMyPost) {
            inflatePgcStatusLayout();
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.VISIBLE);
            ViewUtils.setVisibilitySafely(infoLayout, View.GONE);
            bindPgcStatusView();
        } else {
            ViewUtils.setVisibilitySafely(mPgcViews.container, View.GONE);
            ViewUtils.setVisibilitySafely(infoLayout, View.VISIBLE);
            // These buttons come from the inflated info stub, so inflateInfoLayout must run first.
            bindActionCount(buryButton, mCellArticle.mBuryCount);
            buryButton.setSelectedAnimated(mCellArticle.mUserBury, false);
            buryButton.setOnClickListener(mOnBottomClickListener);
            // The share count stays hidden on this path even though the share wrapper is
            // clickable.
            ViewUtils.setVisibilitySafely(shareCountText, View.GONE);
            bindActionCount(digButton, mCellArticle.mDiggCount);
            digButton.setSelectedAnimated(mCellArticle.mUserDigg, false);
            bindActionCount(commentButton, mCellArticle.mCommentCount);
            // Three listeners are in play: the share wrapper uses the status listener, digg and
            // bury use the bottom listener, and comment uses the action listener.
            shareWrapper.setOnClickListener(mOnStatusClickListener);
            digButton.setOnClickListener(mOnBottomClickListener);
            commentButton.setOnClickListener(mOnActionClickListener);
        }
    }

    /**
     * Inflates the info stub once and looks up its buttons. infoLayout
     * being non-null marks it as done, since a stub can only be inflated once.
     */
    private void inflateInfoLayout() {
        if (infoLayout == null) {
            ViewStub infoStub = mRootViews.container.findViewById(R.id.even_thumbnails_info_layout_stub);
            infoLayout = infoStub.inflate();
            digButton = infoLayout.findViewById(R.id.gif_dig_img);
            buryButton = infoLayout.findViewById(R.id.gif_bury_img);
            commentButton = infoLayout.findViewById(R.id.gif_comment_img);
            shareCountText = infoLayout.findViewById(R.id.gif_share_count);
            shareWrapper = infoLayout.findViewById(R.id.gif_share_wrapper);
        }
    }

    @Override
    protected void onOtherClick(View v) {
        if (v == commentButton) {
            // The enter position is recorded before the toggle, so the opened detail is attributed
            // to the comment icon.
            mFeedListener.getEventParamHelper().putString("detail_content_enter_position",
                    "comment_icon");
            mFeedListener.onCellToggle(mArticle, v, false);
        }
    }

    @Override
    protected void onSecondaryClick(View v) {
        if (v == digButton || v == buryButton) {
            // Both buttons are always passed, and the boolean tells the handler whether the tap
            // was digg (true) or bury (false).
            mFeedListener.handleCellSwipe(this, mArticle, digButton, buryButton,
                    v == digButton, false, 0);
        }
    }

    @Override
    public boolean shouldShowItem(CellRef cell) {
        // Only display style 11 asks the swipe handler, and its answer becomes the result. Every
        // other style returns false.
        if (mDisplayStyle == 11) {
            return mFeedListener.handleCellSwipe(this, cell, digButton, buryButton,
                    true, true, 0);
        }

        return false;
    }

    @Override
    protected void onExtraClick(View v) {
        // Every extra click is recorded under the VIDEO_LIST view type.
        mFeedListener.onCellStatRecorded(mArticle, v, StatEventParams.ViewTypeRegistry.VIDEO_LIST);
    }

    @Override
    protected int getLayoutResId() {
        // The live layout and the placeholder use different resources.
        return R.layout.feed_item_article_pure_text_new;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.feed_item_article_pure_text;
    }
}

/*
 * Feed cell that shows a large top image with optional text above it, an image-mark badge and a
 * row of dig, bury, comment and share actions. Its two view groups sit in ViewStubs that
 * inflateTopImageLayout and ensureInfoViews inflate at most once, keeping the found views in
 * public fields. onBeforeBind inflates both groups, then either shows the PGC status panel when
 * mIsMyPost is set or binds action counts, selection state and click listeners. onAfterBind loads
 * the image and chooses between abstract text and footer info. onOtherClick reacts to the comment
 * view and onSecondaryClick to dig and bury, passing them on to mFeedListener.
 */
package com.ss.android.application.article.feed.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.app.image.ImageSource;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.helper.ArticleStyleHelper;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.DetailActionItemView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

public class TopImageViewHolder extends FeedArticleItemView {
    /**
     * Null until the top image stub is inflated; inflateTopImageLayout tests it so the stub is
     * inflated only once.
     */
    public View topImageLayout;
    public SSImageView topImage;
    public TextView imageBottomText;
    public TextView imageCountText;
    public TextView imageTopText;
    public View imageBottomLayout;
    /**
     * Null until the info stub is inflated; ensureInfoViews tests it as its inflated flag.
     */
    public View infoLayout;
    public TextView shareCountText;
    public View shareWrapper;
    public IconFontImageView moreIcon;
    public ImageView extraIcon;
    public View bottomDivider;
    public DetailActionItemView digAction;
    public DetailActionItemView buryAction;
    public DetailActionItemView commentAction;

    /**
     * ViewHolderFactory finds this constructor by its exact parameter list (ViewGroup,
     * ArticleListAdapter, Context, ArticleItemActionCallback, int) and passes its source argument
     * as the last one. If that list changes, the factory falls back to DefaultItemHolder.
     */
    public TopImageViewHolder(ViewGroup parent, ArticleListAdapter adapter, Context context, ArticleItemActionCallback actionCallback, int viewType){
        super(parent, adapter, context, actionCallback, viewType);
    }

    @Override
    protected void onAfterBind() {
        // mSpacingTop is passed both to computeImageHeight, together with mSpacingBottom, and to
        // loadTopImage, so the height calculation and the loader see the same value.
        int marginH = this.mSpacingTop;
        int height = ArticleStyleHelper.computeImageHeight(this.mCellArticle, marginH, this.mSpacingBottom);
        ImageInfo imageInfo = this.mCellArticle.mLargeImage;
        // Clearing the old drawable keeps a recycled holder from showing the previous article's
        // picture while Glide loads the new one.
        this.topImage.setImageDrawable(null);
        // The image info is tagged on the view before loading, and loadTopImage resets the tag to
        // null once loadImage returns.
        this.topImage.setTag(R.id.tag_image_info, imageInfo);
        loadTopImage(marginH, height);
        // A valid imageMark is shown in imageCountText. With an empty or invalid mark, the whole
        // bottom layout is hidden rather than showing empty text.
        if (StringUtils.isValideString(this.mArticle.imageMark)) {
            ViewUtils.setVisibilitySafely(this.imageBottomLayout, View.VISIBLE);
            this.imageCountText.setText(this.mArticle.imageMark);
        } else {
            ViewUtils.setVisibilitySafely(this.imageBottomLayout, View.GONE);
        }
        // With a valid abstract, its trimmed text goes above the image. Otherwise the footer info
        // is bound into the text below the image, and imageTopText is hidden.
        if (StringUtils.isValideString(this.mArticle.article.mAbstract)) {
            ViewUtils.setVisibilitySafely(this.imageTopText, View.VISIBLE);
            this.imageTopText.setText(this.mArticle.article.mAbstract.trim());
        } else {
            ViewUtils.setVisibilitySafely(this.imageTopText, View.GONE);
            bindFooterInfo(this.imageBottomText);
        }
    }

    @Override
    public void onBeforeBind() {
        // This inflates the top image stub. It must run before any top image
        // view is used in this method or in onAfterBind.
        inflateTopImageLayout();
        ensureInfoViews();
        // In this branch the info row stays hidden. The early return skips every count, selection
        // and listener binding below, and it leaves topImageLayout's visibility as it was.
        if (this.mIsMyPost) {
            inflatePgcStatusLayout();
            ViewUtils.setVisibilitySafely(this.mPgcViews.container, View.VISIBLE);
            ViewUtils.setVisibilitySafely(this.infoLayout, View.GONE);
            bindPgcStatusView();
            return;
        }
        // mPgcViews.container is hidden even when the status layout was never inflated;
        // setVisibilitySafely is relied on to accept that.
        ViewUtils.setVisibilitySafely(this.mPgcViews.container, View.GONE);
        ViewUtils.setVisibilitySafely(this.infoLayout, View.VISIBLE);
        // Each action view gets its count from mCellArticle, and dig and bury also get the user's
        // selected state. Because these are set on every bind in this branch, a recycled holder
        // does not keep the previous article's values.
        bindActionCount(this.digAction, this.mCellArticle.mDiggCount);
        ViewUtils.setVisibilitySafely(this.topImageLayout, View.VISIBLE);
        this.digAction.setSelectedAnimated(this.mCellArticle.mUserDigg, false);
        bindActionCount(this.commentAction, this.mCellArticle.mCommentCount);
        ViewUtils.setVisibilitySafely(this.extraIcon, View.GONE);
        bindActionCount(this.buryAction, this.mCellArticle.mBuryCount);
        this.buryAction.setOnClickListener(this.mOnBottomClickListener);
        this.buryAction.setSelectedAnimated(this.mCellArticle.mUserBury, false);
        ViewUtils.setVisibilitySafely(this.extraIcon, View.GONE);
        ViewUtils.setVisibilitySafely(this.shareCountText, View.GONE);
        // Dig and bury share mOnBottomClickListener, comment uses mOnActionClickListener, and the
        // share wrapper uses mOnStatusClickListener.
        this.digAction.setOnClickListener(this.mOnBottomClickListener);
        this.commentAction.setOnClickListener(this.mOnActionClickListener);
        this.shareWrapper.setOnClickListener(this.mOnStatusClickListener);
        // Hiding this runs after onAfterBind has possibly filled it with footer info.
        ViewUtils.setVisibilitySafely(this.imageBottomText, View.GONE);
    }

    protected void inflateTopImageLayout() {
        // A ViewStub can be inflated only once and leaves the hierarchy afterwards, so a second
        // findViewById for the stub id would return null; this check prevents that.
        if (this.topImageLayout == null) {
            this.topImageLayout = ((ViewStub) this.mRootViews.container.findViewById(R.id.top_image_layout_stub)).inflate();
            this.topImage = (SSImageView) this.topImageLayout.findViewById(R.id.top_pic);
            this.imageBottomText = (TextView) this.topImageLayout.findViewById(R.id.image_bottom_text);
            this.imageCountText = (TextView) this.topImageLayout.findViewById(R.id.Image_count_text);
            // imageTopText is looked up on the root container, not inside the inflated layout, and
            // bottomDivider is found the same way in ensureInfoViews.
            this.imageTopText = (TextView) this.mRootViews.container.findViewById(R.id.image_top_text);
            this.imageBottomLayout = this.topImageLayout.findViewById(R.id.Image_bottom_layout);
        }
    }

    protected void ensureInfoViews() {
        if (this.infoLayout == null) {
            this.infoLayout = ((ViewStub) this.mRootViews.container.findViewById(R.id.info_layout_stub)).inflate();
            this.digAction = (DetailActionItemView) this.infoLayout.findViewById(R.id.gif_dig_img);
            this.buryAction = (DetailActionItemView) this.infoLayout.findViewById(R.id.gif_bury_img);
            this.commentAction = (DetailActionItemView) this.infoLayout.findViewById(R.id.gif_comment_img);
            this.shareWrapper = this.infoLayout.findViewById(R.id.gif_share_wrapper);
            this.moreIcon = (IconFontImageView) this.infoLayout.findViewById(R.id.gif_info_more);
            this.bottomDivider = this.mRootViews.container.findViewById(R.id.gif_bottom_divider);
            this.shareCountText = (TextView) this.infoLayout.findViewById(R.id.gif_share_count);
        }
    }

    /**
     * The first argument is the top spacing passed in by onAfterBind. A
     * placeholder of 0 means no placeholder resource.
     */
    private void loadTopImage(int topSpacing, int height) {
        int placeholder = 0;
        // The image comes from mCellArticle.mLargeImage, the same ImageInfo that onAfterBind
        // tagged on the view. topSpacing and height are forwarded as the sixth and seventh loader
        // arguments.
        GlideImageLoader2.loadImage(this.mContext, ImageSource.fromImageInfo(this.mCellArticle.mLargeImage), this.topImage, placeholder, null, topSpacing, height, false);
        this.topImage.setTag(R.id.tag_image_info, null);
    }

    @Override
    protected void onOtherClick(View v) {
        // Only the comment view is handled here. The entry position is written into the event
        // params first, so it is in place by the time onCellToggle is called.
        if (v == this.commentAction) {
            this.mFeedListener.getEventParamHelper().putString("detail_content_enter_position", "comment_icon");
            this.mFeedListener.onCellToggle(this.mArticle, v, false);
        }
    }

    @Override
    protected void onSecondaryClick(View v) {
        // Both views are passed, together with a flag saying which one was tapped: tapping dig
        // passes true and tapping bury passes false. Any other view is ignored.
        if (v == this.digAction || v == this.buryAction) {
            this.mFeedListener.handleCellSwipe(this, this.mArticle, this.digAction, this.buryAction, v == this.digAction, false, 0);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feed_item_article_top_image_new;
    }

    @Override
    protected int getPlaceholderLayoutId() {
        return R.layout.feed_item_article_top_image;
    }
}

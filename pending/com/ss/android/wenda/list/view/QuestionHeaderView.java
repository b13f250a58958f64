/*
 * Renders the header of a question detail page: the title, an expandable description, a
 * three-column grid of question images, answer and follow counts, the asker and a status row.
 * bindArticle is the entry point. It stores the article and fragment manager, then calls
 * bindContent, bindCounts, bindUser and bindStatus in that order, and later clicks rely on those
 * stored fields. Child views are looked up once in onFinishInflate, so every bind method assumes
 * inflation has finished. Tapping an image opens an ImageBrowser with this view as its listener,
 * and share callbacks from the browser go through the helper passed to setWDShareHelper.
 */
package com.ss.android.wenda.list.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.application.app.glide.GlideImageLoader;
import com.ss.android.application.app.image.ImageInfoConverter;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.article.article.ArticleCountFormatter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.imagebrowser.ImageBrowser;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.base.ShareItem;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.gson.GsonProvider;
import com.ss.android.framework.image.Image;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.events.QuestionEvent;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.wenda.model.ContentDesc;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.ui.CommentTextView;
import com.ss.android.wenda.utils.TextMeasurementManager;
import com.ss.android.wenda.utils.WDShareHelper;
import com.ss.android.wenda.utils.WendaShareUtils;
import com.ss.android.wenda.widget.AspectRatioImageView;
import com.ss.android.wenda.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Question article detail header view
 *
 */
public class QuestionHeaderView extends LinearLayout implements ImageBrowser.ImageBrowserListener {
    private TextView titleView;
    private CommentTextView descView;
    private RecyclerView imageRecyclerView;
    private View countView;
    private TextView answerCountView;
    private TextView followCountView;
    /**
     * Set by setWDShareHelper; while it is null, both share callbacks do nothing.
     */
    private WDShareHelper shareHelper;
    /**
     * Last article passed to bindArticle. bindCounts writes its mUserRepin flag, and
     * onShareArticle reads its group id and share data.
     */
    private Article article;
    /**
     * Used by the image adapter's click handler to show the ImageBrowser.
     */
    private FragmentManager fragmentManager;

    private SSImageView avatarView;
    private TextView userNameView;
    private View userLayout;
    private View statusLayout;
    private TextView statusView;
    private TextView reasonView;
    private TextView noAnswerView;

    public QuestionHeaderView(Context context) {
        super(context);
    }

    public QuestionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resolves child views once after the layout is inflated. The bind methods dereference these
     * views without null checks, so the layout must contain every id looked up here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.question_title);
        descView = (CommentTextView) findViewById(R.id.question_desc);
        countView = findViewById(R.id.count_view);
        answerCountView = (TextView) findViewById(R.id.answer_count_view);
        followCountView = (TextView) findViewById(R.id.follow_count_view);
        imageRecyclerView = (RecyclerView) findViewById(R.id.image_recycler_view);
        // Declares that the grid's own size does not change with adapter contents, so adapter
        // updates need not trigger a full layout pass.
        imageRecyclerView.setHasFixedSize(true);
        // Turns off change animations so that rebinding a cell swaps its image in place instead of
        // cross-fading.
        if (imageRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) imageRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        userLayout = findViewById(R.id.user_layout);
        avatarView = (SSImageView) findViewById(R.id.avatar_view);
        userNameView = (TextView) findViewById(R.id.user_name);
        statusLayout = findViewById(R.id.question_status_layout);
        statusView = (TextView) findViewById(R.id.question_status);
        reasonView = (TextView) findViewById(R.id.reason);
        noAnswerView = (TextView) findViewById(R.id.no_answer_view);

    }

    /**
     * maxLines caps the collapsed description, eventJson is the payload reported when the
     * description is expanded, and schema and reason feed the status row. A null article or
     * question leaves the view untouched and does not make it visible.
     */
    public void bindArticle(Article article, int maxLines, FragmentManager fragmentManager, String eventJson
            , String schema, String reason) {
        if (article == null || article.mQuestion == null) {
            return;
        }
        // The article is stored before binding because bindCounts writes article.mUserRepin, and
        // later clicks read both stored fields.
        this.article = article;
        this.fragmentManager = fragmentManager;
        titleView.setText(article.mQuestion.title);
        bindContent(article.mQuestion, maxLines, eventJson);
        bindCounts(article.mQuestion);
        UIUtils.setViewVisibility(this, VISIBLE);

        bindUser(article.mQuestion);

        bindStatus(article.mQuestion, schema, reason);
    }

    /**
     * Does nothing when the question has no user. An anonymous ask shows a fixed avatar and label
     * and sets no click listener. Otherwise, tapping the user row opens the user's schema, and the
     * avatar loads behind a placeholder.
     */
    private void bindUser(final Question question) {
        if (question.user != null) {
            if (question.is_anonymous_ask > 0) {
                avatarView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.head_anonymously));
                userNameView.setText(R.string.anonymously_ask_text);
            } else {
                userLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdsAppActivity.openSchema(getContext(), question.user.user_schema);
                    }
                });
                userNameView.setText(question.user.uname);

                GlideImageLoader.loadImageWithPlaceholder(getContext(), question.user.avatar_url,
                        avatarView, R.drawable.headportrait_loading);
            }
        }
    }

    /**
     * The status row shows only when question.status equals 3; any other value hides it. reason
     * becomes the status text, and the reason row gets a leading icon with 4dp padding and opens
     * schema on tap.
     */
    private void bindStatus(final Question question, final String schema, String reason) {
        if (question.status != 3) {
            statusLayout.setVisibility(GONE);
            return;
        }

        statusLayout.setVisibility(VISIBLE);
        statusView.setText(reason);
        reasonView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_question),
                null, null, null);
        reasonView.setCompoundDrawablePadding((int) UIUtils.dip2Px(getContext(), 4.0F));
        reasonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsAppActivity.openSchema(getContext(), schema);
            }
        });
    }

    /**
     * Visibility is switched on the description's parent, so its whole container collapses when
     * there is no text. The image grid shows only when the thumbnail list is non-empty.
     */
    private void bindContent(Question question, int maxLine, final String eventJson) {
        if (question.content != null && !TextUtils.isEmpty(question.content.text)) {
            UIUtils.setViewVisibility((View)descView.getParent(), VISIBLE);
            bindDescription(question.content.text, maxLine, eventJson);
        } else {
            UIUtils.setViewVisibility((View)descView.getParent(), GONE);
        }

        if (question.content != null && !CollectionUtils.isEmpty(question.content.thumb_image_list)) {
            UIUtils.setViewVisibility(imageRecyclerView, VISIBLE);
            bindImages(question.content, eventJson);
        } else {
            UIUtils.setViewVisibility(imageRecyclerView, GONE);
        }
    }

    /**
     * The layout is measured once at screen width minus 32dp; for example, 1080px at density 3
     * gives 1080 - 96 = 984px. Max lines and the suffix are set on descView before it is passed to
     * measure. Tapping the appended text lifts the line cap to Integer.MAX_VALUE, reapplies the
     * same precomputed layout and then reports the expand event.
     */
    private void bindDescription(final String text, final int maxLine, final String eventJson) {
        descView.setMaxLines(maxLine);
        descView.setSuffix(R.string.default_suffix);
        descView.setSuffixColor(ContextCompat.getColor(getContext(), R.color.suffix_color));
        final TextMeasurementManager measurementAdapter = new TextMeasurementManager();
        int width = (int) (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2Px(getContext(), 32.0F));
        final TextMeasurementManager.MeasureResult result = measurementAdapter
                                             .measure(text, descView, width);
        descView.setPrecomputedLayout(text, result.layout, result.count);
        descView.setOnAppendTextClickListener(new CommentTextView.OnAppendTextClickListener() {
            @Override
            public void onAppendTextClick(View v) {
                descView.setMaxLines(Integer.MAX_VALUE);
                descView.setPrecomputedLayout(text, result.layout, result.count);
                reportEvent(eventJson);
            }
        });
    }

    /**
     * Parses eventJson into a QuestionEvent and copies qid into group_id before reporting. Gson
     * returns null for null or empty input, and in that case nothing is reported.
     */
    private void reportEvent(String eventJson) {
        QuestionEvent event = GsonProvider.getGson().fromJson(eventJson, QuestionEvent.class);
        if (event != null) {
            event.group_id = event.qid;
            EventReporter.report(getContext(), event);
        }
    }

    public void setWDShareHelper(WDShareHelper helper) {
        shareHelper = helper;
    }

    /**
     * Requires bindArticle to have stored a non-null article first, since this method writes
     * article.mUserRepin from is_follow.
     */
    public void bindCounts(Question data) {
        UIUtils.setViewVisibility(countView, VISIBLE);
        // Total answers are nice_ans_count plus normal_ans_count. For example, 2 + 1 = 3 selects
        // answer_numbers, exactly 1 selects answer_number, and 0 or less shows no_answer_text.
        int questionAnswerCount = data.nice_ans_count + data.normal_ans_count;
        int followCount = data.follow_count;


        article.mUserRepin = data.is_follow > 0;
        if (questionAnswerCount <= 0) {
            answerCountView.setText(R.string.no_answer_text);
        } else if (questionAnswerCount == 1) {
            answerCountView.setText(getResources().getString(R.string.answer_number, questionAnswerCount));
        } else {
            answerCountView.setText(getResources().getString(R.string.answer_numbers, questionAnswerCount));
        }

        // The follow count uses the same three-way choice: 0 or less, exactly 1, or more.
        if (followCount <= 0) {
            followCountView.setText(R.string.no_save_text);
        } else if(followCount == 1) {
            followCountView.setText(getResources().getString(R.string.save_number, followCount));
        } else {
            followCountView.setText(getResources().getString(R.string.save_numbers, followCount));
        }
    }

    /**
     * Builds a 3-column grid whose adapter receives both image lists. Cells are counted and loaded
     * from large_image_list, so thumb_image_list only decides whether the grid is shown.
     */
    private void bindImages(ContentDesc desc, String eventJson) {
        if (desc != null) {
            ThumbImageAdapter adapter = new ThumbImageAdapter(ArticleCountFormatter.getActivity(this),
                                                              desc.thumb_image_list, desc.large_image_list, eventJson);
            SpaceItemDecoration decoration = new SpaceItemDecoration(getResources()
                    .getDimensionPixelOffset(R.dimen.padding8), 0, 1);
            imageRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            imageRecyclerView.setAdapter(adapter);
            imageRecyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * Shows or hides the no-answer view independently of the text that bindCounts sets.
     */
    public void setNoAnswerViewVisibility(boolean visible) {
        UIUtils.setViewVisibility(noAnswerView, visible ? VISIBLE : GONE);
    }

    /**
     * ImageBrowser callback. Builds a share-only article from the group id and the question's
     * share_data, passing null share data when the question is missing. Nothing happens until a
     * share helper is set, and the article must already be bound.
     */
    @Override
    public void onShareArticle() {
        if (shareHelper != null) {
            Article shareArticle = WendaShareUtils.buildShareArticle(article.mGroupId,
                                                                                                   (article.mQuestion == null ? null : article.mQuestion.share_data));
            shareHelper.showShareDialog(shareArticle, BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE,
                    BaseDetailActionDialog.DisplayMode.JUST_SHARE_ARTICLE);
        }
    }

    /**
     * Forwards the chosen share type, always tagged with the immersive image button position
     * whatever detailStyle is passed in.
     */
    @Override
    public void onShareItemClick(ShareItem item, BaseDetailActionDialog.PagePosition detailStyle) {
        if (shareHelper != null) {
            shareHelper.share(item.getShareType(), BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE_BUTTON);
        }
    }

    /**
     * Holds the image view of one grid cell inflated from thumb_image_item.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public AspectRatioImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (AspectRatioImageView) itemView.findViewById(R.id.image);
        }
    }

    /**
     * Adapter for the question image grid. A single instance is the click listener for every cell
     * and finds the tapped cell's index through a view tag.
     */
    class ThumbImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private Activity activity;
        private ArrayList<Image> largeImages;
        private ArrayList<Image> thumbImages;
        private String source;

        public ThumbImageAdapter(Activity activity, ArrayList<Image> thumbImages, ArrayList<Image> largeImages, String source) {
            this.activity = activity;
            this.thumbImages = thumbImages;
            this.largeImages = largeImages;
            this.source = source;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.thumb_image_item, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // Binds only when the holder has its image view and there are large images. The
            // position is stored under R.id.image so onClick can read it back.
            if (imageViewHolder != null && imageViewHolder.imageView != null &&
                    !CollectionUtils.isEmpty(largeImages)) {
                Image image = largeImages.get(position);
                GlideImageLoader.loadImage(getContext(), image, imageViewHolder.imageView);

                imageViewHolder.imageView.setTag(R.id.image, position);
                imageViewHolder.imageView.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return largeImages == null ? 0 : largeImages.size();
        }

        /**
         * Opens the ImageBrowser at the tapped image. Positions outside the large image list are
         * ignored.
         */
        @Override
        public void onClick(View view) {
            if (CollectionUtils.isEmpty(largeImages)) {
                return;
            }
            int position = (int) view.getTag(R.id.image);
            if (position < 0 || position > largeImages.size() - 1 ) {
                return;
            }
            // All large images are converted, so the browser can page through the whole set
            // starting at the tapped position.
            List<ImageInfo> infoList = new ArrayList<>();
            for (Image image : largeImages) {
                infoList.add(ImageInfoConverter.toImageInfo(image));
            }

            ImageInfo imageInfo = infoList.get(position);
            // The aspect ratio is width over height from the image metadata. If either dimension
            // is missing, it falls back to the reciprocal of the view's aspectRatio field.
            float aspectRatio = 1.0f;
            if (imageInfo.mHeight > 0 && imageInfo.mWidth > 0) {
                aspectRatio = (float) imageInfo.mWidth / (float) imageInfo.mHeight;
            } else {
                aspectRatio = 1.0f / (((AspectRatioImageView)view).aspectRatio);
            }
            // Fits the image inside the view. For example, a 300x300 view and a 1200x800 image
            // give a ratio of 1.5 >= 1, so the width stays 300 and the height becomes 200. A
            // taller image instead keeps the view height and narrows the width.
            int viewWidth, viewHeight;
            if (aspectRatio >= (float) view.getWidth() / (float) view.getHeight()) {
                viewWidth = view.getWidth();
                viewHeight = (int) (viewWidth / aspectRatio);
            } else {
                viewHeight = view.getHeight();
                viewWidth = (int) (viewHeight * aspectRatio);
            }

            // The fitted rectangle is moved to the view's on-screen top-left corner and given to
            // the browser as its starting bounds.
            Rect rect = new Rect();
            rect.set(0, 0, viewWidth, viewHeight);
            int[] xy = new int[2];
            view.getLocationOnScreen(xy);
            rect.offset(xy[0], xy[1]);
            // This header is the browser's listener, so share actions in the browser reach
            // onShareArticle and onShareItemClick.
            ImageBrowser imageBrowser = ImageBrowser.newInstance(infoList, null, position);
            imageBrowser.setListener(QuestionHeaderView.this);
            imageBrowser.show(activity, fragmentManager, ImageInfo.getUrlFromImageInfo(infoList.get(position), false),
                    rect, false, true);
        }
    }
}

/*
 * A detail-page title bar that picks which controls to show (source name and follow button,
 * host-only address text, smart-view toggle, more, back and close-all) from the kind of Article
 * bound to it. Clicks are routed by view id to a TitlebarCallback held through a weak reference.
 * Transcoded articles take the simpler bindSimpleArticle path. initViews inflates the layout,
 * finds and wires the children and loads both icon sets before the theme is applied. Every other
 * method therefore needs those fields to be set.
 */
package com.ss.android.application.article.detail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.nativeprofile.follow.FollowButton;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.base.CircularProgressView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.ShiningView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.ShiningViewUtils;
import com.ss.android.utils.app.UrlUtils;

import java.lang.ref.WeakReference;

public class DetailTitlebarView extends FrameLayout implements View.OnClickListener{
    private SSImageView mIcon;
    private View mSourceLayout;
    private TextView mSourceName;
    private FollowButton mFollowButton;
    private ShiningView mShiningView;
    private TextView addressEdit;
    private ImageView smartButton;
    private ProgressBar mProgessBar;
    private ImageView moreButton;
    private ImageView backButton;
    private ImageView topicCoverage;
    private ImageView closeAllButton;

    private View titleBg;
    private View btnGroup;
    /**
     * A weak reference, so the caller must keep the callback alive itself. Once it is collected,
     * onClick drops clicks without doing anything.
     */
    private WeakReference<TitlebarCallback> clickCallbackRef;

    private Article mArticle;
    private EventParams mEventParamHelper;
    private View mShadowView;
    private View animBg;

    private VectorDrawableCompat backLightIcon;
    private VectorDrawableCompat moreLightIcon;
    private VectorDrawableCompat closeLightIcon;
    private VectorDrawableCompat backDarkIcon;
    private VectorDrawableCompat moreDarkIcon;
    private VectorDrawableCompat closeDarkIcon;

    /**
     * Only setStyle writes this value, and setStyle then reapplies the theme.
     */
    private int style = 0;
    private boolean clicked = false;
    private boolean firstOpen = true;

    public DetailTitlebarView(Context context) {
        this(context, null);
    }

    public DetailTitlebarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailTitlebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
            inflate(getContext(), R.layout.detail_title_bar_venus, this);
            backButton = (ImageView) findViewById(R.id.back);
            backButton.setOnClickListener(this);
            mSourceLayout = findViewById(R.id.source_layout);
            mSourceName = (TextView) findViewById(R.id.source_name);
            mSourceName.setOnClickListener(this);
            mShiningView = (ShiningView) findViewById(R.id.shining_view);
            closeAllButton = (ImageView) findViewById(R.id.close_all_webpage);
            closeAllButton.setOnClickListener(this);
            addressEdit = findViewById(R.id.address_edit);
            addressEdit.setOnClickListener(this);
            smartButton = findViewById(R.id.smart_btn);
            smartButton.setOnClickListener(this);
            smartButton.setVisibility(GONE);
            moreButton = findViewById(R.id.top_more_title);
            moreButton.setOnClickListener(this);
            topicCoverage = findViewById(R.id.topic_coverage);
            topicCoverage.setOnClickListener(this);
            titleBg = findViewById(R.id.title_bg);
            mProgessBar = (ProgressBar) findViewById(R.id.progessbar);
            // Tints only the indeterminate drawable, so the spinner shows C7_test while it loads.
            tintProgress(mProgessBar, R.color.C7_test);
            mIcon = (SSImageView) findViewById(R.id.icon);
            mIcon.setOnClickListener(this);
            mFollowButton = (FollowButton) findViewById(R.id.source_follow_btn);
            btnGroup = findViewById(R.id.btn_group);
            mShadowView = findViewById(R.id.detail_title_bar_shadow);
            animBg =  findViewById(R.id.titlebar_anim_bg);
            CircularProgressView loadingProgressBar = (CircularProgressView)findViewById(R.id.loading_progress_view);
            mFollowButton.setProgressView(loadingProgressBar);
        // Icons are loaded before applyTheme because updateIconTheme reads these fields.
        initIcons();
        applyTheme();
    }

    public void setClickCallback(TitlebarCallback callback) {
        clickCallbackRef = new WeakReference<>(callback);
    }

    public void setStyle(int style) {
        this.style = style;
        applyTheme();
    }

    public void bindArticle(Article article) {

        if (article == null) {
            return;
        }

        // A transcoded article skips the rest of this method, so its author badge, follow button
        // and own-account check are never updated here.
        if (article.shouldUseTransCode()) {
            bindSimpleArticle(article);
            return;
        }

        mArticle = article;
        // A web article with a display URL shows the URL's host in addressEdit. A smart-view
        // article hides the source and address and shows the toggle instead. The icon is light
        // when the article is transcoded or the app setting makes instant view the default.
        if (article.isWebViewDetail() || article.isSmartView()) {
            if (article.isWebViewDetail() && article.isTranscodeArticle()) {
                ViewUtils.setVisibilitySafely(addressEdit, GONE);
                ViewUtils.setVisibilitySafely(smartButton, GONE);
            } else if (article.isWebViewDetail() && article.isWebArticle()) {
                ViewUtils.setVisibilitySafely(addressEdit,VISIBLE);
                ViewUtils.setVisibilitySafely(smartButton,GONE);
                setUrlText(article.mDisplayUrl, addressEdit);
            } else if (article.isSmartView()){
                resetTitleViews();
                setSmartIcon(article.isTranscodeArticle() || AppSettings.getInstance().isDefaultInstantView());
            }
        } else {
            // A native article with a valid or playable video, or static or quoted content, hides
            // the address text. Other native articles leave it unchanged.
            if (article.mVideo.isValid() || article.mVideo.playable || article.isStaticOrQuote()) {
                ViewUtils.setVisibilitySafely(addressEdit, GONE);
            }
        }
        if (article.mSubscribeItem != null) {
            ShiningViewUtils.bindAuthJson(mShiningView,article.mSubscribeItem.getAuthInfo());
        }

        // INVISIBLE instead of GONE keeps the button's space, so the rest of the bar does not
        // shift when an article has no options.
        ViewUtils.setVisibilitySafely(moreButton, article.mShowDetailOptionButton > 0 ? VISIBLE : INVISIBLE);

        mFollowButton.bindArticle(mArticle);

        // When the article's source id equals the signed-in user's id, the whole follow group is
        // hidden, because users cannot follow their own account.
        if(mArticle != null && mArticle.mSubscribeItem != null && mArticle.mSubscribeItem.getSourceId() == SocialAccountManager.getInstance().getUserId()){
            ViewUtils.setVisibilitySafely(btnGroup, GONE);
        }
    }

    public void bindSimpleArticle(Article article) {
        if (article == null) {
            return;
        }

        mArticle = article;
        resetTitleViews();
        // An article type of 0 gets the light web-view icon; any other type gets the dark one.
        setSmartIcon(mArticle.mArticleType == 0);
        setUrlText(article.mDisplayUrl, addressEdit);
        ViewUtils.setVisibilitySafely(moreButton, article.mShowDetailOptionButton > 0 ? VISIBLE : INVISIBLE);
    }


    /**
     * Shows only the smart toggle, hiding the source block, follow button and address text. Both
     * smart-view paths start from here.
     */
    public void resetTitleViews() {
        ViewUtils.setVisibilitySafely(smartButton, VISIBLE);
        ViewUtils.setVisibilitySafely(mSourceLayout, GONE);
        ViewUtils.setVisibilitySafely(mFollowButton, GONE);
        ViewUtils.setVisibilitySafely(addressEdit, GONE);
    }

    public void setAddressLayoutVisibility(boolean visible) {
        ViewUtils.setVisibilitySafely(addressEdit, visible ? VISIBLE : GONE);
    }


    @Override
    public void onClick(View v) {
        TitlebarCallback callback = null;
        if (clickCallbackRef != null) {
            callback = clickCallbackRef.get();
        }
        if (callback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.icon:
            case R.id.source_name:
                callback.onSourceClick();
                break;
            case R.id.back:
                callback.onBackClick();
                break;
            case R.id.address_edit:
                callback.onAddressEditClick();
                break;
            case R.id.smart_btn:
                // The toggle flips its selected state before notifying the callback, so a callback
                // that reads smartButton sees the new state.
                boolean sharedCanGoBack = smartButton.isSelected();
                smartButton.setSelected(!sharedCanGoBack);
                callback.onSmartClick();
                break;
            case R.id.top_more_title:
                callback.onMoreClick();
                break;
            case R.id.close_all_webpage:
                callback.onCloseAllClick();
                break;
            case R.id.topic_coverage:
            // No view in this class registers itself for detail_topic_guide, so this label is only
            // reached if outside code makes this view that view's click listener.
            case R.id.detail_topic_guide:
                callback.onTopicClick();
                break;
            default:
                // Any other view id is logged with the view's description, so an unexpected source
                // of clicks shows up in crash reports instead of being silently ignored.
                CrashReporter.logException(new Exception(v.toString()));
        }
    }

    public void applyTheme() {
        // Always passes true, so the dark back, more and close icons are used on a white
        // background, whatever the current style value.
        updateIconTheme(Boolean.valueOf(true));
        mFollowButton.setTextColors(R.color.C3_test, R.color.C0_test);
        titleBg.setBackgroundResource(R.color.white);
        mSourceName.setTextColor(getResources().getColor(R.color.C1_test));
        addressEdit.setTextColor(getResources().getColor(R.color.C1_test));
    }

    public void setTitle(String title){
        mSourceName.setText(title);
    }

    public void setEventParamHelper(EventParams eventParamHelper) {
        if (mFollowButton != null) {
            // The wrapper is built from the first helper passed in and then kept. Later calls only
            // write the same two keys again and hand the same wrapper to the follow button.
            if (mEventParamHelper == null) {
                mEventParamHelper = new EventParams(eventParamHelper, DetailTitlebarView
                        .class);
            }
            mEventParamHelper.putString("position", "detail");
            mEventParamHelper.putString("follow_source", "detail_page_top_bar");
            mFollowButton.setEventParamHelper(mEventParamHelper);
        }
    }

    private void tintProgress(ProgressBar progressBar, int colorId) {
        if (progressBar == null) {
            return;
        }
        // Reads mProgessBar's drawable, so the parameter is used only for the null check.
        Drawable indeterminateDrawable = mProgessBar.getIndeterminateDrawable();
        Resources resources = getResources();
        if (indeterminateDrawable == null || resources == null) {
            return;
        }
        // setColorFilter is wrapped so that a drawable that fails to tint is logged rather than
        // breaking view setup.
        try {
            indeterminateDrawable.setColorFilter(resources.getColor(colorId), PorterDuff.Mode.SRC_IN);
        } catch (Throwable t) {
            CrashReporter.logException(t);
        }
    }

    /**
     * true selects the light drawable and false the dark one.
     */
    private void setSmartIcon(boolean isWebView) {
        smartButton.setImageDrawable(VectorDrawableCompat.create(getResources()
                , isWebView ? R.drawable.vector_detail_webview_light : R.drawable.vector_detail_webview_dark, null));
    }

    /**
     * Both icon sets are built once so that updateIconTheme can swap them without creating
     * drawables again.
     */
    private void initIcons() {
        backLightIcon = VectorDrawableCompat.create(getResources(),
                R.drawable.vector_detail_back_light, null);
        moreLightIcon = VectorDrawableCompat.create(getResources(),
                R.drawable.vector_detail_more_light, null);
        closeLightIcon = VectorDrawableCompat.create(getResources(),
                R.drawable.vector_close_light, null);
        backDarkIcon = VectorDrawableCompat.create(getResources(),
                R.drawable.vector_detail_back, null);
        moreDarkIcon = VectorDrawableCompat.create(getResources(),
                R.drawable.vector_detail_more_dark, null);
        closeDarkIcon = VectorDrawableCompat.create(getResources(),
                R.drawable.vector_close_dark, null);
    }


    private void updateIconTheme(Boolean useDarkIcons) {
        backButton.setImageDrawable(useDarkIcons ? backDarkIcon : backLightIcon);
        moreButton.setImageDrawable(useDarkIcons ? moreDarkIcon : moreLightIcon);
        closeAllButton.setImageDrawable(useDarkIcons ? closeDarkIcon : closeLightIcon);
    }

    private void setUrlText(String url, TextView textView){
        // Shows only the host of the URL, and an empty text when the URL is null or empty, so the
        // bar never shows a full address.
        textView.setText(!TextUtils.isEmpty(url) ? UrlUtils.getHost(url) : "");
    }

    /**
     * The booleans returned by onBackClick and onCloseAllClick are ignored by onClick in this
     * class.
     */
    public interface TitlebarCallback {
        void onSourceClick();
        boolean onBackClick();
        void onAddressEditClick();
        void onSmartClick();
        void onMoreClick();
        boolean onCloseAllClick();
        void onTopicClick();

    }
}

/*
 * A base FrameLayout for native ad cells. The constructor inflates the subclass layout, looks up
 * optional sub-views and then calls the subclass's onInit. bindAd stores a valid AdWrapper and
 * fills text, icons, badge, action button and media from it. It then hands itself to the ad and
 * applies background and divider styling. Pop-icon, video-cover and ad listeners are held in
 * fields and only read while binding, so they need to be set before bindAd. unbindAd clears those
 * listeners, hides media and badges, notifies the ad and drops the reference.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.tracking.NoOpHelper;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.application.article.ad.view.basic.CaptureClickFrameLayout;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.d_2;

public abstract class AbsAdView extends CaptureClickFrameLayout implements AdView {
    private final static String TAG = "a";
    @SuppressWarnings("WeakerAccess")
    protected AdWrapper ad;
    @SuppressWarnings("WeakerAccess")
    protected SSImageView appIconView;
    protected SSImageView adChoiceView;
    @SuppressWarnings("WeakerAccess")
    protected SSTextView titleView;
    @SuppressWarnings("WeakerAccess")
    protected SSTextView bodyView;
    //标签和平台信息
    @SuppressWarnings("WeakerAccess")
    protected SSTextView labelView;
    @SuppressWarnings("WeakerAccess")
    protected ImageView popIconView;
    @SuppressWarnings("WeakerAccess")
    protected SSTextView actionButton;
    @SuppressWarnings("WeakerAccess")
    protected View bottomDivider;
    protected View topDivider;
    @SuppressWarnings("WeakerAccess")
    protected Context context;
    /**
     * Placeholder shown by bindImage while the creative loads; a subclass can replace it in
     * onInit.
     */
    protected int placeholderResId = R.drawable.venus_default_simple_image_placeholder;
    /**
     * Receives resume, pause and click events and decides divider visibility; resetListeners
     * clears it on unbind.
     */
    protected AdContainer.AdListener adListener;
    protected ViewGroup mediaContainer;
    protected SSImageView imageView;
    protected SSImageView videoPlayIcon;
    protected SSTextView durationLabel;
    /**
     * Only stored here; showPopIcon attaches it during bindAd.
     */
    private View.OnClickListener popIconClickListener;
    /**
     * Attached to the media container by showVideo, and its presence decides whether the container
     * is clickable.
     */
    private OnClickListener videoCoverClickListener;
    //ad root view
    protected View innerView;


    /**
     * initViews, which calls getLayoutId, and onInit both run from this super constructor, before
     * the subclass's own field initializers, so they must not depend on subclass instance fields.
     * The inflated view is added here because initViews inflates without attaching.
     */
    public AbsAdView(Context context) {
        super(context);
        this.context = context;
        this.initViews();
        this.addView(innerView);
        this.onInit();
    }

    @SuppressWarnings({"WeakerAccess"})
    protected void initViews() {
        // Inflated with this as parent for layout params but not attached. Each findViewById below
        // returns null when the subclass layout lacks that id, which is why many binders check for
        // null.
        final View root = innerView = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        appIconView = root.findViewById(R.id.ad_app_icon);
        titleView = root.findViewById(R.id.ad_title);
        imageView = root.findViewById(R.id.ad_image);
        videoPlayIcon = root.findViewById(R.id.ad_video_play_icon);
        durationLabel = root.findViewById(R.id.ad_video_duration_label);
        mediaContainer = root.findViewById(R.id.ad_media_content_container);
        bodyView = root.findViewById(R.id.ad_body);
        adChoiceView = root.findViewById(R.id.ad_choice);
        labelView = root.findViewById(com.facebook.ads.R.id.ad_label);
        popIconView = root.findViewById(R.id.ad_pop_icon);
        actionButton = root.findViewById(R.id.ad_action_button);
        bottomDivider = root.findViewById(R.id.bottom_ad_divider);
        topDivider = root.findViewById(R.id.ad_top_divider);
    }

    @Override
    public AdView setTitleWithIcon(String popInfo, String campaign) {
        // Forwards to setAdTags, which returns this unchanged unless a subclass overrides it.
        return setAdTags(popInfo, campaign);
    }

    /**
     * @param ad_button 按钮文案
     */
    @Override
    public AdView setButtonText(String ad_button) {
        // Forwards to setAdTag; the base version ignores the text.
        return setAdTag(ad_button);
    }


    /**
     * Size hints here and in setImageSize are ignored; returning this only keeps calls chainable.
     */
    @Override
    public AdView setImageWidth(int imageWidth) {
        return this;
    }

    @Override
    public AdView setImageSize(int mImageWidth, int mImageHeight) {
        return this;
    }

    @Override
    public void recycle() {

    }

    @Override
    public AdView setTitle(String title) {
        return this;
    }

    @Override
    public AdView setDescription(String description) {
        return this;
    }

    @Override
    public void unbind() {

    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {

    }

    /**
     * Called once from the constructor after innerView has been added, so the sub-view fields are
     * already looked up.
     */
    protected abstract void onInit();

    @Override
    public void setOnPopIconClickListener(View.OnClickListener listener) {
        // Only stored: showPopIcon attaches it, so a listener set after bindAd takes effect on the
        // next bind.
        this.popIconClickListener = listener;
    }

    @Override
    public void setOnVideoCoverClickListener(OnClickListener videoCoverClickListener) {
        this.videoCoverClickListener = videoCoverClickListener;
    }


    @SuppressWarnings("WeakerAccess")
    protected void bindBodyText() {
        // Body text comes from the ad's getLabel value.
        ViewUtils.setText(bodyView, ad.getLabel());
    }

    /**
     * Shows the badge only for video ads, using the ad's cover URL as its image. An empty URL, a
     * load error or a null bitmap falls back to the ad_choice drawable. Non-video ads hide it. The
     * method returns early when no ad is bound or the layout has no ad_choice view.
     */
    public void bindAdChoice() {
        if (ad == null || adChoiceView == null) {
            return;
        }

        if (ad.isVideoAd()) {
            adChoiceView.setVisibility(VISIBLE);
            String imgUrl = ad.getCoverUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                adChoiceView.setImageResource(R.drawable.ad_choice);
            } else {
                GlideImageLoader2.loadBitmap(context, imgUrl, false)
                        .a(AndroidSchedulers.mainThread())
                        .a(new d_2<Bitmap>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                adChoiceView.setImageResource(R.drawable.ad_choice);
                            }

                            @Override
                            public void onNext(Bitmap bitmap) {
                                showBitmap(bitmap);
                            }

                            private void showBitmap(Bitmap bitmap) {
                                if (bitmap == null) {
                                    adChoiceView.setImageResource(R.drawable.ad_choice);
                                } else {
                                    adChoiceView.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
        } else {
            adChoiceView.setVisibility(View.GONE);
        }
    }

    public void hideAdChoice() {
        if (adChoiceView != null) {
            adChoiceView.setVisibility(View.GONE);
        }
    }

    /**
     * A null subtitle returns without touching labelView, so the label keeps its earlier text.
     * With the show-provider-id setting on, the ad type is appended after a comma; for example,
     * subtitle Sponsored becomes Sponsored,<type>.
     */
    protected void bindLabel() {
        String s = ad.getSubtitle();
        if (ad.getSubtitle() == null) {
            return;
        }

        if (SettingsManager.getInstance().getShowAdProviderId()) {
            s = s + "," + ad.getType();
        }

        ViewUtils.setText(labelView, s);
    }

    /**
     * Makes the pop icon visible and attaches whatever listener setOnPopIconClickListener stored;
     * with a null listener, taps do nothing.
     */
    protected void showPopIcon() {
        if (popIconView != null) {
            popIconView.setVisibility(VISIBLE);
            popIconView.setOnClickListener(popIconClickListener);
        }
    }

    /**
     * There are three outcomes. A non-empty source name is loaded as an image URL over the
     * vector_pic_face placeholder, and the placeholder is restored on error. Otherwise a video ad
     * shows just the placeholder. Any other ad hides the icon.
     */
    protected void bindAppIcon() {
        if (appIconView == null) {
            return;
        }

        if (!StringUtils.isEmpty(ad.getSourceName()) && appIconView != null) {
            appIconView.setVisibility(VISIBLE);
            appIconView.setImageResource(R.drawable.vector_pic_face);
            GlideImageLoader2.loadBitmap(context, ad.getSourceName(), false)
                    .a(AndroidSchedulers.mainThread())
                    .a(new d_2<Bitmap>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            appIconView.setImageResource(R.drawable.vector_pic_face);
                        }

                        @Override
                        public void onNext(Bitmap bitmap) {
                            showBitmap(bitmap);
                        }

                        private void showBitmap(Bitmap bitmap) {
                            appIconView.setImageBitmap(bitmap);
                        }
                    });
        } else if (ad.isVideoAd()) {
            appIconView.setVisibility(VISIBLE);
            appIconView.setImageResource(R.drawable.vector_pic_face);
        } else {
            appIconView.setVisibility(GONE);
        }
    }

    /**
     * Reverses showPopIcon and also drops the listener reference.
     */
    protected void hidePopIcon() {
        if (popIconView != null) {
            popIconView.setVisibility(GONE);
            popIconView.setOnClickListener(null);
        }
    }

    /**
     * Title text is taken from the ad's getAdId value.
     */
    protected void bindTitle() {
        ViewUtils.setText(titleView, ad.getAdId());
    }

    /**
     * Loads the creative URL into imageView with placeholderResId and returns true. An empty value
     * returns false and leaves imageView's visibility as it was; resetMedia is what hides it.
     */
    protected boolean bindImage() {
        if (!StringUtils.isEmpty(ad.getCreativeId())) {
            imageView.setVisibility(VISIBLE);
            GlideImageLoader2.loadInto(context, ad.getCreativeId(), imageView, placeholderResId);
            return true;
        }
        return false;
    }

    /**
     * Exposes the media container, the same view that bindVideo fills or hides.
     */
    @Override
    public ViewGroup getPinView() {
        return mediaContainer;
    }

    /**
     * Reached from bindVideo only after isPlayableVideoAd passed, which guarantees getVideoInfo is
     * non-null for the duration read below. The container is clickable only when a video-cover
     * listener exists. The still image is loaded as well.
     */
    protected void showVideo() {
        if (mediaContainer != null) {
            mediaContainer.setVisibility(VISIBLE);
            ViewUtils.setVisibilitySafely(durationLabel, VISIBLE);
            ViewUtils.setVisibilitySafely(videoPlayIcon, VISIBLE);
            mediaContainer.setOnClickListener(videoCoverClickListener);
            mediaContainer.setClickable(videoCoverClickListener != null);
            setVideoDuration(ad.getVideoInfo().mDuration);
            bindImage();
        }
    }

    /**
     * Undoes what showVideo or the cached-ad branch of bindVideo set up; removeAllViews drops
     * views the ad rendered into the container. The duration label and play icon are reset even
     * when the layout has no media container.
     */
    protected void hideVideo() {
        if (mediaContainer != null) {
            mediaContainer.setVisibility(GONE);
            mediaContainer.setOnClickListener(null);
            mediaContainer.setClickable(false); // setClickable(false) when there's no longer a click listener
            mediaContainer.removeAllViews();
        }
        ViewUtils.setVisibilitySafely(durationLabel, GONE);
        ViewUtils.setText(durationLabel, "");
        ViewUtils.setVisibilitySafely(videoPlayIcon, GONE);
    }

    /**
     * Formats the seconds with StringUtils.secondsToTimer into the duration label.
     */
    protected void setVideoDuration(double seconds) {
        ViewUtils.setText(durationLabel, StringUtils.secondsToTimer(seconds));
    }


    /**
     * Lifecycle calls here and in pause are forwarded to the ad listener and do nothing after
     * unbind clears it.
     */
    @Override
    public void resume() {
        if (adListener != null) {
            adListener.onResume();
        }
    }

    @Override
    public void pause() {
        if (adListener != null) {
            adListener.onPause();
        }
    }

    @Override
    public void setAdListener(AdContainer.AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdContainer.AdListener getAdListener() {
        return adListener;
    }

    @Override
    public View getInnerView() {
        return innerView;
    }

    /**
     * A null or invalid ad is logged and ignored, leaving any previous ad and its views in place.
     * The ad receives this view through bindAdView only after every sub-view is filled. Styling
     * runs last because it reads adListener for the dividers.
     */
    @Override
    public void bindAd(AdWrapper ad) {
        if (ad != null && ad.isValid()) {
            this.ad = ad;
        } else {
            Logger.error(TAG, "bindAd, ad is null or inValid");
            return;
        }

        bindAppIcon();
        bindTitle();
        bindBodyText();
        bindLabel();
        showPopIcon();
        bindAdChoice();
        bindActionButton();

        bindMedia();
        ad.bindAdView(this);
        applyItemStyle();
    }

    /**
     * Ads matching AdItem.isFbOrHbAd get a flat color background, and their dividers are left as
     * they were. Others get the list-item background, and each divider shows only when the
     * listener asks for it; with no listener both are hidden.
     */
    private void applyItemStyle() {
        if (AdItem.isFbOrHbAd(ad)) {
            innerView.setBackgroundResource(R.color.C5_test);
        } else {
            innerView.setBackgroundResource(R.drawable.venus_bg_list_item);
            if (bottomDivider != null) {
                if (adListener == null || !adListener.shouldShowBottomDivider()) {
                    bottomDivider.setVisibility(GONE);
                } else {
                    bottomDivider.setVisibility(VISIBLE);
                }
            }
            if (topDivider != null) {
                if (adListener == null || !adListener.shouldShowTopDivider()) {
                    topDivider.setVisibility(GONE);
                } else {
                    topDivider.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * The button text comes from the ad's getImageUrl value. Taps go to adClickListener, which
     * does nothing unless an ad listener is set.
     */
    protected void bindActionButton() {
        String s = ad.getImageUrl();
        ViewUtils.setText(actionButton, s);
        ViewUtils.setOnClickListener(actionButton, adClickListener);//点击跳转
    }

    protected void bindMedia() {
        //基类中media为空
        onBind();
        // onBind lets subclasses prepare first; a still image is loaded only when bindVideo
        // reports nothing was shown.
        if (!bindVideo()) {
            bindImage();
        }
    }

    /**
     * Picks one of three cases in order. A playable video ad goes through showVideo. Otherwise, a
     * cached ad that is not media-blocked renders itself into the container with the image hidden.
     * Otherwise the video parts are reset, and false tells bindMedia to fall back to the image.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean bindVideo() {
        if (isPlayableVideoAd()) {
            showVideo();
            return true;
        } else if (ad.isFromCache() && !isAdmobMediaBlocked() && mediaContainer != null) {
            mediaContainer.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            ad.bindView(mediaContainer, ad.isInteractive());
            return true;
        } else {
            hideVideo();
        }
        return false;
    }

    /**
     * Run on unbind so no video, duration or picture from the previous ad remains in the views.
     */
    private void resetMedia() {
        hideVideo();
        clearImage();
    }

    private void clearImage() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(GONE);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the divider's space in the layout.
     */
    protected void hideBottomDivider() {
        if (bottomDivider != null) {
            bottomDivider.setVisibility(INVISIBLE);
        }
    }

    /**
     * userShown is ignored; binding is the same as bindAd(ad).
     */
    @Override
    public void bindAd(AdWrapper ad, boolean userShown) {
        bindAd(ad);
        return;
    }

    /**
     * A null listener leaves the current handler in place. Otherwise the button runs the caller's
     * listener first and then reports onAdClick, without the performClick that adClickListener
     * does. Each bindAd runs bindActionButton, which sets adClickListener on the same button
     * again.
     */
    @Override
    public void setActionClickListener(final View.OnClickListener listener) {
        if (listener != null) {
            ViewUtils.setOnClickListener(actionButton, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                }
            });
        }
    }


    /**
     * Hook run at the start of bindMedia; empty in the base class.
     */
    protected void onBind() {
    }

    /**
     * 预留自定义动态广告类型 按钮文案
     *
     * @param str 按钮文案
     */
    public AbsAdView setAdTag(String str) {
        return this;
    }

    /**
     * 预留自定义动态广告类型 title, icon
     *
     * @param title title
     * @param icon  icon
     */
    public AbsAdView setAdTags(String title, String icon) {
        return this;
    }

    /**
     * Called from initViews during construction, so it must return a value that needs no subclass
     * state.
     */
    protected abstract int getLayoutId();

    public abstract String getLogTag();

    /**
     * Listeners are cleared first so nothing fires while views are reset. The ad passed in, not
     * the stored field, is notified through setAdViewVisible with userShown, and only when it is
     * non-null and valid. The field is cleared at the end either way.
     */
    @Override
    public void unbindAd(AdWrapper ad, boolean userShown) {
        resetListeners();
        hidePopIcon();
        resetMedia();
        hideBottomDivider();
        hideAdChoice();
        if (ad != null && ad.isValid()) {
            ad.setAdViewVisible((AdContainer) this, userShown);
        }
        this.ad = null;
    }

    /**
     * After this, resume, pause and ad clicks are ignored, and the next bindAd hides the dividers
     * of non Fb/Hb ads unless a new listener is set first.
     */
    protected void resetListeners() {
        setOnViewClickListener(null);
        popIconClickListener = null;
        adListener = null;
        videoCoverClickListener = null;
    }

    /**
     * Reports the click to the ad listener, then performs a click on this whole view so its own
     * click listener also runs. With no ad listener the tap does nothing.
     */
    private OnClickListener adClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adListener != null) {
                adListener.onAdClick();
                AbsAdView.this.performClick();
            }
        }
    };

    /**
     * Both helpers pass values to NoOpHelper.consume; discardAll returns on a null array and
     * passes null elements through as they are.
     */
    protected <T> void discard(T target) {
        NoOpHelper.consume(target);
    }

    protected <T> void discardAll(T[] targets) {
        if (targets == null) {
            return;
        }
        for (int i = 0; i < targets.length; i++) {
            NoOpHelper.consume(targets[i]);
        }
    }

    /**
     * True for ads that AdItem.isAdmobAd accepts while the enableGoogleAdMediaView config is not
     * valid; such ads skip the cached-media branch of bindVideo.
     */
    private boolean isAdmobMediaBlocked() {
        return AdItem.isAdmobAd(ad) && !AdConfigPrefModel.getInstance().enableGoogleAdMediaView.isValid();
    }

    /**
     * Only AdItem instances can qualify, and AdViewUtils.isDownloadable requires non-null video
     * info, which showVideo depends on.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isPlayableVideoAd() {
        return ad instanceof AdItem
                && AdViewUtils.isDownloadable((AdItem) ad);
    }
}

/*
 * Binds one ad into a fixed card layout of title, body, icon, source, button and a media area
 * sized to the screen width. bindAd is the entry point: it picks the views the ad registers for
 * clicks, fills the media area, sets the texts, sizes the card once per binding, and forwards
 * button taps to the listener and then to the title view. The AdView text and size setters change
 * nothing; the content comes only from the AdWrapper. unbind resets adBound, so the next bindAd
 * sizes the card again.
 */
package com.ss.android.application.article.ad.view.compound;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.application.article.ad.view.basic.CaptureClickFrameLayout;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;

public class AdCardView extends CaptureClickFrameLayout implements AdView {
    private static final String TAG = "c";

    protected Context context;
    protected int horizontalMargin;
    private ViewGroup videoContainer;
    private SSImageView videoCoverView;
    private SSTextView sourceView;
    private SSImageView iconView;
    private TextView bodyView;
    private SSTextView buttonView;
    private TextView titleView;
    protected View rootView;
    protected AdContainer.AdListener adListener;
    protected View placeHolderView;
    /**
     * Set by the first layoutMargins call and cleared by unbind, so the card height is computed
     * once per bind cycle.
     */
    private boolean adBound;

    @Override
    public AdView setImageWidth(int width) {
        return ignoreImageWidth(width);
    }

    @Override
    public AdView setImageSize(int width, int height) {
        return ignoreImageSize(width, height);
    }

    @Override
    public AdView setTitle(String title) {
        return ignoreTitle(title);
    }

    /**
     * The icon argument is passed as the source id, so it is shown only when the provider-id
     * setting is on.
     */
    @Override
    public AdView setTitleWithIcon(String title, String icon) {
        return setSource(title, icon);
    }

    @Override
    public AdView setDescription(String description) {
        return ignoreDescription(description);
    }

    @Override
    public AdView setButtonText(String buttonText) {
        return ignoreButtonText(buttonText);
    }

    @Override
    public void setOnAdClickListener(OnClickListener onAdClickListener) {
        // just to block outer listener;
    }

    @Override
    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        // just to block outer listener;
    }

    @Override
    public void setOnPopIconClickListener(OnClickListener onPopIconClickListener) {
        // just to block outer listener;
    }

    @Override
    public void setOnVideoCoverClickListener(OnClickListener onClickListener) {
        // just to block outer listener;
    }

    public AdCardView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Must run from the constructor before any bind, because every setter and bindAd read these
     * view fields without null checks.
     */
    private void initViews() {
        horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.detail_ad_horizontal_margin);
        rootView = LayoutInflater.from(context).inflate(R.layout.story_detail_ad_view, this, true);
        titleView = rootView.findViewById(R.id.title);
        bodyView = rootView.findViewById(R.id.body);
        iconView = rootView.findViewById(R.id.icon);
        videoCoverView = rootView.findViewById(R.id.video_cover);
        buttonView = rootView.findViewById(R.id.button);
        videoContainer = rootView.findViewById(R.id.video_container);
        sourceView = rootView.findViewById(R.id.source);
        placeHolderView = rootView.findViewById(R.id.place_holder);
    }

    @Override
    public ViewGroup getPinView() {
        return videoContainer;
    }

    public AdCardView ignoreTitle(final String title) {
        return this;
    }

    public AdCardView ignoreImageWidth(final int width) {
        return this;
    }

    public AdCardView ignoreImageSize(final int width, final int height) {
        return this;
    }

    public AdCardView ignoreDescription(final String description) {
        return this;
    }

    public AdCardView ignoreButtonText(final String buttonText) {
        return this;
    }

    /**
     * Empty input returns early and keeps the text from any earlier bind; the same applies to
     * setBody, setSource and setButtonLabel.
     */
    public AdCardView setTitleText(final String title) {
        if (StringUtils.isEmpty(title)) {
            return this;
        }
        titleView.setText(title);
        return this;
    }

    public AdCardView setBody(final String body) {
        if (StringUtils.isEmpty(body)) {
            return this;
        }
        bodyView.setText(body);
        return this;
    }

    public AdCardView setSource(String source, String sourceId) {
        if (StringUtils.isEmpty(source)) {
            return this;
        }
        // With the setting on, source "Foo" and sourceId "42" show as "Foo,42", with no space
        // after the comma.
        if (SettingsManager.getInstance().getShowAdProviderId()) {
            source = source + "," + sourceId;
        }
        sourceView.setText(source);
        return this;
    }

    public AdCardView setButtonLabel(final String buttonLabel) {
        if (StringUtils.isEmpty(buttonLabel)) {
            return this;
        }
        buttonView.setText(buttonLabel);
        return this;
    }

    public AdCardView setVideoCover(String videoCoverUrl) {
        if (!StringUtils.isEmpty(videoCoverUrl)) {
            GlideImageLoader2.load(context, videoCoverUrl, videoCoverView);
        }
        return this;
    }

    /**
     * Unlike the text setters, this loads even an empty url, and the placeholder drawable is shown
     * while the load runs.
     */
    public AdCardView setIcon(String iconUrl) {
        GlideImageLoader2.loadWithPlaceholder(context, iconUrl, iconView, R.drawable.headportrait_loading);
        return this;
    }

    @Override
    public void unbind() {
        setOnViewClickListener(null);
        adBound = false;
    }

    /**
     * Both the cover and the container get the full screen width and the capped media height
     * before a branch chooses which one is shown.
     */
    private void bindMedia(final AdWrapper ad) {
        int width = ViewUtils.getScreenWidth(context);
        int height = getMediaHeight(ad);
        ViewUtils.setLayoutSize(videoCoverView, width, height);
        ViewUtils.setLayoutSize(videoContainer, width, height);
        // A cached ad whose video is not blocked renders into the container, so the cover is
        // hidden; a TT-renderable ad shows both; any other ad shows only the cover.
        if (ad.isFromCache() && !AdViewUtils.isVideoAdBlocked(ad)) {
            ad.bindView(videoContainer, true);
            ViewUtils.setVisibilitySafely(videoContainer, View.VISIBLE);
            ViewUtils.setVisibilitySafely(videoCoverView, View.GONE);
        } else if (AdItem.isTtRenderable(ad)) {
            setVideoCover(ad.getCreativeId());
            ViewUtils.setVisibilitySafely(videoContainer, View.VISIBLE);
            ViewUtils.setVisibilitySafely(videoCoverView, View.VISIBLE);
        } else {
            setVideoCover(ad.getCreativeId());
            ViewUtils.setVisibilitySafely(videoContainer, View.GONE);
            ViewUtils.setVisibilitySafely(videoCoverView, View.VISIBLE);
        }
    }

    /**
     * For a 1280x720 ad on a 1080-pixel-wide screen the ratio is about 1.78, which gives a height
     * of 607 pixels; the result is capped at the screen height.
     */
    private int getMediaHeight(final AdWrapper ad) {
        int width = ad.getWidth();
        int height = ad.getHeight();
        float ratio = 1.92f;
        // A missing or zero dimension falls back to the 1.92 ratio, which also keeps the division
        // safe.
        if (width > 0 && height > 0) {
            ratio = ((float) width) / ((float) height);
        }
        int mediaHeight = (int) (ViewUtils.getScreenWidth(context) / ratio);
        int screenHeight = ViewUtils.getScreenHeight(context);
        return Math.min(mediaHeight, screenHeight);
    }

    @Override
    public void notifyAdShown() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    @Override
    public void notifyOpenUrlApp() {
        if (adListener != null) {
            adListener.onOpenUrlApp();
        }
    }

    @Override
    public void notifyOpenUrlH5() {
        if (adListener != null) {
            adListener.onOpenUrlH5();
        }
    }

    @Override
    public void setAdListener(AdContainer.AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdContainer.AdListener getAdListener() {
        return this.adListener;
    }

    @Override
    public View getInnerView() {
        return rootView;
    }

    @Override
    public void bindAd(AdWrapper ad) {
        if (ad == null || !ad.isValid()) {
            Logger.warn(TAG, "bindAd, ad is null or inValid");
            return;
        }
        // These are the views passed to bindAdViewWithViews; the icon is included only when the ad
        // has a source name.
        final ArrayList<View> viewList = new ArrayList<>();
        viewList.add(titleView);
        viewList.add(bodyView);
        if (!StringUtils.isEmpty(ad.getSourceName())) {
            viewList.add(iconView);
        }
        viewList.add(videoCoverView);
        viewList.add(sourceView);
        viewList.add(buttonView);

        bindMedia(ad);
        setIcon(ad.getSourceName());
        // TT-provider ads fill the body and title from different getters than other ads.
        if (AdItem.isTtProvider(ad)) {
            setBody(ad.getAdId());
            setTitleText(ad.getWebUrl());
        } else {
            setBody(ad.getLabel());
            setTitleText(ad.getAdId());
        }
        layoutMargins(ad);
        setButtonLabel(ad.getImageUrl());

        ad.bindAdViewWithViews(this, viewList);
        // The listener is set after bindAdViewWithViews, so this handler replaces any button
        // listener that call installs. Nothing happens when no AdListener is set. Otherwise the
        // tap is reported as a button click and then replayed on titleView, one of the registered
        // views.
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adListener != null) {
                    adListener.onClickButton();
                    titleView.performClick();
                }
            }
        });
    }

    /**
     * The card height runs from the top of the screen to the bottom of the media area, which is
     * centred vertically. On a 1920-pixel screen with 562-pixel media, the top gap is 679 and
     * bottomMargin is 1241, before the dp extras are added.
     */
    private void layoutMargins(final AdWrapper ad) {
        if (!adBound) {
            adBound = true;
            int screenHeight = ViewUtils.getScreenHeight(context);
            int mediaHeight = getMediaHeight(ad);
            int expectMarginTop = (screenHeight - mediaHeight) / 2;
            int bottomMargin = expectMarginTop + mediaHeight;
            if (AdItem.isTtProvider(ad)) {
                if (((double) mediaHeight) / ((double) screenHeight) <= 1.0) {
                    bottomMargin += ViewUtils.dpToPx(context, 28);
                }
            }
            // Only Facebook or header-bidding ads get a 21dp placeholder, and that height is added
            // to the card; for all other ads the placeholder height is set to 0.
            int placeHolderHeight = 0;
            if (AdItem.isFbOrHbAd(ad)) {
                placeHolderHeight = (int) ViewUtils.dpToPx(context, 21);
                bottomMargin += placeHolderHeight;
            }
            ViewUtils.setLayoutSize(placeHolderView, -3, placeHolderHeight);
            ViewUtils.setLayoutSize(this, -3, bottomMargin);
        }
    }

    @Override
    public void bindAd(AdWrapper ad, boolean forceRebind) {
        bindAd(ad);
    }

    @Override
    public void setAdViewVisible(AdWrapper ad, boolean visibleToUser) {
        // A null or invalid ad is ignored, so no visibility change reaches the provider.
        if (ad == null || !ad.isValid()) {
            return;
        }
        ad.setAdViewVisible(this, visibleToUser);
    }
}

/*
 * Hosts one ad item in a frame and turns it into a concrete ad view. bindAd asks AdManager for a
 * ready ad and binds it at once; otherwise it registers with AdSettings and binds later in
 * onLoadSuccess when the placement id matches. doBindAd picks a CompoundAdView for type-one ads
 * and a factory-made view for the rest, reports the impression and tells the AdActionListener. The
 * same instance then relays ad-view callbacks to event reporting, handles dislike by collapsing
 * and removing itself, and plays type-six video ads in the pin view. destroy unregisters it and
 * releases what it holds.
 */
package com.ss.android.application.article.ad.view.compound;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.AdSettings;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.mainpage.ContainerProvider;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.EmbeddedAdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.ad.view.factory.AdViewFactory;
import com.ss.android.application.article.ad.view.factory.DefaultAdViewFactory;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.application.article.ad.view.basic.TouchDetector;
import com.ss.android.application.article.dislike.AdDislikeHelper;
import com.ss.android.application.article.dislike.ui.DislikeCallback;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.application.article.video.preload.AdPreloader;
import com.ss.android.application.article.video.view.VideoCompleteLayoutIds;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.statistic.event.ConfigState;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

public class CommonAdView extends FrameLayout implements
    AdSettings.LoadListener, AdContainer.AdListener {
    protected static final String TAG = "CommonAdView";
    /**
     * sendAdEvent sets this and it is never reset, so trySendStatEvent reports play start at most
     * once per instance.
     */
    private boolean actionEventSent;
    /**
     * This is set only once an ad view exists, so show attempts before binding are not lost and
     * later ones are skipped.
     */
    private boolean showEventSent;
    /**
     * This stays null until doBindAd builds a view; hasAdView reads it to ignore load callbacks
     * that arrive after an ad is shown.
     */
    protected AdView adView;
    protected AdItem adData;

    /**
     * Only the image-ad path reads this, and only at bind time, so it must be set before binding;
     * the compound path never passes it on.
     */
    private View.OnClickListener closeClickListener;
    /**
     * 广告是否已经bind
     */
    private boolean adLoaded;
    protected Context context;

    /**
     * Each playVideoAd call creates a new player here, and destroy releases it.
     */
    protected VideoPlayer videoController;

    /**
     * Popup按钮监听
     */
    private View.OnClickListener popIconClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDislikeClick();
            }
        };

    private ImageView divider;

    private AdViewFactory adViewFactory;

    /**
     * 视频封面点击：在 PinView 中播放视频广告
     */
    public final View.OnClickListener adClickListener = new ThrottledClickListener(600L) {
        @Override
        public void onSafeClick(View v) {
            // Only type-six ads backed by an InhouseAd with a pin view go on to play; everything
            // else returns quietly.
            if (adData == null || adView == null || !AdViewUtils.isTypeSixAd(adData)) {
                return;
            }
            if (adView.getPinView() == null) {
                return;
            }
            Ad ad = adData.getDelegate();
            if (!(ad instanceof InhouseAd)) {
                return;
            }
            InhouseAd inhouseAd = (InhouseAd)ad;
            // The video plays without autoplay or mute and with controls shown, so a root-view
            // listener would be ignored anyway. Completion-layer clicks and controller clicks both
            // run the ad's click action.
            playVideoAd(adView.getPinView(), adData, false, false, true,
                null,
                null,
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleVideoClick(inhouseAd);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        handleVideoClick(inhouseAd);
                    }
                });
        }
    };
    /**
     * Each bindAd that gets past the null check replaces this, with null when no listener is
     * given.
     */
    private AdActionListener loadListener;

    public CommonAdView(Context context) {
        this(context, null);
    }

    public CommonAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adViewFactory = DefaultAdViewFactory.getInstance();
    }

    public boolean bindAd(AdItem data, EventReporter reporter) {
        return bindAd(data, reporter, null);
    }

    public boolean bindAd(AdItem data, final EventReporter reporter, AdActionListener listener) {
        return bindAd(data, reporter, listener, true);
    }

    /**
     * Returns true only when an ad was ready and bound synchronously; false covers both failure
     * and waiting for a load. With null data or reporter, the failure is reported to whatever
     * listener is already stored.
     */
    public boolean bindAd(AdItem data, EventReporter reporter, AdActionListener listener, boolean
        isTopOnRequestRegister) {
        if (data == null || reporter == null) {
            notifyBindFailure();
            return false;
        }
        loadListener = listener;
        adData = data;
        // Must run before fetchAd/bindAdData, which may emit events that use this parameter
        // helper.
        adData.setEventParamHelper(reporter.getEventParamHelper());
        AdSettings.PreloadedAd request = new AdSettings.PreloadedAd();
        // The same request object goes to fetchAd and then to bindAdData together with the ad.
        Ad ad = AdManager.getInstance().fetchAd(adData, request);

        // This is used only for the debug log; -1 means no ad was ready.
        int providerId = ad == null ? -1 : ad.getType();
        Logger.debug(TAG, "providerId-->" + providerId);

        if (ad != null) {
            data.bindAdData(ad, request, getEventTag());
            ViewUtils.setLayoutSize(this, -3, ViewGroup.LayoutParams.WRAP_CONTENT);
            return doBindAd();
        } else {
            // The view registers for a later load only when isTopOnRequestRegister or shouldPopout
            // is set; otherwise nothing binds it afterwards.
            if (isTopOnRequestRegister || adData.shouldPopout) {
                AdSettings.getInstance(context).addLoadListener(this);
            }
        }
        return false;
    }

    /**
     * Binds at most once: adLoaded is set before the view is built and never cleared. If
     * bindImageAd then fails, later calls and load callbacks report failure instead of retrying.
     * adData must already be stored.
     */
    public boolean doBindAd() {
        Logger.debug(TAG, "bindAd, doBindAd, mAdLoaded-->" + adLoaded);
        if (adLoaded || !adData.isValid()) {
            notifyBindFailure();
            return false;
        }
        adLoaded = true;
        int source = adData.getType();
        Logger.debug(TAG, "bindAd, doBindAd, Ad Source-->" + source);
        ViewUtils.setLayoutSize(this, -3, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Type-one ads use CompoundAdView; every other type goes through the factory.
        if (AdViewUtils.isTypeOneAd(adData)) {
            return bindCompoundAd();
        } else {
            return bindImageAd();
        }
    }

    /**
     * Builds a CompoundAdView whose taps report a click and let AdSettings handle it. No
     * AdListener, pop-icon, cover or close listener is set. The view is added before bindAd, so it
     * already has a parent when the wrapper binds to it.
     */
    private boolean bindCompoundAd() {
        adView = new CompoundAdView(context);
        adView.setOnViewClickListener(new TouchDetector.OnDetectedClickListener() {
            @Override
            public void onDetectedClick() {
                reportClickEvent();
                AdSettings.getInstance(context).handleClick(adData);
            }
        });
        FrameLayout.LayoutParams params = new
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ((View)adView).setLayoutParams(params);
        addView((View)adView);
        adView.bindAd(adData);
        reportAdImpression();
        notifyBindSuccess();
        return true;
    }

    private boolean bindImageAd() {
        Resources resource = context.getResources();

        // 宽度取屏幕三分之一并限制在最小、最大宽度之间，高度按比例缩放
        int screenWidth = resource.getDisplayMetrics().widthPixels;
        int height = resource.getDimensionPixelSize(R.dimen.item_image_height);
        int width = resource.getDimensionPixelSize(R.dimen.item_image_width);
        int maxWidth = (screenWidth - resource.getDimensionPixelOffset(R.dimen.item_multi_image_padding) * 2) / 3;
        maxWidth = maxWidth < resource.getDimensionPixelSize(R.dimen.item_image_width) ? resource
            .getDimensionPixelSize(R.dimen.item_image_width) : maxWidth;
        maxWidth = maxWidth > resource.getDimensionPixelSize(R.dimen.item_image_max_width) ? resource
            .getDimensionPixelSize(R.dimen.item_image_max_width) : maxWidth;
        // Worked example with screenWidth 1080, padding 15, item_image_width 100,
        // item_image_max_width 300 and item_image_height 75: (1080 - 30) / 3 = 350, clamped down
        // to 300, then 75 * 300 / 100 = 225. Multiplying before dividing keeps integer precision.
        int maxHeight = height * maxWidth / width;

        adView = adViewFactory.createAdView(context, adData);
        // A null view from the factory ends binding with a failure while adLoaded stays set.
        if (adView == null) {
            Logger.warn(TAG, "adView == null, return");
            notifyBindFailure();
            return false;
        }

        OnClickListener coverClickListener = null;
        // Only downloadable type-six ads get a preload and the cover-click handler; other ads pass
        // null.
        if (AdViewUtils.isTypeSixAd(adData) && AdViewUtils.isDownloadable(adData)) {
            AdPreloader.preloadAd(context, adData);
            coverClickListener = adClickListener;
        }
        adView.setImageWidth(adData.adSubstyle)
            .setDescription(adData.borderColor).setTitle(adData.textColor)
            .setButtonText(adData.backgroundColor)
            .setTitleWithIcon(adData.labelText, adData.getSourceName())
            .setImageSize(maxWidth, maxHeight);
        adView.setAdListener(this);
        adView.setOnPopIconClickListener(popIconClickListener);
        adView.setOnVideoCoverClickListener(coverClickListener);

        // This passes whatever close listener is stored at this moment.
        adView.setOnCloseClickListener(closeClickListener);
        adView.bindAd(adData);
        // For clickable items, the click report and the AdSettings handling run from the item's
        // show-listener callback; other items rely on the view's tap detector.
        if (adData.isClickable()) {
            adData.setShowListener(new Ad.ShowListener() {
                @Override
                public void onShow() {
                    onAdCreativeClicked();
                }
            });
        } else {
            adView.setOnViewClickListener(new TouchDetector.OnDetectedClickListener() {
                @Override
                public void onDetectedClick() {
                    reportClickEvent();
                    AdSettings.getInstance(context).handleClick(adData);
                }
            });
        }
        // A factory view that is not a View is bound but never added, and binding still reports
        // success.
        if (adView instanceof View) {
            addView((View)adView);
        }
        reportAdImpression();
        notifyBindSuccess();
        return true;
    }

    private void onAdCreativeClicked() {
        reportClickEvent();
        AdSettings.getInstance(context).handleClick(adData);
    }

    private void notifyBindSuccess() {
        if (loadListener != null) {
            loadListener.onBindSuccess();
        }
    }

    private void notifyBindFailure() {
        if (loadListener != null) {
            loadListener.onBindFailure();
        }
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeClickListener = listener;
    }

    /**
     * Before an ad view exists, this does nothing and leaves the flag clear, so a later call
     * reports the show.
     */
    public void trySendShowEvent() {
        Logger.debug(TAG, "trySendAdShowEvent");
        if (!showEventSent) {
            reportShowEvent();
        }
    }

    /**
     * Play start is reported once; while adData is null, the call is skipped and the flag stays
     * clear.
     */
    public void trySendStatEvent() {
        if (!actionEventSent) {
            sendAdEvent();
        }
    }

    private void reportShowEvent() {
        if (adView == null) {
            return;
        }
        showEventSent = true;
        AdEventReporter.reportShow(context, adData, getEventTag());
    }

    private void reportClickEvent() {
        AdEventReporter.reportClick(context, adData, getEventTag());
    }

    public void reportAdEnd() {
        AdEventReporter.reportDisappear(context, adData, getEventTag());
    }

    /**
     * Sends the close report carrying the given progress value.
     */
    public void reportVideoProgress(long progress) {
        AdEventReporter.reportClose(context, adData, getEventTag(), progress);
    }

    private boolean hasAdView() {
        return adView != null;
    }

    /**
     * 触发广告事件，该广告事件只发送一次
     */
    private void sendAdEvent() {
        if (adData == null) {
            return;
        }
        actionEventSent = true;
        AdEventReporter.reportPlayStart(context, adData);
    }

    private void reportAdImpression() {
        AdEventReporter.reportPlayFinish(context, adData);
    }

    /**
     * True means this view took the matching placement, even if doBindAd then fails; the pending
     * load is cancelled only after a successful bind. Returns false when an ad is already shown,
     * the hosting AbsActivity is destroyed, the placement differs or no ad is ready.
     */
    @Override
    public boolean onLoadSuccess(String placementId, int providerId) {
        if (hasAdView()) {
            Logger.debug(TAG, "onLoadSuccess, hasAdShown=true");
            return false;
        }
        if (context instanceof AbsActivity && !((AbsActivity)context).isNotDestroyed()) {
            Logger.debug(TAG, "onLoadSuccess, activity is not valid, return");
            return false;
        }

        if (adData != null && StringUtils.equal(adData.placementId, placementId)) {
            AdSettings.PreloadedAd request = new AdSettings.PreloadedAd();
            Ad ad = AdSettings.getInstance(context).loadAd(providerId, placementId, request);
            if (ad == null) {
                Logger.debug(TAG, "onLoadSuccess, return false");
                return false;
            }
            adData.bindAdData(ad, request, getEventTag());
            if (doBindAd()) {
                AdSettings.getInstance(context).cancelLoad(placementId);
            }
            Logger.debug(TAG, "onLoadSuccess, doBindAd");
            return true;
        }
        Logger.debug(TAG, "onLoadSuccess, return false");
        return false;
    }

    /**
     * Ends a wait for this placement with a bind failure. Returns true whenever the shown-ad and
     * activity checks pass, matched or not. adData is set here because this listener is registered
     * only after bindAd stores it.
     */
    @Override
    public boolean onLoadFinish(String placementId) {

        if (hasAdView()) {
            Logger.debug(TAG, "onLoadFinish, hasAdShown=true");
            return false;
        }
        if (context instanceof AbsActivity && !((AbsActivity)context).isNotDestroyed()) {
            Logger.debug(TAG, "onLoadFinish, activity is not valid, return");
            return false;
        }

        if (StringUtils.equal(adData.placementId, placementId)) {
            notifyBindFailure();
        }
        return true;
    }

    /**
     * Unregisters from AdSettings so no late load rebinds, detaches the ad view, drops the close
     * listener and releases any video player. animateDismiss calls this before removing the view.
     */
    public void destroy() {
        Logger.debug(TAG, "onDestroy");
        AdSettings.getInstance(context).removeLoadListener(this);
        if (adView != null) {
            adView.detachAd(adData, false);
        }
        closeClickListener = null;
        if (videoController != null) {
            videoController.release(true);
        }
    }

    /**
     * 设置底部分割线是否可见，第一次会主动添加分割线
     *
     * @param isVisible 是否可见
     */
    public void setDividerVisible(boolean isVisible) {
        // The divider is created only on the first call that shows it; hiding before that creates
        // nothing.
        if (isVisible && divider == null) {
            divider = new SSImageView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int)ViewUtils.dpToPx(context, 0.5f), Gravity.BOTTOM);
            divider.setLayoutParams(params);
            divider.setImageResource(R.color.divider);
            addView(divider, params);
        }
        ViewUtils.setVisibilitySafely(divider, isVisible ? VISIBLE : GONE);
    }

    @Override
    public void onAdShown() {
        AdEventReporter.reportAdView(context, adData);
    }

    @Override
    public void onOpenUrlApp() {
        AdEvent event = adData.createEvent(getEventTag(), "open_url_app");
        if (event != null) {
            AppLogManager.sendAdEvent(event);
        }
        // The deeplink check is scheduled even when no event was created.
        AdEventReporter.scheduleDeeplinkCheck(adData,
            AdEvent.normalizeCategory(getEventTag()));
    }

    @Override
    public void onOpenUrlH5() {
        AdEvent event = adData.createEvent(
            AdEvent.normalizeCategory(getEventTag()), "open_url_h5");
        if (event != null) {
            AppLogManager.sendAdEvent(event);
        }
    }

    @Override
    public void onClickButton() {
        AdEvent event = adData.createEvent(getEventTag(), "click_button");
        if (event != null) {
            AppLogManager.sendAdEvent(event);
        }
    }

    @Override
    public void onStatisticClick() {
        AdEventReporter.reportAdPlayed(context, adData);
    }

    /**
     * 用户点击Popup后的业务逻辑
     */
    private void onDislikeClick() {
        // The dislike is recorded before the dialog opens, so it stands even when the context is
        // not an Activity and no dialog appears.
        AdDislikeHelper.getInstance().onDislikeAd(adData, context);
        showDislikeDialog();
    }

    private void showDislikeDialog() {
        if (!(context instanceof Activity)) {
            return;
        }
        // Only a multi-word selection dismisses the ad; single selections and removals are
        // ignored.
        AdDislikeHelper.getInstance().showDislikeDialog((Activity) context, adData, new DislikeCallback() {
            @Override
            public void onWordsSelected(List<? extends ConfigState> words) {
                onDislikeSuccess();
            }

            @Override
            public void onWordSelected(ConfigState word) {

            }

            @Override
            public void onWordRemoved(ConfigState word) {

            }
        });
    }

    /**
     * 不喜欢操作成功后，动画收起广告，并从父View中移除自己
     */
    public void onDislikeSuccess() {
        animateDismiss();
    }

    /**
     * Shrinks the height from its current value to 0 over 300 ms, then destroys the view, removes
     * it from a ViewGroup parent and shows the success toast. With no such parent, the view stays
     * and no toast appears.
     */
    private void animateDismiss() {
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 0).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewUtils.setLayoutSize(CommonAdView.this, -3, height);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                destroy();
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup)getParent()).removeView(CommonAdView.this);
                    ToastUtil.show( getResources().getString(R.string.ad_dislike_success), 0);
                }
            }
        });
        animator.start();
    }

    /**
     * Needs a FragmentActivity context; otherwise nothing plays and videoController is left as it
     * was. Each successful call replaces videoController with a new player.
     */
    public void playVideoAd(View adContainer, final AdItem adData, boolean isAutoPlay, boolean autoMuted, boolean showVideoControllers,
        final VideoPlayer.PlaybackProgressListener
            progressListener,
        final OnClickListener rootViewListener,
        final OnClickListener controllerViewListener,
        final OnClickListener videoCoverListener) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        videoController = VideoCenter.getInstance().createPlayer(5);
        VideoConfig.VideoConfigBuilder videoConfigBuilder = new VideoConfig.VideoConfigBuilder();
        VideoPlayer.DefaultVideoListener videoListener = new VideoPlayer.DefaultVideoListener() {
            @Override
            public void onClick(View v) {
                // root_view clicks reach rootViewListener only when controls are hidden.
                // Completion-layout ids go to videoCoverListener, and the remaining
                // complete-layout ids go to controllerViewListener.
                if (R.id.root_view == v.getId()) {
                    if (rootViewListener != null && !showVideoControllers) {
                        rootViewListener.onClick(v);
                    }
                } else if (VideoCompleteLayoutIds.isVideoCompleteLayout(v.getId())) {
                    if (videoCoverListener != null) {
                        videoCoverListener.onClick(v);
                    }
                } else if (VideoCompleteLayoutIds.isCompleteLayoutId(v.getId())) {
                    if (controllerViewListener != null) {
                        controllerViewListener.onClick(v);
                    }
                }
            }

            @Override
            public boolean onTouch(View v) {
                return false;
            }
        };
        ViewGroup container = null;
        // The bottom container comes only from a ContainerProvider context; otherwise it stays
        // null.
        if (context instanceof ContainerProvider) {
            container = ((ContainerProvider) context).getContainer();
        }
        int showTimeOnPlayer = 0;
        boolean isEnableTipLayer = true;
        boolean isLandingLayerTransparencyInc = false;
        boolean isVideoShouldPlayback = false;
        String videoCompleteIcon = "";
        // Ads that are not in-house keep the defaults set above.
        if (adData.getDelegate() instanceof InhouseAd) {
            InhouseAd inhouseAd = (InhouseAd)adData.getDelegate();
            showTimeOnPlayer = inhouseAd.getShowTitleTimeOnPlayer();
            isEnableTipLayer = inhouseAd.shouldShowAutoPlayTip();
            isLandingLayerTransparencyInc = inhouseAd.isVideoCompleteLayerTransparencyInc();
            videoCompleteIcon = inhouseAd.getVideoCompleteIcon();
            isVideoShouldPlayback = inhouseAd.isVideoShouldPlayback();
        }
        VideoConfig videoConfig = videoConfigBuilder
            .setRootContainer((ViewGroup)adContainer)
            .setBottomContainer(container)
            .setCellPosition(1)
            .setMedia("AD", null, "video")
            .setController(videoListener)
            .setShowControls(showVideoControllers)
            .setStateListener(null)
            .setFullScreen(true)
            .setHideTitleBar(isEnableTipLayer)
            .setLayoutMode(showTimeOnPlayer)
            .setProgressEnabled(false)
            .setForceLandscape(isLandingLayerTransparencyInc)
            .setInlineAd(isVideoShouldPlayback)
            .setSourceTag(videoCompleteIcon)
            .build();
        videoController.initialize((FragmentActivity)context, videoConfig);
        videoController.setProgressListener(progressListener);
        // The player takes the container's current size, which is 0 by 0 if it has not been laid
        // out yet.
        videoController.loadAdVideo(adData, isAutoPlay, autoMuted, adContainer.getWidth(), adContainer.getHeight());

    }

    /**
     * Embedded items supply their own tag; every other item reports as detail_ad.
     */
    protected String getEventTag() {
        return adData instanceof EmbeddedAdItem ? ((EmbeddedAdItem)adData).getEmbeddedTag() : "detail_ad";
    }

    @Override
    public String getEventTagFeedOrDetail() {
        return AdEvent.normalizeCategory(getEventTag());
    }

    /**
     * Runs the ad's click action and then reports the click; a null ad does nothing.
     */
    protected void handleVideoClick(InhouseAd ad) {
        if(ad == null) {
            return;
        }
        ad.performClickAction();
        ad.reportClick();
    }

    /**
     * Both capability checks return true for this container.
     */
    @Override
    public boolean canShowDislike() {
        return true;
    }

    @Override
    public boolean canShowCloseButton() {
        return true;
    }

    public interface AdActionListener {
        void onBindSuccess();

        void onBindFailure();
    }
}

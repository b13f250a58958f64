/*
 * Hosts one ad card inside an article detail page and reports its lifecycle to analytics and ad
 * tracking. bindAd either binds an ad the provider already holds for the article, or registers for
 * AdManager load callbacks, and onLoadSuccess or onLoadFinish then completes or fails that wait.
 * doBindAd builds the card once and reports the outcome through ActionListener. The show, info,
 * click, disappear and dislike events use the EventParams and the weak page reference that bindAd
 * sets, so bindAd has to run before them. A submitted dislike ends in a collapse animation that
 * calls destroy and detaches the view.
 */
package com.ss.android.application.article.ad.view.compound;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.android.ad.AdLoadManager;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.model.AdEntity;
import com.ss.android.ad.model.AdTrackEvent;
import com.ss.android.ad.model.NativeAd;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.core.StatisticPage;
import com.ss.android.application.app.event.ad.AdActionEvent;
import com.ss.android.application.app.event.ad.AdClickEvent;
import com.ss.android.application.app.event.ad.AdInfoEvent;
import com.ss.android.application.app.event.ad.AdLoadEvent;
import com.ss.android.application.app.event.ad.AdRequestEvent;
import com.ss.android.application.app.event.ad.AdShowEvent;
import com.ss.android.application.app.mainpage.VideoContainerProvider;
import com.ss.android.application.article.ad.model.AdArticle;
import com.ss.android.application.article.ad.model.TaggedAdArticle;
import com.ss.android.application.article.ad.model.VideoNativeAd;
import com.ss.android.application.article.ad.provider.ArticleAdProvider;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.ad.view.basic.AdCardListeners;
import com.ss.android.application.article.ad.view.basic.AdCardView;
import com.ss.android.application.article.dislike.DislikeManager;
import com.ss.android.application.article.dislike.DislikeReason;
import com.ss.android.application.article.dislike.negfeedback.DislikeFeedbackListener;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoDetailListener;
import com.ss.android.application.article.video.VideoPlayerBuilder;
import com.ss.android.application.article.video.VideoPreloader;
import com.ss.android.application.article.video.view.VideoClickIds;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.AdEvents;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.params.EventParamsUtils;
import com.ss.android.framework.tracking.AdTracker;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as both the card's action listener, receiving button, open-app and action callbacks, and a
 * load listener that AdManager calls after an asynchronous ad request finishes.
 */
public class DetailAdView extends FrameLayout implements AdManager.AdActionListener, AdLoadManager.LoadListener {
    private static final String logTag = DetailAdView.class.getSimpleName();

    private View.OnClickListener closeClickListener;

    private Context context;

    private AdArticle adData;

    private AdCardView adView;

    /**
     * Set once doBindAd has accepted valid ad data; after that, later doBindAd calls do not build
     * a second card.
     */
    private boolean adBound;

    /**
     * Set only after sendAdInfo has actually sent, so trySendAdInfoEvent sends the info event at
     * most once.
     */
    private boolean adInfoSent;

    /**
     * Set by sendAdShowEvent only after it has passed its adView check, so a show attempt made
     * before the card exists can be retried later.
     */
    private boolean showEventSent;

    private EventParams eventParams;

    /**
     * Held weakly so the view does not keep the page alive; once the page is gone or destroy
     * clears this, events skip the page-level send but still go to EventReporter.
     */
    private WeakReference<StatisticPage> pageRef;

    private ImageView divider;

    /**
     * Set as the card's click listener only for auto-play video ads; the 600 ms debounce drops
     * repeated taps. It plays the video in the card's pin view, and only when that view exists and
     * the native ad is a VideoNativeAd.
     */
    public final View.OnClickListener detailClickListener = new DebouncedClickListener(600L) {
        @Override
        public void onSingleClick(View view) {
            if (adData != null && adView != null) {
                if (AdViewUtils.isVideoAd((AdEntity) adData) && adView.getPinView() != null) {
                    NativeAd nativeAd = adData.getNativeAd();
                    if (nativeAd instanceof VideoNativeAd) {
                        final VideoNativeAd cad = (VideoNativeAd) nativeAd;
                        // Starts playback in the pin view with autoPlay false, mute true and no
                        // status. The root-view handler is null, so only play and action taps do
                        // anything, and both count a video click and then a native click.
                        showVideoAd(adView.getPinView(), adData, false, true, null, null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cad.onVideoClick();
                                        cad.performClick();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cad.onVideoClick();
                                        cad.performClick();
                                    }
                                });
                    }
                }
            }
        }
    };

    private ActionListener actionListener;

    /**
     * Passed to every card this view creates, so the card's dislike control leads to
     * onDislikeClick.
     */
    private View.OnClickListener dislikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDislikeClick();
        }
    };

    /**
     * The stored context is used later for resources, ad singletons, activity-state checks and the
     * video player.
     */
    public DetailAdView(Context context) {
        super(context);
        this.context = context;
    }

    public DetailAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean bindAd(AdArticle adArticle, StatisticPage page) {
        return bindAd(adArticle, page, null);
    }

    /**
     * Defaults isShowInCurrentPage to true, so when no ad is cached the view waits for a load.
     */
    public boolean bindAd(AdArticle adArticle, StatisticPage page, ActionListener listener) {
        return bindAd(adArticle, page, listener, true);
    }

    /**
     * Returns true only when a cached ad was bound right away. A false result means either a
     * failure, which has already been reported to the listener, or a pending load. With no cached
     * ad, with isShowInCurrentPage false and with forceLoad unset, nothing is registered and the
     * listener hears nothing.
     */
    public boolean bindAd(AdArticle adArticle,
                          StatisticPage page,
                          ActionListener listener, boolean isShowInCurrentPage) {
        boolean result = false;
        if (adArticle != null && page != null) {
            actionListener = listener;
            adData = adArticle;
            pageRef = new WeakReference<>(page);
            // Builds this view's parameters from the page's helper and adds the ad's own fields;
            // later events reuse these parameters.
            eventParams = new EventParams(page.getEventParamHelper(), getClass());
            EventParamsUtils.addAdParams(eventParams, adData);
            adData.eventListener = new AdArticle.EventListener(eventParams);

            AdManager.AdRequestParams request = new AdManager.AdRequestParams();
            // 根据文章取已加载的广告
            NativeAd nativeAd = ArticleAdProvider.getInstance(context).getAd(adArticle, request);

            // Stays -1 when nothing is cached, and that -1 is what goes to getPlatformName for the
            // "ad_platform" parameter.
            int providerId = -1;
            if (nativeAd != null) {
                providerId = nativeAd.getProviderId();
            }
            eventParams.put("ad_platform", AdArticle.getPlatformName(providerId));
            Logger.debug(logTag, "providerId-->" + providerId);
            if (nativeAd != null) {
                // 广告加载后回调
                adArticle.bindNativeAd(nativeAd, request, "detail_ad");

                // A height of -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the container sizes
                // itself to the card.
                ViewUtils.setLayoutSize(DetailAdView.this, -3, -2);
                result = doBindAd();
            } else {
                // 没有广告数据，需要load新数据
                if (isShowInCurrentPage || adData.forceLoad) {
                    // From here on, AdManager calls onLoadSuccess or onLoadFinish; destroy
                    // unregisters this listener.
                    AdManager.getInstance(context).registerLoadListener(this);
                }
            }
        } else {
            notifyAdFailed();
        }
        return result;
    }

    /**
     * Builds, configures and attaches the card, then fires the load event and notifyAdBound. Every
     * path that does not bind reports notifyAdFailed and returns false, and that includes a repeat
     * call after a card is already bound.
     */
    public boolean doBindAd() {
        Logger.debug(logTag, "bindAd, doBindAd, mAdLoaded-->" + adBound);

        boolean result = false;
        if (!adBound) {
            if (adData.isValid()) {
                adBound = true;
                int adSource = adData.getAdSource();
                Logger.debug(logTag, "bindAd, doBindAd, Ad Source-->" + adSource);
                ViewUtils.setLayoutSize(DetailAdView.this, -3, -2);

                Resources resources = context.getResources();
                int mScreenWidth = resources.getDisplayMetrics().widthPixels;
                int newImageHeight = resources.getDimensionPixelSize(R.dimen.item_image_height);
                int newImageWidth = resources.getDimensionPixelSize(R.dimen.item_image_width);
                // Fits three images across the screen minus twice the padding, then clamps the
                // width to the item's minimum and maximum. For example, with a screen 1080 px wide
                // and 16 px of padding, (1080 - 32) / 3 = 349 before clamping.
                int imageWidth = (mScreenWidth - resources.getDimensionPixelOffset(R.dimen.item_multi_image_padding) * 2) / 3;
                imageWidth = Math.max(imageWidth,
                        resources.getDimensionPixelSize(R.dimen.item_image_width));

                imageWidth = Math.min(imageWidth,
                        resources.getDimensionPixelSize(R.dimen.item_image_max_width));
                // Keeps the item aspect ratio by multiplying before the integer division. For
                // example, 349 * 180 / 240 gives 261, where dividing first would truncate 180 /
                // 240 to 0.
                int imageHeight = imageWidth * newImageHeight / newImageWidth;
                View.OnClickListener clickListener = null;
                // Only auto-play video ads are preloaded and get detailClickListener; every other
                // ad gets a null click listener.
                if (AdViewUtils.isVideoAd((AdEntity) adData)) {
                    if (AdViewUtils.isAutoPlay(adData)) {
                        VideoPreloader.preload(context, adData);
                        clickListener = detailClickListener;
                    }
                }
                adView = AdViewUtils.createAdView(context, adData, dislikeClickListener, clickListener, false);
                // When the factory returns no card, the bound flag stays set but nothing is
                // attached, and the listener hears of a failure.
                if (adView == null) {
                    Logger.warn(logTag, "adView == null, return");
                    notifyAdFailed();
                    return false;
                }
                adView.setLabel(adData.label)
                        .setSource(adData.source)
                        .setTitle(adData.title)
                        .setDescription(adData.description)
                        .setImage(adData.imageUrl, adData.getImageType())
                        .setImageSize(imageWidth, imageHeight);
                adView.setAdListener(this);
                adView.setOnCloseClickListener(closeClickListener);
                adView.bindAd(adData);
                // Clicks arrive either through the native ad's callback or through the card's
                // view-click listener, never both. Each path sends the click event and then passes
                // the click to AdManager.
                if (adData.usesNativeClick()) {
                    adData.setClickCallback(new NativeAd.OnClickCallback() {
                        @Override
                        public void onClick() {
                            handleAdClick();
                        }
                    });
                } else {
                    adView.setOnViewClickListener(new AdCardListeners.OnViewClickListener() {
                        @Override
                        public void onViewClick() {
                            sendAdClickEvent();
                            AdManager.getInstance(context).onAdClick(adData);
                        }
                    });
                }


                // The card is attached to the layout only when the instance is a View.
                if (adView instanceof View) {
                    addView((View) adView);
                }
                // The load event goes out before the bound notification, so listener code runs
                // after tracking has been sent.
                sendAdLoadEvent();
                notifyAdBound();
                return true;
            }
        }
        notifyAdFailed();
        return result;
    }

    /**
     * Used by the native-click callback; it does the same work as the card view-click path.
     */
    private void handleAdClick() {
        sendAdClickEvent();
        AdManager.getInstance(context).onAdClick(adData);
    }

    private void notifyAdBound() {
        if (actionListener != null) {
            actionListener.onAdBound();
        }
    }

    private void notifyAdFailed() {
        if (actionListener != null) {
            actionListener.onAdFailed();
        }
    }

    /**
     * Read only when doBindAd creates the card, so it must be set before binding to take effect.
     */
    public void setOnCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    /**
     * implement {@link AdLoadManager.LoadListener#onLoadSuccess(String, int) }
     *
     * @param adSoltType adslot类型
     * @param providerId 广告请求platform的类型
     */
    @Override
    public boolean onLoadSuccess(String adSoltType, int providerId) {
        // Ignores the callback when a card already exists, the hosting AbsActivity is inactive, or
        // the slot type differs from the bound ad's slot. It returns true once a loaded ad is
        // found, even if doBindAd then fails. The slot is marked used only after a successful
        // bind.
        if (hasAdView()) {
            Logger.debug(logTag, "onLoadSuccess, hasAdShown=true");
            return false;
        }
        if ((context instanceof AbsActivity) && !((AbsActivity) context).isActive()) {
            Logger.debug(logTag, "onLoadSuccess, activity is not valid, return");
            return false;
        }
        if (adData == null || !StringUtils.equal(adData.adSlotType, adSoltType)) {
            Logger.debug(logTag, "onLoadSuccess, return false");
            return false;
        }
        AdManager.AdRequestParams request = new AdManager.AdRequestParams();
        // 根据请求类型加载数据
        NativeAd nativeAd = AdManager.getInstance(context).getLoadedAd(providerId, adSoltType, request);
        if (nativeAd == null) {
            Logger.debug(logTag, "onLoadSuccess, return false");
            return false;
        }
        adData.bindNativeAd(nativeAd, request, "detail_ad");
        if (doBindAd()) {
            AdManager.getInstance(context).markAdUsed(adSoltType);
        }
        Logger.debug(logTag, "onLoadSuccess, doBindAd");
        return true;
    }

    @Override
    public boolean onLoadFinish(String adSlotType) {
        // Reached when a load ends. If no card was built and the slot matches, the listener is
        // told the ad failed; the return is true unless the early guards apply.
        if (hasAdView()) {
            Logger.debug(logTag, "onLoadFinish, hasAdShown=true");
            return false;
        }
        if ((context instanceof AbsActivity) && !((AbsActivity) context).isActive()) {
            Logger.debug(logTag, "onLoadFinish, activity is not valid, return");
            return false;
        }
        if (StringUtils.equal(adData.adSlotType, adSlotType)) {
            notifyAdFailed();
        }
        return true;
    }

    /**
     * Note: If you remove the ad card view from window, please remember call this method.
     */
    public void destroy() {
        // Leaves the view in its parent; dismissWithAnimation removes it after calling this.
        // Clearing pageRef means later addCommonParams calls no longer send page events.
        Logger.debug(logTag, "onDestroy");
        AdManager.getInstance(context).unregisterLoadListener(this);

        if (adView != null) {
            adView.unbind(adData, false);
        }

        if (pageRef != null) {
            pageRef.clear();
            pageRef = null;
        }
        closeClickListener = null;
    }

    /**
     * Creates the 0.5 dp bottom divider only the first time it is shown and reuses it afterwards,
     * toggling between VISIBLE and GONE.
     */
    public void setDividerVisible(boolean visible) {
        if (visible) {
            if (divider == null) {
                divider = new SSImageView(context);
                int dividerHeight = (int) ViewUtils.dpToPx(context, 0.5f);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight, Gravity.BOTTOM);
                divider.setLayoutParams(params);
                divider.setImageResource(com.ss.android.media.R.color.divider);
                addView(divider, params);
            }
        }
        ViewUtils.setVisibility(divider, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Merges the ad's event parameters, asking for the show variant when the event is an
     * AdShowEvent, and sends them through the page when it is still alive. Callers also report the
     * v3 form through EventReporter.
     */
    private void addCommonParams(BaseEvent eventBuilder) {
        StatisticPage page = null;
        if (pageRef != null) {
            page = pageRef.get();
        }
        eventBuilder.combineMap(adData.getEventParams(eventBuilder instanceof AdShowEvent));
        if (page != null) {
            page.sendEvent(eventBuilder, null, null);
        }
    }

    public void trySendAdShowEvent() {
        // Called by the host when the ad actually becomes visible. Repeated calls send nothing
        // once the show event has gone out.
        Logger.debug(logTag, "trySendAdShowEvent");
        if (!showEventSent) {
            sendAdShowEvent();
        }
    }

    /**
     * The flag is only set when a page and ad data exist, so an early call with a collected page
     * can be repeated.
     */
    public void trySendAdInfoEvent() {
        if (!adInfoSent) {
            sendAdInfo();
        }
    }

    // 广告真正展示
    private void sendAdShowEvent() {
        // Without a card nothing is sent and the flag stays clear. Otherwise it reports the show,
        // marks the ad shown and sends a "show" tracking event tagged by getEventTag.
        if (adView == null) {
            return;
        }
        showEventSent = true;

        AdShowEvent showEvent = new AdShowEvent();
        addCommonParams(showEvent);
        EventReporter.report(context, showEvent.toV3(eventParams));

        if (adData != null) {
            adData.markShown();
            // 文章详情页广告打点
            AdTrackEvent adBean = adData.buildTrackEvent(getEventTag(), "show");
            if (adBean != null) {
                AdTracker.send(adBean);
            }
        }
    }

    /**
     * Has no once-only guard, so every click is reported, both to the page and to the tracker.
     */
    private void sendAdClickEvent() {
        AdClickEvent clickEvent = new AdClickEvent();
        addCommonParams(clickEvent);
        EventReporter.report(context, clickEvent.toV3(eventParams));
        AdTrackEvent adBean = adData.buildTrackEvent(getEventTag(), "click");
        if (adBean != null) {
            AdTracker.send(adBean);
        }
    }

    /**
     * Does nothing before bindAd has supplied ad data and parameters; otherwise it reports the
     * event and an "ad_disappear" tracking event.
     */
    public void sendAdDisappearEvent() {
        if (adData == null || eventParams == null || context == null) {
            return;
        }
        AdEvents.AdDisappearEvent event = new AdEvents.AdDisappearEvent();
        event.combineMapV3(EventParamsUtils.buildAdParams(eventParams, null));
        EventReporter.report(context, event);

        AdTrackEvent adBean = adData.buildTrackEvent(getEventTag(), "ad_disappear");
        if (adBean != null) {
            AdTracker.send(adBean);
        }
    }

    /**
     * Has the same guard and pattern as sendAdDisappearEvent, but for the dislike click.
     */
    public void sendAdDislikeClickEvent() {
        if (adData == null || eventParams == null || context == null) {
            return;
        }
        AdEvents.AdDislikeClickEvent event = new AdEvents.AdDislikeClickEvent();
        event.combineMapV3(EventParamsUtils.buildAdParams(eventParams, null));
        EventReporter.report(context, event);

        AdTrackEvent adBean = adData.buildTrackEvent(getEventTag(), "ad_dislike_click");
        if (adBean != null) {
            AdTracker.send(adBean);
        }
    }

    private boolean hasAdView() {
        return adView != null;
    }

    /**
     * Sends the slot and style info both through the page event and as a v3 report, sharing one
     * AdInfoEvent.
     */
    private void sendAdInfo() {
        StatisticPage page = null;
        if (pageRef != null) {
            page = pageRef.get();
        }
        if (page != null && adData != null) {
            adInfoSent = true;
            AdInfoEvent info = new AdInfoEvent();
            info.mAdId = adData.adId;
            info.mAdStyle = adData.adStyle;
            info.mAdSlotType = adData.adSlotType;
            page.sendEvent(info, null, null);
            EventReporter.report(context, info.toV3(eventParams));
        }
    }

    /**
     * Called only from doBindAd after a successful bind; it also sends the request-succeeded event
     * for video ads.
     */
    private void sendAdLoadEvent() {
        AdLoadEvent loadEvent = new AdLoadEvent();
        addCommonParams(loadEvent);
        EventReporter.report(context, loadEvent.toV3(eventParams));
        sendAdSucceedEvent();
    }

    /**
     * Video ads only. The request time is fixed at 0, and getAdSource fills both the source and
     * the provider id.
     */
    private void sendAdSucceedEvent() {
        if (adData == null) {
            return;
        }
        if (!AdViewUtils.isVideoAd((AdEntity) adData)) {
            return;
        }
        AdRequestEvent event = new AdRequestEvent();
        event.mRequestStatus = "Succeed";
        event.mAdSlot = adData.adSlot;
        event.mAdSlotType = adData.adSlotType;
        event.mAdSource = adData.getAdSource();
        event.mAdRequestTime = 0;
        event.mAdProviderId = adData.getAdSource();
        EventReporter.report(context, event.build());
    }

    /**
     * implement {@link AdManager.AdActionListener#onAdAction()}
     */
    @Override
    public void onAdAction() {
        // Reported through the page as well as EventReporter, with the common ad parameters.
        AdActionEvent event = new AdActionEvent();
        addCommonParams(event);
        EventReporter.report(context, event.toV3(eventParams));
    }

    /**
     * implement {@link AdManager.AdActionListener#onOpenUrlApp()}
     */
    @Override
    public void onOpenUrlApp() {
        // Sends only a tracking event, with no analytics report; adData must already be bound.
        AdTrackEvent adBean = adData.buildTrackEvent(getEventTag(), "open_url_app");
        if (adBean != null) {
            AdTracker.send(adBean);
        }
    }

    /**
     * implement {@link AdManager.AdActionListener#onButtonClick()}
     */
    @Override
    public void onButtonClick() {
        // Same pattern as onOpenUrlApp, with the "click_button" label.
        AdTrackEvent adBean = adData.buildTrackEvent(getEventTag(), "click_button");
        if (adBean != null) {
            AdTracker.send(adBean);
        }
    }

    /**
     * 广告的不喜欢点击
     */
    private void onDislikeClick() {
        // Reports the dislike tap before the reason dialog opens, so the tap is counted even if no
        // reasons are submitted.
        DislikeManager.getInstance().reportDislikeClick(adData, context, eventParams);
        showNegFeedback();
    }

    /**
     * 显示负反馈选择界面
     */
    private void showNegFeedback() {
        // The dialog needs an Activity; with any other context nothing is shown. Only submitting
        // reasons leads anywhere; selecting or clearing single reasons is ignored.
        if (context instanceof Activity) {
            DislikeManager.getInstance().showFeedbackDialog((Activity) context, new DislikeFeedbackListener() {
                @Override
                public void onReasonSelected(DislikeReason reason) {

                }

                @Override
                public void onReasonUnselected(DislikeReason reason) {

                }

                @Override
                public void onReasonsSubmitted(List<DislikeReason> selectedReasons) {
                    onNegFeedbackSelected(selectedReasons);
                }
            });
        }
    }

    /**
     * 选择不喜欢的原因后的回调
     *
     * @param list 原因的列表
     */
    public void onNegFeedbackSelected(List<DislikeReason> list) {
        // Submits with the application context, then collapses the card; destroy runs when the
        // animation ends.
        DislikeManager.getInstance().submitFeedback(adData, context.getApplicationContext(), list, eventParams);
        dismissWithAnimation();
    }

    /**
     * Animates the height from its current value to 0 over 300 ms. With the default interpolator a
     * 240 px view is at 120 px halfway through. At the end it destroys the view, then removes it
     * and shows the success toast only when the parent is a ViewGroup.
     */
    private void dismissWithAnimation() {
        ValueAnimator anim = ValueAnimator.ofInt(getHeight(), 0)
                .setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHeight = (int) animation.getAnimatedValue();
                ViewUtils.setLayoutSize(DetailAdView.this, -3, currentHeight);
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DetailAdView.this.destroy();
                if (DetailAdView.this.getParent() instanceof ViewGroup) {
                    ((ViewGroup) DetailAdView.this.getParent()).removeView(DetailAdView.this);
                    ToastUtil.show(DetailAdView.this.getResources()
                            .getString(com.ss.android.ad.R.string.ad_dislike_success), 0);
                }
            }
        });
        anim.start();
    }

    /**
     * 播放视频广告
     *
     * @param bindingImageView 要显示视频视图的背景视图
     * @param adArticle        广告数据
     * @param rootViewClick    rootView的点击监听
     */
    public void showVideoAd(View bindingImageView, AdArticle adArticle, boolean autoPlay, boolean mute, VideoDetailListener.Status status,
                            final View.OnClickListener rootViewClick, final View.OnClickListener playClick, final View.OnClickListener onClickListener) {
        // Needs a FragmentActivity context and a binding view that is a ViewGroup, because of the
        // cast below. It resets the shared player, routes taps by view id, uses the activity's
        // video container for full screen when one is provided, and plays at the binding view's
        // current size.
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        VideoConfig videoConfig = VideoConfig.getInstance();
        videoConfig.resetPlayer();

        VideoPlayerBuilder.Builder builder = new VideoPlayerBuilder.Builder();
        VideoDetailListener.ClickListener clickListener = new VideoDetailListener.ClickListener() {
            @Override
            public void onClick(View view) {
                // Root-view taps are forwarded only when playback is not muted; action taps and
                // play taps each go to their own handler.
                if (com.ss.android.fantasy.R.id.root_view == view.getId()) {
                    if (rootViewClick != null && !mute) {
                        rootViewClick.onClick(view);
                    }
                } else if (VideoClickIds.isActionClick(view.getId())) {
                    if (onClickListener != null) {
                        onClickListener.onClick(view);
                    }
                } else if (VideoClickIds.isPlayClick(view.getId())) {
                    if (playClick != null) {
                        playClick.onClick(view);
                    }
                }
            }

            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        };

        ViewGroup decor = null;
        if (context instanceof VideoContainerProvider) {
            decor = ((VideoContainerProvider) context).getVideoContainer();
        }

        VideoPlayerBuilder build = builder.setBindingView((ViewGroup) bindingImageView)
                .setFullscreenContainer(decor)
                .setPlayMode(1)
                .setEventInfo("AD", null, "video")
                .setClickListener(clickListener)
                .setMute(mute)
                .setCallback((VideoDetailListener.Callback) null)
                .setAutoRelease(true)
                .build();
        videoConfig.attach((FragmentActivity) context, build);
        videoConfig.setStatus(status);
        // autoPlay fills both boolean arguments, so the two always agree.
        videoConfig.play(adArticle, autoPlay, autoPlay, bindingImageView.getWidth(), bindingImageView.getHeight());
    }

    /**
     * Tagged articles supply their own tracking tag; every other ad uses "detail_ad", the same
     * name given to bindNativeAd.
     */
    protected String getEventTag() {
        if (adData instanceof TaggedAdArticle) {
            return ((TaggedAdArticle) adData).getTrackTag();
        }
        return "detail_ad";
    }

    /**
     * Receives the final outcome of a bind: onAdBound after a card is attached, onAdFailed when
     * input is missing, the data is invalid, card creation fails, or a matching load ends without
     * a card.
     */
    public interface ActionListener {
        void onAdBound();

        void onAdFailed();
    }
}

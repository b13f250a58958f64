/*
 * Shows one ad cell in the feed. bind takes the AdItem from a CellRef; if the item is not yet
 * valid it asks AdManager for data, and if none comes it hides the card and can wait for an
 * AdSettings load. bindAdView then picks or creates the cached AdView for the ad's resolved type,
 * shows only that view, wires the click paths and binds the ad into contentsWrapper. boundAds
 * tracks which ad each view holds, so a rebind can detach the earlier ad. onOpen, onAction and
 * onClose detach ads and manage the load listener, and the AdListener callbacks log app events.
 */
package com.ss.android.application.article.feed.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.AdSettings;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.application.article.ad.event.AdEvents;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.tracking.AdDetailHelper;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.ad.tracking.AdIntentHelper;
import com.ss.android.application.article.ad.vast.VastWrapperLoader;
import com.ss.android.application.article.ad.view.AdViewUtils;
import com.ss.android.application.article.ad.view.VideoAdDetailActivity;
import com.ss.android.application.article.ad.view.factory.AdViewFactory;
import com.ss.android.application.article.ad.view.basic.AdView;
import com.ss.android.application.article.ad.view.basic.TouchDetector;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.dislike.AdDislikeHelper;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.adapter.ArticleItemActionCallback;
import com.ss.android.application.article.feed.holder.callback.FeedItemCallback;
import com.ss.android.application.article.video.preload.AdPreloader;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.uilib.ThrottledClickListener;
import com.ss.android.uilib.base.page.AbsActivity;
import com.ss.android.uilib.decoration.ActionListener;
import com.ss.android.uilib.decoration.VisibilityListener;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdCard extends FeedCardViewHolder implements
        AdSettings.LoadListener,
        AdContainer.AdListener,
        FeedItemCallback,
        ActionListener,
        VisibilityListener {

    private static final String TAG = "a";

    /**
     * Replaced on every successful bind. The report and AdListener methods dereference it
     * directly, so they rely on bind having set it first.
     */
    public AdItem ad;
    private AtomicBoolean visibleFlag;
    private int position;
    private CellRef article;
    private Context cardContext;
    private int imageWidth;
    private int imageHeight;
    private ArticleItemActionCallback actionCallback;
    private View view;
    private ViewGroup contentsWrapper;
    private View divider;
    private View dividerBold;
    /**
     * Holds one AdView per type code from adViewFactory.resolveErrorCode, reused across binds.
     * Views for other types are hidden, not removed.
     */
    private SparseArray<AdView> adViews = new SparseArray<>();
    /**
     * Maps each AdView to the AdWrapper last bound to it. bindAdView uses this to detach a
     * different earlier ad, and unbindAds clears the entries.
     */
    private Map<AdContainer, AdWrapper> boundAds = new HashMap<>();

    private AdViewFactory adViewFactory;

    /**
     * Set by markRecyclePending and used once by onClose, which then marks mTTAdShowEventSent
     * instead of passing the ad back to the callback.
     */
    private boolean recyclePending = false;
    /**
     * When this is true and buzzVideoVideoAdFix is enabled, onOpen only removes the load listener
     * and leaves the bound ads attached.
     */
    boolean mTTAdShowEventSent = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventParams eventParamHelper;
    private String category = "";
    /**
     * bindAdLayout registers this only for a late load. It removes itself first, so it runs once
     * per registration. It then reads the laid-out height and animates the wrapper's height from 0
     * to that value over 300 ms. Returning false cancels the current draw pass. At the end the
     * wrapper is shown again and set back to WRAP_CONTENT, so later content changes can resize it.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(this);

            final int h = contentsWrapper.getHeight();

            // An INVISIBLE view still takes up layout space, so the growing height opens room in
            // the list while the content stays hidden until onAnimationEnd.
            contentsWrapper.setVisibility(View.INVISIBLE);

            ValueAnimator animator = ValueAnimator.ofInt(0, h);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    Logger.debug(TAG, "onAnimationEnd, setVisible");

                    ViewUtils.setVisibilitySafely(contentsWrapper, View.VISIBLE);
                    ViewUtils.setLayoutSize(contentsWrapper, -3, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });

            animator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();

                            ViewUtils.setLayoutSize(contentsWrapper, -3, value);
                        }
                    }
            );

            animator.start();

            return false;
        }
    };

    public final View.OnClickListener popIconClickListener = new ThrottledClickListener(600) {
        @Override
        public void onSafeClick(View view) {
            if (actionCallback != null) {
                EventParams params = null;

                if (ad != null) {
                    params = ad.getEventParamHelper();
                }
                // Passes the cell, the clicked view, event code 5 and the ad's event parameters to
                // the callback; the parameters are null when no ad is bound.
                actionCallback.onCellEventPositioned(article, view, 5, params);
            }
        }
    };

    public final View.OnClickListener videoCoverClickListener = new ThrottledClickListener(600) {
        @Override
        public void onSafeClick(View view) {
            // Acts only when an ad is bound, the ad has an AdView with a pin view, and it is a
            // video ad. handleAdClick then chooses between the direct click action and the video
            // detail screen.
            if (ad != null && getOrCreateAdView(ad) != null && ad.isVideoAd() && getFooterView() != null) {
                handleAdClick(ad);
            }
        }
    };

    public final View.OnClickListener actionClickListener = new ThrottledClickListener(600) {
        @Override
        public void onSafeClick(View view) {
            if (ad != null && getOrCreateAdView(ad) != null && ad.isVideoAd() && getFooterView() != null) {
                if (actionCallback != null) {
                    actionCallback.onCellViewAction(article, FeedAdCard.this.view);

                    // hideAd is true only for ads that do not open video detail, and only when
                    // hideAdSetting is enabled. The footer pin view is given handlers for hide,
                    // report and feedback.
                    boolean hideAd = !ad.opensVideoDetail() && AdConfigPrefModel.getInstance().hideAdSetting.isEnabled();

                    actionCallback.bindActionView(getFooterView(), ad, false, hideAd,
                            null,
                            v -> {
                                onDislike(v);
                            }, v -> {
                                onReport(v);
                            }, v -> {
                                onFeedback(v);
                            });
                }
            }
        }

        // Hide collapses the card. Report and feedback list the ad's own reasons, and the one picked
        // is posted as the ad's dislike.
        private void onDislike(View v) {
            hideAdView();
        }

        private void onReport(View v) {
            AdDislikeHelper.getInstance().showDislikeDialog(ViewUtils.getActivity(v), ad, null);
        }

        private void onFeedback(View v) {
            AdDislikeHelper.getInstance().showDislikeDialog(ViewUtils.getActivity(v), ad, null);
        }
    };

    public FeedAdCard(ViewGroup container, Context context, ArticleListAdapter adapter, ArticleItemActionCallback callback, EventParams eventParamHelper) {
        super(container, context, adapter, callback, eventParamHelper);

        this.cardContext = context;
        // The adapter's column size is read once here and applied to every AdView bound later.
        this.imageWidth = adapter.columnWidth;
        this.imageHeight = adapter.columnHeight;
        this.actionCallback = callback;
        this.eventParamHelper = eventParamHelper;

        Logger.debug(TAG, "category:" + adapter.category.getName());
        category = adapter.category.category;

        adViewFactory = AdDetailHelper.getAdViewHelper();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_ad_item;
    }

    /**
     * Only looks up the wrapper and the dividers. bind, bindAdView and hideAdView dereference
     * these fields, so bindView must run first.
     */
    @Override
    public void bindView(View view, EventParams eventParamHelper) {
        this.view = view;

        contentsWrapper = this.view.findViewById(R.id.contents_wrapper);
        divider = this.view.findViewById(R.id.divider);
        dividerBold = this.view.findViewById(R.id.divider_bold);
    }

    @Override
    public void onRecycled() {

    }

    public void markRecyclePending() {
        recyclePending = true;
    }

    /**
     * Returns the pin view of the current ad's AdView, creating and caching that view if needed.
     * Returns null when no ad is bound or the factory gives no view.
     */
    @Override
    public View getFooterView() {
        if (ad != null && getOrCreateAdView(ad) != null) {
            return getOrCreateAdView(ad).getPinView();
        }
        return null;
    }

    /**
     * Fixed answers: the card handles no commands, reports itself as auto-playable and has
     * comments disabled.
     */
    public boolean shouldHandleCommand(String command) {
        return false;
    }

    public boolean isAutoPlayable() {
        return true;
    }

    public boolean isCommentEnabled() {
        return false;
    }

    /**
     * A null cell or missing adData collapses the card and leaves the earlier fields as they were.
     * A valid ad keeps its own type. Otherwise AdManager may supply data now, which is bound with
     * the "embeded_ad" tag and later sends the show reports. When nothing is available (type -1)
     * the card is hidden; if the ad has shouldPopout set, the card also registers for AdSettings
     * loads so onLoadSuccess can fill it later.
     */
    @Override
    public void bind(CellRef article, int position, AtomicBoolean visibleFlag) {
        if (article == null || article.adData == null) {
            hideAdView();
            return;
        }

        this.visibleFlag = visibleFlag;
        this.position = position;
        this.article = article;
        AdItem ad = article.adData;

        // popIconClickListener later reads these parameters back through ad.getEventParamHelper().
        ad.setEventParamHelper(eventParamHelper);

        this.ad = ad;

        applyCategoryStyle();

        int adType;
        boolean isAdFromEmbededAdParma;

        if (ad.isValid()) {
            adType = ad.getType();
            isAdFromEmbededAdParma = false;
        } else {
            AdSettings.PreloadedAd loadParams = new AdSettings.PreloadedAd();
            Ad innerAd = AdManager.getInstance().fetchAd(ad, loadParams);

            if (innerAd != null) {
                ad.bindAdData(innerAd, loadParams, "embeded_ad");
                adType = innerAd.getType();
                isAdFromEmbededAdParma = true;
            } else {
                adType = -1;
                isAdFromEmbededAdParma = false;
            }

            Logger.debug(TAG, "bindAd, adid:" + ad.adId + ",Ad Source-->" + adType);
        }

        // Runs before the type check, so it fires even when the card ends up hidden.
        markAdImpression(article);

        if (adType == -1) {
            Logger.debug(TAG, "bindAd, setViewGone");

            if (this.ad.shouldPopout) {
                AdSettings.getInstance(cardContext).addLoadListener(this);
            }

            hideAdView();
            return;
        }

        bindAdView(false, isAdFromEmbededAdParma);

        if (FeedCardViewHolder.itemBindObserver != null) {
            FeedCardViewHolder.itemBindObserver.onItemBound(article, view);
        }

        Logger.info("TimeLogger", "=========================\n");
    }

    /**
     * For one category code the ad's substyle and source type are overwritten before the view is
     * bound. Any other category leaves them unchanged.
     */
    private void applyCategoryStyle() {
        if ("52".equals(this.category)) {
            ad.adSubstyle = 301;
            ad.sourceType = 0;
            return;
        }


    }

    /**
     * bindAfterPreload asks for the pop-in animation. isAdFromEmbededAdParma marks data that was
     * just fetched, which sends the play-finish and show reports at the end. Returns early if the
     * ad is still invalid or the factory's result is not a View.
     */
    private void bindAdView(boolean bindAfterPreload, boolean isAdFromEmbededAdParma) {
        if (!ad.isValid()) {
            return;
        }

        Logger.debug(TAG, "bindAd, setViewVisible. adId-->" + ad.adId);

        final AdItem ad = this.ad;
        AdView adView = getOrCreateAdView(ad);
        if (!(adView instanceof View)) {
            return;
        }

        // Shows only the chosen view and hides every other cached one, so a card that changes type
        // never displays two ad views at once.
        for (int i = 0; i < adViews.size(); i++) {
            AdView av = adViews.valueAt(i);

            if (av instanceof View) {
                ViewUtils.setVisibilitySafely((View) av, (adView == av ? View.VISIBLE : View.GONE));
            }
        }

        AdWrapper existingAd = boundAds.get(adView);

        // With buzzVideoVideoAdFix enabled, rebinding the same ad into the same view stops here
        // and keeps its state and listeners. The visibility loop above has already run by this
        // point.
        if (AdConfigPrefModel.getInstance().buzzVideoVideoAdFix.isEnabled() && existingAd == this.ad) {
            return;
        }

        if (existingAd != null && existingAd != this.ad) {
            Logger.debug(TAG, "doBindAd, unbindAd~~");

            adView.detachAd(existingAd, true);
        }

        boundAds.put(adView, this.ad);

        View.OnClickListener adCoverClickListener = null;

        // Only video ads that resolveAdType accepts are preloaded and get a cover listener. The
        // direct-open and fallback cases both use actionClickListener, and only the video-detail
        // case uses videoCoverClickListener. Every other ad gets a null cover listener.
        if (ad.isVideoAd() && AdViewUtils.resolveAdType(ad)) {
            AdPreloader.preloadAd(cardContext, ad);

            if (ad.opensDirectly()) {
                adCoverClickListener = actionClickListener;
            } else if (ad.opensVideoDetail()) {
                adCoverClickListener = videoCoverClickListener;
            } else {
                adCoverClickListener = actionClickListener;
            }
        }

        // The view reads the substyle, colours and label from the ad it is bound to.
        adView.setImageSize(this.imageWidth, this.imageHeight);

        adView.setAdListener(this);

        adView.setOnPopIconClickListener(this.popIconClickListener);
        adView.setOnVideoCoverClickListener(adCoverClickListener);
        adView.bindAd(ad, true);

        Logger.info(TAG, "bind ad-->" + ad+", ref-->" + article);

        // For inhouse ads that open video detail but not directly, a tap on the whole view reports
        // the click first. It then opens VideoAdDetailActivity when adData exists with an empty
        // open URL, and otherwise runs the click action. The separate ad click listener always
        // runs the click action.
        if (AdViewUtils.resolveAdType(ad) && ad.opensVideoDetail() && !ad.opensDirectly()) {
            if (ad.getDelegate() instanceof InhouseAd) {
                ((View) adView).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InhouseAd inhouseAd = (InhouseAd) (ad.getDelegate());

                                inhouseAd.reportClick();

                                if (ad.adData != null && StringUtils.isEmpty(ad.adData.mOpenUrl)) {
                                    openVideoAdDetail();
                                } else {
                                    ((InhouseAd) ad.getDelegate()).performClickAction();
                                }
                            }
                        }
                );

                adView.setAdClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((InhouseAd) ad.getDelegate()).reportClick();
                                ((InhouseAd) ad.getDelegate()).performClickAction();
                            }
                        }
                );
            }
        }

        // Ads that handle their own clicks report through the show listener, and the others rely
        // on the view's touch detector. Both paths end in onAdClicked.
        if (this.ad.handlesClicks()) {
            this.ad.setShowListener(
                    new Ad.ShowListener() {
                        @Override
                        public void onShow() {
                            onAdClicked();
                        }
                    }
            );
        } else {
            adView.setOnViewClickListener(
                    new TouchDetector.OnDetectedClickListener() {
                        @Override
                        public void onDetectedClick() {
                            onAdClicked();
                        }
                    }
            );
        }

        View rootView = (View) adView;
        ViewParent parent = rootView.getParent();

        // The view is added to contentsWrapper only once, at index 0 ahead of the other children;
        // later binds reuse it where it is.
        if (parent == null) {
            contentsWrapper.addView(rootView, 0);
        }

        ViewUtils.setVisibilitySafely(rootView, View.VISIBLE);

        bindAdLayout(article, bindAfterPreload);

        if (isAdFromEmbededAdParma) {
            sendAdShowEvent();
            reportAdShow();
        }
    }

    /**
     * Records the click with the "embeded_ad" tag and sends the ad's VAST tracking, then passes
     * the ad to AdSettings.
     */
    private void onAdClicked() {
        Logger.debug(TAG, "record click");
        reportAdClick();

        AdSettings.getInstance(cardContext).handleClick(ad);
    }

    /**
     * The factory's type code is the cache key, so ads with the same code share one view. When
     * createAdView returns null nothing is cached, and the next call tries to create the view
     * again.
     */
    private AdView getOrCreateAdView(AdItem ad) {
        int type = adViewFactory.resolveErrorCode(ad);
        Logger.debug(TAG, "ad type:" + type);

        AdView adView = adViews.get(type);

        if (adView != null) {
            return adView;
        }

        adView = adViewFactory.createAdView(cardContext, ad);

        if (adView != null) {
            adViews.put(type, adView);
        }

        return adView;
    }

    /**
     * The slot-show flag on the item (set by reportPlayStart) makes this report happen at most once per item, even
     * across rebinds of the same cell.
     */
    private void markAdImpression(CellRef article) {
        if (article.adData.getCommonInfo().isFlagTwo()) {
            return;
        }

        AdEventReporter.reportPlayStart(cardContext, article.adData);
    }

    /**
     * With buzzVideoVideoAdFix enabled and mTTAdShowEventSent set, the bound ads stay attached and
     * only the load listener is removed. Otherwise every cached view is detached and reset with
     * isDestroy true.
     */
    @Override
    public void onOpen() {
        if (AdConfigPrefModel.getInstance().buzzVideoVideoAdFix.isEnabled() && mTTAdShowEventSent) {
            AdSettings.getInstance(cardContext).removeLoadListener(this);
        } else {
            unbindAds(true);
        }

        Logger.debug(TAG, "onMovedToRecycle, mIsTTAdShowEventSent = false");
    }

    /**
     * A pending recycle clears its flag and sets mTTAdShowEventSent, so the next onOpen can keep
     * the ad attached. Otherwise the flag is cleared and the current ad is passed back to the
     * callback.
     */
    @Override
    public void onClose() {
        if (recyclePending) {
            recyclePending = false;
            mTTAdShowEventSent = true;
        } else {
            mTTAdShowEventSent = false;

            if (actionCallback != null) {
                actionCallback.bindAd(ad);
            }
        }

    }

    private void bindAdLayout(CellRef article, boolean isNeedPopAnimation) {
        // Registers preDrawListener, which animates the wrapper open on the next draw; this
        // happens only on the late-load path.
        if (isNeedPopAnimation) {
            contentsWrapper.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        if (article.adData.isLargeStyleSetting()) {
            divider.setVisibility(View.GONE);
            dividerBold.setVisibility(article.visible ? View.GONE : View.VISIBLE);
        } else {
            dividerBold.setVisibility(View.GONE);
            divider.setVisibility(article.visible ? View.GONE : View.VISIBLE);
        }

        ViewUtils.setVisibilitySafely(divider, View.GONE);
        ViewUtils.setVisibilitySafely(dividerBold, View.GONE);
        ViewUtils.setVisibilitySafely(contentsWrapper, View.VISIBLE);
    }

    /**
     * Collapses the whole card, while the cached views and bound ads stay as they are.
     */
    private void hideAdView() {
        ViewUtils.setVisibilitySafely(contentsWrapper, View.GONE);

        Logger.debug(TAG, "setViewVisible, gone");

    }

    /**
     * Always returns false, whatever the card's state.
     */
    @Override
    public boolean isVisibleToUser() {
        return false;
    }

    @Override
    public void onAction() {
        unbindAds(false);
    }

    /**
     * Removes the load listener first, so a late load cannot rebind during teardown. Each cached
     * view is detached from the current ad, not from its boundAds entry, then reset and dropped
     * from boundAds. isDestroy is passed through to detachAd.
     */
    private void unbindAds(boolean isDestroy) {
        AdSettings.getInstance(cardContext).removeLoadListener(this);

        for (int i = 0; i < adViews.size(); i++) {
            AdView adView = adViews.valueAt(i);

            if (adView instanceof View) {
                Logger.info(TAG, "unbindAd at destroy " + isDestroy);

                adView.detachAd(ad, isDestroy);
                adView.reset();
                boundAds.remove(adView);
            }
        }
    }

    @Override
    public boolean onLoadSuccess(String placementId, int pos) {
        // Ignores loads for other placements, and returns false when the context is a destroyed
        // AbsActivity.
        if (!StringUtils.equal(placementId, ad.placementId)) {
            return false;
        }

        if (cardContext instanceof AbsActivity && !((AbsActivity) cardContext).isNotDestroyed()) {
            Logger.debug(TAG, "onLoadSuccess, activity is not valid, return");

            return false;
        }

        Logger.debug(TAG, "onLoadSuccess, doBindAd");

        AdSettings.PreloadedAd loadParams = new AdSettings.PreloadedAd();
        Ad innerAd = AdSettings.getInstance(cardContext).getLoadedAd(pos, ad.placementId, loadParams);

        // When a loaded ad is found, the card unregisters and binds it with the "embeded_ad" tag.
        // bindAdView(true, true) then animates the card open and sends the show reports. Returning
        // false when no ad is ready leaves the listener registered.
        if (innerAd != null) {
            AdSettings.getInstance(cardContext).removeLoadListener(this);
            ad.bindAdData(innerAd, loadParams, "embeded_ad");
            bindAdView(true, true);
        } else {
            return false;
        }

        return true;
    }

    public void reportAdShow() {
        EventReporter.reportEvent(new AdEvents.AdShowEvent(ad));
    }

    /**
     * bindAdView calls this together with reportAdShow, and only for freshly fetched ads.
     */
    private void sendAdShowEvent() {
        AdEventReporter.reportPlayFinish(cardContext, ad);
    }

    private void reportAdClick() {
        AdEventReporter.reportClick(cardContext, ad, "embeded_ad");
        VastWrapperLoader.of(ad.vastList).send();
    }

    @Override
    public void onAdShown() {
        AdEventReporter.reportAdView(cardContext, ad);
    }

    @Override
    public void onOpenUrlApp() {
        // Logs open_url_app only when createEvent returns an event. The deeplink check is
        // scheduled in either case, with the normalized category.
        AdEvent appEvent = ad.createEvent("embeded_ad", "open_url_app");
        if (appEvent != null) {
            AppLogManager.onEvent(appEvent);
        }
        AdEventReporter.scheduleDeeplinkCheck(ad, AdEvent.normalizeCategory("embeded_ad"));
    }

    @Override
    public void onOpenUrlH5() {
        // Unlike onOpenUrlApp and onClickButton, this normalizes the category before calling
        // createEvent.
        AdEvent appEvent = ad.createEvent(AdEvent.normalizeCategory("embeded_ad"), "open_url_h5");
        if (appEvent != null) {
            AppLogManager.onEvent(appEvent);
        }
    }

    @Override
    public String getEventTagFeedOrDetail() {
        return AdEvent.normalizeCategory("embeded_ad");
    }

    @Override
    public void onClickButton() {
        AdEvent appEvent = ad.createEvent("embeded_ad", "click_button");
        if (appEvent != null) {
            AppLogManager.onEvent(appEvent);
        }
    }

    public void onAdAction() {
        AdEventReporter.reportAdPlayed(cardContext, ad);
    }

    private void openVideoAdDetail() {
        // Ignores non-video ads. Otherwise it stores the ad in the intent and starts the detail
        // activity from cardContext.
        if (!ad.isVideoAd()) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(cardContext, VideoAdDetailActivity.class);

        AdIntentHelper.storeAdInIntent(cardContext, intent, ad);

        cardContext.startActivity(intent);
    }

    /**
     * Ignores non-inhouse ads. Direct-open ads, and ads that are neither direct nor detail, run
     * the click action. Detail ads open VideoAdDetailActivity when adData exists with an empty
     * open URL, and otherwise also run the click action. The click is reported after the action in
     * every inhouse case.
     */
    private void handleAdClick(AdItem ad) {

        Ad innerAd = ad.getDelegate();

        if (!(innerAd instanceof InhouseAd)) {
            return;
        }

        InhouseAd inhouseAd = (InhouseAd) innerAd;

        if (ad.opensDirectly()) {
            inhouseAd.performClickAction();
        } else if (ad.opensVideoDetail()) {
            if (ad.adData != null && StringUtils.isEmpty(ad.adData.mOpenUrl)) {
                openVideoAdDetail();
            } else {
                inhouseAd.performClickAction();
            }
        } else {
            inhouseAd.performClickAction();
        }
        inhouseAd.reportClick();
    }

}

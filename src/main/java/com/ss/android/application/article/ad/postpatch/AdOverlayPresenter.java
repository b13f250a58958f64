/*
 * Shows a post-video ad overlay inside a caller-supplied container and drives its countdown. The
 * host feeds playback through onProgress, which fetches an ad into the AdSource once a long enough
 * video passes a configured share, triggers detail-ad preloading once, and near the end asks
 * AdManager to display while showing a prediction tool bar. show then builds a
 * CountdownVideoAdView for the source's ad and either fades it in behind a black transition view
 * or adds it directly; afterAdShow then starts an AdCountdown or binds the compound ad. The fields
 * adView, countdown, toolBar and the display-time values are shared across these paths, and
 * release cancels the countdown and detaches the tool bar.
 */
package com.ss.android.application.article.ad.postpatch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.google.gson.JsonObject;
import com.alvabex.buzzvideo.R;
import com.ss.android.ad.provider.AdProviderUtils;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.glide.GlideImageLoader2;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.EmbeddedAdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.view.compound.CommonAdView;
import com.ss.android.application.article.ad.view.compound.CountdownVideoAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.image.FeedStatistics;
import com.ss.android.application.article.video.AdPredictionTextView;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.api.AbsApiThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AdOverlayPresenter implements AdDisplayer {
  private static final String TAG = "c";
  /**
   * Created by show; while it is non-null, later show calls return early, so one presenter puts up
   * at most one ad view.
   */
  private CountdownVideoAdView adView;
  private Context context;
  /**
   * Set only for ads that are not TT-renderable; when null, afterAdShow binds the compound ad
   * instead of starting a timer.
   */
  private AdCountdown countdown;
  /**
   * Set once checkDelayedShow has asked AdManager to display, so that request happens at most once
   * per presenter.
   */
  private boolean hasRequestedDisplay; // show tool bar
  private boolean isAdShown;
  /**
   * Remaining display time in milliseconds, updated through onDisplayTimeChange, including from
   * each countdown tick.
   */
  private long displayTime;
  /**
   * Keeps the detail-ad preload in onProgress to a single call.
   */
  private boolean hasReportedProgress;
  private long totalDisplayTime;
  private View toolBar;

  public AdOverlayPresenter(Context context) {
    this.context = context;
  }

  @Override
  public void show(ViewGroup container, final AdSource source, EventParams infoHelper) {
    // Guards against re-entry: once an ad view exists, or the animated path has marked the ad
    // shown, further calls do nothing.
    if (container == null || source == null || isAdShown || adView != null) return;

    if (!source.canShow()) return;

    // The ad view's events use this class-scoped copy of the params, which the reporter below
    // hands out; its reportEvent does nothing.
    final EventParams scopedParams = new EventParams(infoHelper, AdOverlayPresenter.class);

    EmbeddedAdItem ad = source.getAd();
    if (ad == null) return;

    adView = new CountdownVideoAdView(context, this);
    adView.setOnCloseClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Reports elapsed time, e.g. total 15000 ms with 9000 ms remaining reports 6000 ms,
            // then falls back to the image ad and cancels any timer.
            adView.reportVideoProgress(totalDisplayTime - displayTime);
            stopCountdown();
          }
        });

    EventReporter reporter =
        new EventReporter() {

          @Override
          public EventParams getEventParamHelper() {
            return scopedParams;
          }

          @Override
          public void reportEvent(
              AbstractEvent event, Article groupInfo, Map<String, Object> extra) {}
        };
    boolean success = adView.bindAd(ad, reporter, null, false);
    // Hides and detaches the prediction tool bar before the ad appears, whether or not binding
    // succeeds.
    showToolBar(container, false);
    Logger.debug(TAG, "tryShowAd, success-->" + success);
    // If binding fails, nothing is added to the container and no countdown is created.
    if (!success) return;
    long totalDisplayTime = 0;
    // TT-renderable ads run for their video duration scaled by 1000 (e.g. 15 becomes 15000 ms);
    // other ads use displayTimeout as milliseconds and get an AdCountdown over it.
    if (AdItem.isTtRenderable(ad)) {
      totalDisplayTime = ad.getVideoInfo().mDuration * 1000;
    } else {
      totalDisplayTime = ad.displayTimeout;
      countdown = new AdCountdown(ad.displayTimeout);
    }

    setTotalDisplayTime(totalDisplayTime);
    // The countdown label is enabled for TT-renderable ads and for TT-provider in-house video ads;
    // every other ad keeps it off.
    boolean countdown =
        AdItem.isTtRenderable(ad)
            || (AdItem.isTtProvider(ad)
                && ad.getDelegate() instanceof InhouseAd
                && ((InhouseAd) ad.getDelegate()).isVideoAd());
    adView.setCountdownEnabled(countdown);
    // Ads not from the TT provider fade in through the transition view; TT-provider ads are added
    // at once.
    showAdView(container, ad, adView, !AdItem.isTtProvider(ad));
  }

  private void setTotalDisplayTime(long totalDisplayTime) {
    this.totalDisplayTime = totalDisplayTime;
    Logger.debug(TAG, "setTotalDisplayTime, total-->" + this.totalDisplayTime);
    // The view shows whole seconds, e.g. 15500 ms shows 15.
    adView.showCountdown(totalDisplayTime / 1000);
  }

  private void showAdView(
      ViewGroup container, EmbeddedAdItem ad, CommonAdView adView, boolean animated) {
    if (animated) {
      showAdWithTransition(container, ad, adView);
    } else {
      addAdView(container, adView);
    }
  }

  private void addAdView(ViewGroup container, CommonAdView adView) {
    addViewToGroup(container, adView);
    afterAdShow(adView, container);
  }

  private void addViewToGroup(ViewGroup container, View adView) {
    // Width matches the parent, but the height is fixed to the container's height at the moment of
    // adding.
    container.addView(
        adView,
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, container.getHeight()));
  }

  private void afterAdShow(CommonAdView adView, ViewGroup container) {
    Logger.debug(TAG, "afterAdShow");
    adView.trySendStatEvent();
    adView.trySendShowEvent();
    // Removes the black placeholder left by showAdWithTransition, if any.
    View transitionView = container.findViewById(R.id.post_video_ad_transition);
    if (transitionView != null) {
      container.removeView(transitionView);
    }
    if (countdown != null) {
      countdown.start();
    } else {
      // Posting defers binding the compound ad to a later pass of the UI thread's queue rather
      // than running it inside this call.
      this.adView.post(
          new Runnable() {
            @Override
            public void run() {
              AdOverlayPresenter.this.adView.bindCompoundAd();
            }
          });
    }
  }

  @Override
  public void onProgress(
      ViewGroup container,
      AdSource source,
      long currentTime,
      long duration,
      Article groupInfo) {
    if (container == null || source == null || groupInfo == null) return;

    if (!source.canShow()) return;

    // The fetch starts once the video is at least the configured minimum length (seconds scaled to
    // ms) and playback passes the configured percentage; e.g. minimum 30 and 50 percent with
    // duration 60000 ms fires after 30000 ms. requestAd skips repeats through source.isRequested.
    if (duration >= AdConfigPrefModel.getInstance().adPostpatchMinVideoLength.get() * 1000
        && currentTime
            > (AdConfigPrefModel.getInstance().adPostpatchLoadAdOpportunity.get()
                * duration
                / 100)) {
      requestAd(groupInfo.mGroupId, groupInfo.mItemId, source);
    }

    // Preloads once when playback passes the ad's preloadPercent, e.g. 80 percent of 60000 ms
    // fires after 48000 ms.
    if (!hasReportedProgress && currentTime > 0 && currentTime < duration) {
      EmbeddedAdItem ad = source.getAd();
      if (ad != null && ad.preloadPercent > 0 && currentTime > (ad.preloadPercent * duration / 100))
      {
        hasReportedProgress = true;
        AdManager.getInstance().preloadDetailAds();
      }
    }

    // Runs after the possible request, so it sees whatever ad the source already holds.
    checkDelayedShow(container, source, currentTime, duration, groupInfo);
  }

  @Override
  public void release() {
    stopCountdown();
    removeFromParent(toolBar);
  }

  private void stopCountdown() {
    // Switches the view back to the image ad before the timer is cancelled.
    if (adView != null) adView.bindImageAd();
    if (countdown != null) {
      countdown.cancel();
    }
  }

  private void checkDelayedShow(
      ViewGroup container, AdSource source, long currentTime, long duration, Article groupInfo) {

    final EmbeddedAdItem ad = source.getAd();
    // Only ads with a positive predictDuration take part in the delayed display.
    if (groupInfo == null || ad == null || ad.predictDuration <= 0) {
      return;
    }
    if (hasRequestedDisplay || isAdShown) return;

    long remainingTime = duration - currentTime;
    // Waits until the remaining playback fits within predictDuration, e.g. duration 60000 and
    // predictDuration 5000 fires at currentTime 55000 or later.
    if (remainingTime > ad.predictDuration) return;

    // A provider type of -1 skips the tool bar, as does a TT provider; the flag is set whatever
    // the result, so this step runs once.
    int providerType = AdManager.getInstance().requestAd(ad);
    hasRequestedDisplay = true;
    if (providerType != -1 && !AdProviderUtils.isTTProvider(providerType)) {
      showToolBar(container, true);
    }
  }

  private void ensureToolBar() {
    if (toolBar == null) {
      // Created lazily and reused across show and hide cycles.
      toolBar = new AdPredictionTextView(context);
    }
  }

  private void showToolBar(ViewGroup container, boolean show) {
    if (container == null) return;

    ensureToolBar();
    if (show) {
      // Already visible and attached: skip re-adding and re-running the fade.
      if (toolBar.getVisibility() == View.VISIBLE && toolBar.getParent() != null) return;
      if (toolBar.getParent() == null) {
        int offsetY =
            context.getResources().getDimensionPixelOffset(R.dimen.video_tool_bar_height);
        // In a RelativeLayout the bar sits bottom-right inside a FrameLayout padded by the tool
        // bar height; in other containers gravity and a bottom margin of that height place it.
        if (container instanceof RelativeLayout) {
          RelativeLayout.LayoutParams rlParams =
              new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          FrameLayout parent = new FrameLayout(context);
          parent.setPadding(0, 0, 0, offsetY);
          container.addView(parent, rlParams);
          parent.addView(toolBar);
        } else {
          FrameLayout.LayoutParams layoutParams =
              new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
          layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
          layoutParams.bottomMargin = offsetY;
          container.addView(toolBar, layoutParams);
        }
      }
      toolBar.setVisibility(View.VISIBLE);
      ObjectAnimator alphaAnim =
          ObjectAnimator.ofFloat(toolBar, "alpha", 0.0f, 1.0f).setDuration(500);
      alphaAnim.start();
    } else {
      toolBar.setVisibility(View.GONE);
      // Detaches the bar from whichever parent it has, the wrapper frame or the container.
      removeFromParent(toolBar);
    }
  }

  private void removeFromParent(View view) {
    // A null view or one without a ViewGroup parent is left alone.
    if (view != null && view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
  }

  public void requestAd(long groupId, long itemId, final AdSource source) {
    // Each source is requested at most once.
    if (source == null || source.isRequested()) return;

    final Map<String, Object> params = new HashMap<>();
    params.put("ad_from", source.getAdFrom());
    params.put("gaid", AppLog.getGaid());
    params.put("version_code", 830);
    params.put("item_id", itemId);
    params.put("group_id", groupId);
    params.put("ad_extra", AdManager.getInstance().buildDeviceInfoJson());
    // Marked before the asynchronous call, so later onProgress ticks do not start a second request
    // while this one runs.
    source.markRequested();

    // The network call runs on the IO scheduler and results arrive on the main thread, where
    // onNext stores the ad in the source.
    Observable.create(
            new Observable.OnSubscribe<EmbeddedAdItem>() {

              @Override
              public void call(Subscriber<? super EmbeddedAdItem> subscriber) {
                try {
                  JsonObject postPatch = FeedStatistics.getPostPatchJson();
                  String response =
                      ArticleApiClient.getInstance().getPostVideoAd(params, postPatch);
                  JSONObject responseJson = new JSONObject(response);
                  // Only a successful response with a non-empty ad_item array yields an ad, parsed
                  // from its first entry; otherwise no ad is emitted.
                  if (AbsApiThread.isApiSuccess(responseJson)) {
                    JSONObject ret = responseJson.optJSONObject("data");
                    JSONArray adItems = ret.optJSONArray("ad_item");
                    if (adItems != null && adItems.length() > 0) {
                      EmbeddedAdItem ad = new EmbeddedAdItem();
                      ad.parseAd(null, adItems.getJSONObject(0), true, true);
                      subscriber.onNext(ad);
                      subscriber.onCompleted();
                    }
                  }
                  Logger.debug(TAG, "response-->" + response);
                } catch (Exception e) {
                  subscriber.onError(e);
                }
                subscriber.onCompleted();
              }
            })
        .subscribeOn(ThreadPools.ioScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Subscriber<EmbeddedAdItem>() {
              @Override
              public void onCompleted() {
                Logger.debug(TAG, "onComplete");
              }

              @Override
              public void onError(Throwable e) {
                Logger.debug(TAG, "onError, e-->" + e.getMessage());
              }

              @Override
              public void onNext(EmbeddedAdItem ad) {
                Logger.debug(TAG, "onNext, ad-->" + ad);
                // The stored ad is what later show and checkDelayedShow calls read from the
                // source.
                source.setAd(ad);
              }
            });
  }

  @Override
  public void onResume() {
    // Forwards page lifecycle to the ad's video, if a view exists.
    if (adView != null) adView.resumeVideo();
  }

  @Override
  public void onPause() {
    if (adView != null) adView.pauseVideo();
  }

  @Override
  public void onDisplayTimeChange(long displayTime) {
    this.displayTime = displayTime;
    Logger.debug(TAG, "onDisplayTimeChange, duration-->" + displayTime);
  }

  /**
   * Ticks once per second over the display timeout, pushing whole remaining seconds to the ad view
   * and onDisplayTimeChange; on finish it switches to the image ad and turns the countdown label
   * off.
   */
  class AdCountdown extends CountDownTimer {

    private long remainingSeconds;

    public AdCountdown(long millisInFuture) {
      super(millisInFuture, 1000);
      // Starting value in whole seconds, e.g. 10000 ms gives 10.
      this.remainingSeconds = millisInFuture / 1000;
    }

    @Override
    public void onTick(long millisUntilFinished) {
      Logger.debug(TAG, "onTick, time-->" + millisUntilFinished);
      // The value only decreases, so a late tick never raises it; e.g. a tick at 8990 ms turns 10
      // into 8.
      if (remainingSeconds > millisUntilFinished / 1000) {
        remainingSeconds = millisUntilFinished / 1000;
      }

      // Zero is not shown; onFinish handles the end.
      if (remainingSeconds <= 0) return;

      if (adView != null) adView.showCountdown(remainingSeconds);

      // Converted back to milliseconds, e.g. 8 seconds reports 8000.
      onDisplayTimeChange(remainingSeconds * 1000);
    }

    @Override
    public void onFinish() {
      stopCountdown();
      if (adView != null) adView.setCountdownEnabled(false);
    }
  }

  /**
   * ShowTransitionAnim: 0->1, 500ms, then show ad view after a 200ms delay. ShowAdViewAnim: 0->1,
   * 400ms, then remove transition view.
   */
  private void showAdWithTransition(
      final ViewGroup container, EmbeddedAdItem ad, final CommonAdView adView) {
    // Set before the animation so show refuses further calls while it runs.
    isAdShown = true;
    View transitionView;
    // Reuses a transition view already in the container rather than stacking another.
    transitionView = container.findViewById(R.id.post_video_ad_transition);
    if (transitionView == null) {
      transitionView = new View(context);
      transitionView.setBackgroundColor(context.getResources().getColor((R.color.black)));
      transitionView.setId(R.id.post_video_ad_transition);
      addViewToGroup(container, transitionView);
    }

    if (ad.getCreativeId() != null) {
      // Starts loading the creative image while the transition plays.
      GlideImageLoader2.preload(context, ad.getCreativeId());
    }

    final Runnable runnable =
        new Runnable() {
          @Override
          public void run() {
            // Added only after the transition and delay; afterAdShow runs when its own fade ends
            // and removes the transition view.
            container.addView(
                adView,
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, container.getHeight()));
            ObjectAnimator showAdView =
                ObjectAnimator.ofFloat(adView, "alpha", 0f, 1f).setDuration(400);
            showAdView.addListener(
                new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    afterAdShow(adView, container);
                  }
                });
            showAdView.start();
          }
        };

    final ObjectAnimator showTransitionView =
        ObjectAnimator.ofFloat(transitionView, "alpha", 0f, 1f).setDuration(500);
    showTransitionView.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Waits 200 ms after the black view is fully opaque before adding the ad view.
            container.postDelayed(runnable, 200);
          }
        });
    showTransitionView.start();
  }
}

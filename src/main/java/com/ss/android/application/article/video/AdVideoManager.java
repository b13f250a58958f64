/*
 * Plays one video ad inline or fullscreen. It resolves the ad's video URL, passes it to the
 * inherited player directly or through the local caching proxy, and reacts to player callbacks by
 * updating the render view, the stats reporter and the play tracker. An integer state links these
 * callbacks: loadAdVideo and retryPlayback set 1, onPlayerCreated 2, onPrepared 3, onPlayerStarted
 * 4, the first playback start 5, onPlayerPaused 6, onCompletion 7, onError -1, and release returns
 * it to 0. initialize must run before loadAdVideo, because loading uses the render view,
 * containers and config it stores. Fullscreen switching moves the render view between the root and
 * bottom containers and sets the activity's requested orientation, while a main-looper handler
 * runs delayed orientation and title work.
 */
package com.ss.android.application.article.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.core.model.AppSettingListener;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.postpatch.AdSource;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.video.bitrate.StallChecker;
import com.ss.android.config.AppConfig;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.handler.MessageHandler2;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AbstractEvent;
import com.ss.android.player.Player;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;
import com.ralvotix.proxyserver.Preloader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Acts as its own playback listener, since loadAdVideo passes itself to setWrapperListener, and as
 * the callback of its own handler, so player events and delayed messages both end in methods of
 * this class.
 */
public class AdVideoManager extends BaseVideoPlayer implements AppSettingListener, VideoPlayer,
    PlaybackListener, MessageHandler2.MessageCallback {
  /**
   * Tag used by every Logger call in this class.
   */
  protected static String TAG = "d";

  /**
   * initialize copies these flags from VideoConfig fields with other names: completeLayoutEnabled
   * from showControls, completeBgClickable from showTitle, showControls from keepScreenOn,
   * showMobileHint from hideTitleBar, hideEndCard from autoPlay, muted from pauseOnExit,
   * replayOnComplete from replayEnabled and autoHideDelay from layoutMode. Check this mapping
   * before reading what a flag gates.
   */
  private boolean completeLayoutEnabled;
  private boolean completeBgClickable;
  private boolean showControls;
  private boolean showMobileHint;
  protected boolean hideEndCard;
  private boolean muted;
  private boolean replayOnComplete;
  /**
   * Read as seconds. When positive it turns on the loading indicator and schedules the title fade
   * autoHideDelay * 1000 - 500 ms after start, so 3 gives 2500 ms.
   */
  private int autoHideDelay;
  /**
   * Shared by all instances and keyed by mediaPlayerType: errors add to the count, and a normal
   * completion removes the entry.
   */
  public static Map<Integer, Integer> playCounts = new ArrayMap<>();

  // forwards proxy cache results to the event bus
  protected static com.ralvotix.proxyserver.ProxyListener proxyListener = new com.ralvotix.proxyserver.ProxyListener() {
    @Override
    public void onCacheInfo(boolean enabled, String url, boolean hit, int first, int second, int third,
        int fourth, String detail) {
      // Only this callback does any work. The preload, message, 416, request, download, read and
      // progress callbacks below are empty.
      EventBus.getDefault().post(
          new VideoCacheEvent.Result(url, hit, first, second, third, fourth, detail));
    }

    @Override
    public void onPreloadResult(Boolean result, String url, Throwable error) {
    }

    @Override
    public void onMessage(String key, String value) {
    }

    @Override
    public void on416(JSONObject json) {
    }

    @Override
    public void onRequestFinished(boolean enabled, IOException error, int code, long start, long end,
        String first, String second, String third, String fourth) {
    }

    @Override
    public void onDownloadUpdate(boolean enabled, String url, int first, int second) {
    }

    @Override
    public void onRead(boolean enabled, String url, int code, long time) {
    }

    @Override
    public void onProgress(boolean enabled, String url, int first, int second) {
    }
  };

  /**
   * Held weakly so the manager does not keep a finished activity alive. Each reader checks get()
   * for null, and release clears it.
   */
  protected WeakReference<Activity> activityRef;
  /**
   * Supplies the EventReporter that applyFullscreen passes to renderView.setup when it enters
   * fullscreen. release clears it.
   */
  protected WeakReference<EventReporter> articleRef;
  protected View contentView;
  /**
   * videoUrl is the resolved address of the ad video. proxyUrl is what the player actually
   * receives, which is either the cache-proxy address or videoUrl itself.
   */
  protected String videoUrl;
  protected ViewGroup rootContainer, bottomContainer;
  protected VideoPlayer.FullscreenListener fullscreenListener;
  protected AdItem adModel;
  protected String category;
  protected String coverUrl;
  /**
   * Set from config.videoUrl in initialize and passed to createPlaybackStats.
   */
  protected String placementKey;
  protected String proxyUrl;
  protected VideoPlayer.VideoSeekListener viewListener;
  /**
   * May be null, because createPlaybackStats returns null when the activity is gone.
   * onVideoUrlReady then ignores URL results, and each other use checks for null first.
   */
  protected VideoControls playbackStats;
  protected VideoPlayer.PlaybackProgressListener completionListener;
  protected VideoPlayer.ItemFilter itemFilter;
  protected EventParams statsCollector;
  /**
   * maxBuffer is the highest buffering percent seen so far. mediaPlayerType starts at 2 and
   * release sets it back to 2. viewWidth and viewHeight give the inline size. videoMode comes from
   * config.cellPosition.
   */
  protected int maxBuffer, mediaPlayerType = 2, viewWidth, viewHeight, videoMode;
  protected VideoConfig adConfig = new VideoConfig.VideoConfigBuilder().build();
  /**
   * playPosition is the last progress value in milliseconds. seekPosition is the position where
   * the current seekbar drag began.
   */
  private long playPosition, seekPosition = 0, pendingSeek = 0;
  protected int lastStatus = -1;
  /**
   * Time of the last fullscreen exit in milliseconds. isLoading reports true for 2000 ms after it,
   * and reset zeroes it.
   */
  protected long fullscreenExitTime;
  protected AdSource adInfo;

  /**
   * When set, the next stall is reported with source 2 and the flag is cleared.
   */
  protected boolean inited, skipBufferStat;
  /**
   * playbackStarted makes sure the playback-start work runs only once, whether it comes from
   * onPrepared or onInfo. release also uses it to choose between sendVideoOver and
   * sendVideoCancel.
   */
  protected boolean playbackStarted = false, autoFullscreenOnPlay = false;
  /**
   * playedOnce is set when playback restarts from state 7. It suppresses the spinner and the stall
   * report for the next buffering start, which then clears it. seeking is set after a user seek,
   * so that the next stall is classed as a seek stall.
   */
  protected boolean playedOnce = false, showCover = false, seeking = false;

  protected boolean renderReady = false;

  /**
   * msgFullscreen applies pendingOrientation, msgRender fades the ad title, and msgResume shows
   * progress again and enables seeking.
   */
  protected final int msgFullscreen = 1, msgRender = 2, msgResume = 3;

  protected final int msgRetry = 3;

  protected int state;

  protected String title;

  protected VideoPlayerView renderView;
  protected boolean fullscreen = false;
  protected boolean renderAttached = false;
  protected boolean soundOn = true;
  protected boolean usePreload;

  /**
   * Bound to the main looper, so handleMessage runs on the UI thread that owns the render view.
   */
  protected MessageHandler2 handler = new MessageHandler2(Looper.getMainLooper(), this);
  private OrientationEventListener orientationListener;
  protected long startTime;
  /**
   * resumeFromFullscreen is set when the fullscreen button is pressed while inline.
   * applyFullscreen then skips the orientation request unless the video is wider than it is tall.
   * fullscreenPending and fullscreenReturnOrientation record exit requests and are cleared on
   * error and on release.
   */
  private boolean resumeFromFullscreen;
  private boolean fullscreenPending;
  private int fullscreenReturnOrientation = -1;
  /**
   * -1 means no orientation is waiting. Otherwise msgFullscreen passes the value to
   * restoreOrientation.
   */
  private int pendingOrientation = -1;
  private VideoPlayTracker helper;
  /**
   * Kept so release can unsubscribe, which stops a late URL result from reaching a released
   * manager.
   */
  private Subscriber<String> urlSubscription;
  private Subscriber<List<VideoModel.VideoUrlItem>> listSubscription;

  /**
   * Called on setting changes because the constructor registers this instance. It takes no action.
   */
  @Override
  public void onAppSettingChanged() {
  }

  public AdVideoManager() {
    super();
    usePreload = false;
    // On API 17 and later, playback start is taken from the first-frame info event. On older
    // devices mediaPlayerType still holds its initial value 2 here, so the flag ends up true on every
    // API level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      usePreload = true;
    } else if (mediaPlayerType == 2) {
      usePreload = true;
    }
    // Registers this instance with AppData for setting-change callbacks.
    AppData.getInstance().addSettingChangeListener(this);
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == msgFullscreen) {
      // restoreOrientation acts only in states 3 to 6. The field is reset afterwards, so the same
      // orientation is not applied a second time.
      if (pendingOrientation != -1) {
        restoreOrientation(pendingOrientation);
      }
      pendingOrientation = -1;
    } else if (msg.what == msgRender) {
      // Sent by onPrepared or onInfo when autoHideDelay is positive. Only AdRenderView has a title
      // to fade.
      if (renderView instanceof AdRenderView) {
        ((AdRenderView) renderView).fadeOutTitle();
      }
    } else if (msg.what == msgResume) {
      // Shows the progress spinner and enables seeking. Playback start and onError remove queued
      // msgResume messages, so a stale one cannot show the spinner again.
      if (renderView != null) {
        renderView.setShowProgress(true);
        if (viewListener != null) {
          viewListener.onSeekEnabled(true);
        }
      }
    }
  }

  /**
   * Called after a normal completion to drop the error tally for that player type. Does nothing if
   * no entry exists.
   */
  protected void removeCount(int status) {
    if (playCounts.containsKey(status)) {
      playCounts.remove(status);
    }
  }

  /**
   * A missing or negative count is treated as 0, so the first error stores 1, and an existing 2
   * becomes 3.
   */
  protected void incrementCount(int status) {
    Integer value = playCounts.get(status);
    if (value == null || value < 0) {
      value = 0;
    }
    playCounts.put(status, value + 1);
  }

  /**
   * Returns a stats object only while the activity is still alive, and null otherwise. A null
   * result makes onVideoUrlReady return early and causes every stats call to be skipped.
   */
  protected VideoControls createPlaybackStats(String placementKey, String coverUrl) {
    WeakReference<Activity> weakReference = activityRef;

    if (weakReference != null) {
      Activity activity = weakReference.get();
      if (activity != null) {
        return new EmptyVideoPlayerListener();
      }
    }

    return null;
  }

  /**
   * Always false, so each gesture check in this class reduces to isFullscreen().
   */
  private boolean isUsingSystemPlayer() {
    return false;
  }

  /**
   * Passes only the drag notification to the play tracker through onDragBar.
   */
  private void notifyAdEvent(final AbstractEvent event, final boolean fullscreen,
      final String dragState, final boolean autoFullscreen) {
    if (helper != null) {
      helper.onDragBar();
    }
  }

  /**
   * Resolves the playable URL in this order: a missing model or video info is reported as an
   * error, a usable local path is used at once, and anything else is fetched asynchronously. Every
   * path ends in onVideoUrlReady.
   */
  private void playAdUrl(final AdItem adModel) {
    if (adModel == null || adModel.getVideoInfo() == null) {
      onVideoUrlReady(null, null, new IllegalArgumentException("invalid video ad"));
      return;
    }

    // Rejected only when both checks fail, so an ad whose hasVideo() is true passes even if its
    // video info is not valid.
    if (!adModel.getVideoInfo().isValid() && !adModel.hasVideo()) {
      onVideoUrlReady(null, null, new IllegalArgumentException("invalid video ad"));
      return;
    }

    final String logId = adModel.getAdLogId();
    String url = adModel.getVideoInfo().localPath;
    // A valid local path skips the network fetch, and the ad log id goes with it for proxy keying.
    if (IntentHelper.isValidUrl(url)) {
      onVideoUrlReady(url, logId, null);
    } else {
      // The log id is captured here, so the fetched URL is reported with the same id as the
      // local-path case.
      urlSubscription = new Subscriber<String>() {
        @Override
        public void onNext(String newUrl) {
          handleUrl(newUrl);
        }

        @Override
        public void onError(Throwable e) {
          // On fetch failure the top bar is shown and seeking is disabled. onVideoUrlReady then
          // receives a null URL, which leads to an error report.
          if (renderView != null) {
            renderView.setShowTopBar(true);
          }
          if (viewListener != null) {
            viewListener.onSeekEnabled(false);
          }
          onVideoUrlReady(null, null, e);
        }

        @Override
        public void onCompleted() {
        }

        public void handleUrl(String newUrl) {
          onVideoUrlReady(newUrl, logId, null);
        }
      };
      VideoUrlFetcher.fetchVideoUrl(adModel.getVideoInfo()).subscribe(urlSubscription);
    }
  }

  /**
   * Does nothing once the render view or stats object is gone, for example after release. The
   * leech URL is recorded even when it is null or not valid.
   */
  protected void onVideoUrlReady(String url, String logId, Throwable throwable) {
    if (renderView == null || playbackStats == null) {
      return;
    }

    playbackStats.setLeechUrl(url);
    if (!IntentHelper.isValidUrl(url)) {
      renderView.setShowTopBar(true);
      if (viewListener != null) {
        viewListener.onSeekEnabled(false);
      }

      // With a connection, an unusable URL is reported as "Decrypt Error" with the throwable's
      // message. Without one, it is reported as "Network Error" and the video background is
      // recolored.
      if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
        playbackStats.sendVideoError("Decrypt Error", throwable != null ? throwable.getMessage()
            : null, 0, false);
      } else {
        playbackStats.sendVideoError("Network Error", null, 0, false);
        renderView.setVideoBackgroundColor(R.color.ssxinmian5);
      }
      return;
    }

    videoUrl = url;

    // With the cache switch on, the player gets a proxy address keyed by the ad log id. Otherwise
    // it gets the raw URL.
    if (AppData.getInstance().isVideoCacheSwitchOn()) {
      proxyUrl = com.ralvotix.proxyserver.ProxyServer.getInstance().getProxyUrl(logId, videoUrl);
    } else {
      proxyUrl = videoUrl;
    }
    setUrl(proxyUrl);
  }

  /**
   * Must run before loadAdVideo. It creates a fresh render view, wires the seek and click listener
   * into it, stores the containers and callbacks from the config, and copies the behavior flags.
   */
  @Override
  public void initialize(FragmentActivity activity, VideoConfig config) {
    adConfig = config;
    activityRef = new WeakReference(activity);

    adInfo = config.adInfo;

    // The render view is built from the application context, and the activity is reached only
    // through activityRef.
    renderView = createRenderView(BaseApplication.getInstance());
    renderView.setSeekListener(clickListener);

    rootContainer = config.rootContainer;
    contentView = config.contentView;
    bottomContainer = config.bottomContainer;
    fullscreenListener = config.playListener;
    videoMode = config.cellPosition;

    renderView.setPlayState(videoMode, fullscreen);
    // Because isUsingSystemPlayer is false, gestures are on only in fullscreen.
    renderView.setGestureEnabled(isUsingSystemPlayer() || isFullscreen(), isFullscreen());

    placementKey = config.videoUrl;

    // An empty config title becomes the category "video".
    category = StringUtils.isEmpty(config.title) ? "video" : config.title;

    viewListener = config.controller;
    playbackStats = createPlaybackStats(placementKey, config.coverUrl);
    lastStatus = config.mediaIndex;

    hideEndCard = config.autoPlay;
    completeLayoutEnabled = config.showControls;
    muted = config.pauseOnExit;
    completeBgClickable = config.showTitle;
    replayOnComplete = config.replayEnabled;
    showControls = config.keepScreenOn;
    showMobileHint = config.hideTitleBar;
    autoHideDelay = config.layoutMode;
    showCover = config.progressEnabled;
    startTime = config.startTime;

    // These options apply only to AdRenderView. The sound button is hidden when
    // completeLayoutEnabled is true, and the remaining settings again come from config fields with
    // other names.
    if (renderView instanceof AdRenderView) {
      ((AdRenderView) renderView).showSoundButton(!completeLayoutEnabled);
      ((AdRenderView) renderView).setCompleteLayoutBgClickable(completeBgClickable);
      ((AdRenderView) renderView).setTitleHidden(config.fullScreen);
      ((AdRenderView) renderView).setCompleteFullscreen(config.inlineAd);
      ((AdRenderView) renderView).showCompleteAd(config.forceLandscape);
    }
  }

  /**
   * Silently ignores null, invalid or expired ads. The muted parameter drives soundOn and the
   * initial mute, while the muted field from the config goes to the play tracker separately.
   */
  @Override
  public void loadAdVideo(
      AdItem adModel, boolean autoPlay, boolean muted, int viewWidth, int viewHeight) {
    if (adModel == null || !adModel.isValid() || adModel.isExpired()) {
      return;
    }
    this.adModel = adModel;

    this.state = 1;
    this.viewWidth = viewWidth;
    this.viewHeight = viewHeight;
    this.soundOn = !muted;
    this.autoFullscreenOnPlay = autoPlay;

    // A new tracker is created for each load, so replay, pause and over events refer to the
    // current ad.
    helper = new VideoPlayTracker(this, adModel, soundOn, this.muted);

    setPosition(startTime);

    // If the activity is gone, this returns after state 1 and the tracker are set but before the
    // URL fetch, so nothing plays.
    final Context ctx = activityRef != null ? activityRef.get() : null;
    Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
    if (activity == null) {
      Logger.error(TAG, "activity is null when loadView");
      return;
    }

    if (renderView instanceof AdRenderView) {
      // Large-style ads use icon style 1 and others use 0. A non-empty sourceTag replaces the
      // style with an icon URL.
      int style = adModel.isLargeStyleSetting() ? 1 : 0;
      ((AdRenderView) renderView).setCompleteButtonText(adModel.getButtonText());
      if (StringUtils.isEmpty(adConfig.sourceTag)) {
        ((AdRenderView) renderView).setCompleteIconStyle(style);
      } else {
        ((AdRenderView) renderView).setCompleteIconUrl(adConfig.sourceTag);
      }
    }

    updateMuteState(muted);
    setWrapperListener(this);
    title = adModel.getSubtitle();

    renderView.setTitle(title);
    // The content view is hidden so the render view takes its place in rootContainer.
    ViewUtils.setVisibilitySafely(contentView, View.GONE);
    bindToLayout(rootContainer);

    if (this.playbackStats != null) {
      if (adModel.getVideoInfo() != null) {
        // The ad image URL is the first leech URL, and onVideoUrlReady replaces it with the video
        // URL.
        playbackStats.setLeechUrl(adModel.getVideoInfo().mImageUrl);
      }
      playbackStats.onVideoStarted("unsupport");
    }

    coverUrl = adModel.getCoverUrl();
    renderView.loadCover(coverUrl, null);
    if (autoHideDelay > 0) {
      renderView.setShowLoading(true);
    }

    playAdUrl(adModel);
  }

  /**
   * Only ads are supported, so every article load throws.
   */
  @Override
  public void loadVideo(
      Article article, int viewWidth, int viewHeight, boolean play, ItemFilter filter) {
    throw new IllegalArgumentException("don't support article video");
  }

  /**
   * Throws if initialize has not created a render view. The view is detached from its old parent
   * first, because Android rejects adding a child that already has a parent. Fullscreen fills the
   * container and inline uses viewWidth by viewHeight.
   */
  public void bindToLayout(ViewGroup newContainer) {
    Logger.debug(TAG, "Bind to Layout");
    if (renderView == null) {
      throw new IllegalStateException("RenderView can not be null");
    }
    View child = renderView.getView();
    if (child.getParent() != null) {
      ((ViewGroup) child.getParent()).removeView(child);
    }

    if (isFullscreen()) {
      attachRenderView(renderView, newContainer, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
    } else {
      attachRenderView(renderView, newContainer, viewWidth, viewHeight);
    }
  }

  @Override
  public VideoPlayerView getRenderView() {
    return renderView;
  }

  @Override
  public void setProgressListener(
      VideoPlayer.PlaybackProgressListener progessListener) {
    completionListener = progessListener;
  }

  protected VideoPlayerView createRenderView(Context context) {
    return new AdRenderView(context.getApplicationContext());
  }

  /**
   * True only when a player exists and the state is 3 to 7. For example, in state 2 (player
   * created but not prepared) it returns false, so onStart and onStop do nothing.
   */
  protected boolean attachSurface() {
    Player player = getMediaPlayerInstance();
    return player == null || state == -1 || state == 0 || state == 1 || state == 2 ?
        false :
        true;
  }

  /**
   * A release(false) that arrives within 2000 ms of leaving fullscreen is refused. If the exit was
   * at time T, a release at T + 1500 returns false.
   */
  @Override
  public boolean isLoading() {
    return System.currentTimeMillis() - fullscreenExitTime < 2000;
  }

  @Override
  public void reset() {
    fullscreenExitTime = 0;
  }

  /**
   * Handed to the render view in initialize. Each click is handled by view id and then always
   * forwarded to viewListener.
   */
  protected VideoSeekListener clickListener = new DefaultVideoListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.fullscreen_btn) {
        // Entering from inline marks resumeFromFullscreen. Exiting records the current
        // orientation. Any queued msgFullscreen is dropped so a delayed orientation restore cannot
        // undo this switch.
        if (!isFullscreen()) {
          resumeFromFullscreen = true;
        } else {
          fullscreenPending = true;
          fullscreenReturnOrientation = getScreenOrientation();
        }

        handler.removeMessages(msgFullscreen);
        pendingOrientation = -1;
        switchFullscreen(!fullscreen);
      } else if (v.getId() == R.id.pause_video) {
        // Toggles according to whether the player is actually playing, not according to the state
        // field.
        if (isPlaying()) {
          onStop();
        } else {
          onStart();
        }
      } else if (v.getId() == R.id.error_retry) {
        retryPlayback();
      } else if (v.getId() == R.id.sound_enable) {
        Context ctx = activityRef == null ? null : activityRef.get();
        Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
        if (activity != null) {
          // Reports soundOn before toggleSound flips it, so the event carries the previous sound
          // state.
          AdEventReporter.reportMuteChange(activity.getApplicationContext(), adModel, soundOn);
        }
        toggleSound();
      } else if (v.getId() == R.id.video_back) {
        // ignore
      } else if (v.getId() == R.id.video_fullscreen_back) {
        if (isFullscreen()) {
          handler.removeMessages(msgFullscreen);
          pendingOrientation = -1;
          fullscreenPending = true;
          fullscreenReturnOrientation = getScreenOrientation();
          switchFullscreen(false);
        }
      } else if (v.getId() == R.id.root_view) {
        // The controls toggle only when completeLayoutEnabled is set.
        if (renderView != null && completeLayoutEnabled) {
          if (renderView instanceof AdRenderView) {
            ((AdRenderView) renderView).toggleControls();
          }
        }
      } else if (v.getId() == R.id.complete_layout_replay) {
        replay();
      }

      if (viewListener != null) {
        viewListener.onClick(v);
      }
    }

    @Override
    public boolean onTouch(View view) {
      return viewListener != null ? viewListener.onTouch(view) : false;
    }

    @Override
    public void onSeekChanged(SeekBar bar, int progress, boolean fromUser) {
      if (viewListener != null) {
        viewListener.onSeekChanged(bar, progress, fromUser);
      }
    }

    @Override
    public void onSeekStart(SeekBar bar) {
      long duration = getDuration();
      // Treats progress as thousandths of the duration. Progress 250 on a 60000 ms video gives
      // 15000 ms.
      seekPosition = ((long) bar.getProgress() * duration / 1000);
      if (viewListener != null) {
        viewListener.onSeekStart(bar);
      }
    }

    @Override
    public void onSeekStop(final SeekBar bar) {
      long duration = getDuration();
      long position = ((long) bar.getProgress() * duration / 1000);
      seekToPosition(position);
      // Direction is judged against the position where the drag began, and equal positions count
      // as backward.
      boolean forward = position > seekPosition;
      notifyAdEvent(new AppEvents.VideoSeek(), isFullscreen(), forward ? "Forward" : "Backward",
          false);
      if (viewListener != null) {
        viewListener.onSeekStop(bar);
      }
      // Set after the seek so the next buffering start is reported as a seek stall with source 1.
      seeking = true;
    }
  };

  /**
   * Maps display rotation to ActivityInfo orientation constants. Returns -1 when there is no
   * activity or window manager, or when the rotation is not recognized.
   */
  public int getScreenOrientation() {
    int rotation;

    Activity activity = activityRef == null ? null : activityRef.get();
    if (activity == null) {
      return -1;
    }

    WindowManager windowManager = activity.getWindowManager();

    if (windowManager != null) {
      switch (windowManager.getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0:
          rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_90:
          rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180:
          rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        case Surface.ROTATION_270:
          rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        default:
          rotation = -1;
      }
    } else {
      rotation = -1;
    }

    return rotation;
  }

  /**
   * soundOn always becomes the opposite of mute. Unmuting also hides the sound button, while
   * muting leaves the button as it is.
   */
  protected void updateMuteState(boolean mute) {
    setMute(mute != false);
    soundOn = !mute;
    if (renderView instanceof AdRenderView) {
      ((AdRenderView) renderView).setSoundOn(!mute);
      if (!mute) {
        ((AdRenderView) renderView).showSoundButton(false);
      }
    }
  }

  @Override
  public void onVideoSizeChanged(int viewWidth, int viewHeight) {
    View view = this.renderView != null ? this.renderView.getView() : null;
    if (view == null) {
      return;
    }
    ViewUtils.setLayoutSize(view, viewWidth, viewHeight);
    final VideoPlayerView playerView = renderView;
    // Resizes the video surface only when mediaPlayerType is no longer the initial 2, that is, after
    // onPlayerCreated(player, playerType) has stored another value.
    if (playerView != null && mediaPlayerType != 2) {
      playerView.setSize(getVideoWidth(), getVideoHeight());
      playerView.setVideoBackgroundColor(R.color.ssxinmian5);
    }
  }

  /**
   * Compares by identity and returns false once the activity is collected or release has cleared
   * the reference.
   */
  @Override
  public boolean isOwnedBy(Context ctx) {
    Activity activity = activityRef != null ? activityRef.get() : null;
    return activity != null && activity == ctx;
  }

  /**
   * In states 3 to 6, landscape orientations enter fullscreen with that orientation and any other
   * value exits fullscreen, marked as automatic. Going to portrait in video mode 1 with autoplay
   * marks playback as paused for the switch.
   */
  private void restoreOrientation(int orientation) {
    if (state == 3 || state == 6 || state == 4 || state == 5) {
      boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
          || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
      applyFullscreen(landscape, orientation, true);

      if (!landscape && videoMode == 1 && autoFullscreenOnPlay) {
        setPausedForSwitch(true);
      }

    } else {
      Logger.debug(TAG, "NOT IN STATE");
    }
  }

  @Override
  public void onStart() {
    if (!attachSurface()) {
      return;
    }
    Logger.debug(TAG, "Mp4VideoManager play");
    // Resumes from the prepared state 3. Any other playable state goes through startPlayer.
    if (state == 3) {
      resume();
    } else {
      startPlayer();
    }
  }

  /**
   * After completion the state is 7, which passes attachSurface and is not 3, so onStart goes
   * through startPlayer.
   */
  private void replay() {
    if (helper != null) {
      helper.onReplay();
    }
    onStart();
  }

  /**
   * Ignored until the player is attachable. The stats and tracker playing events fire only for
   * states other than 3 and 7, that is, when resuming from 4, 5 or 6.
   */
  @Override
  public void onPlayerStarted(Player player) {
    if (!attachSurface()) {
      return;
    }
    if (state != 3 && state != 7) {
      if (playbackStats != null) {
        playbackStats.onPlaying();
      }
      if (helper != null) {
        helper.onPlaying();
      }
    }
    // State 7 means a restart after completion: the orientation listener and gestures are
    // re-enabled, and playedOnce suppresses the spinner for the next buffering start.
    if (state == 7) {
      if (orientationListener != null) {
        orientationListener.enable();
      }
      renderView.setGestureEnabled(isUsingSystemPlayer() || isFullscreen(), isFullscreen());
      if (!playedOnce) {
        playedOnce = true;
      }
    }
    // True in fullscreen, or when resuming from 4, 5 or 6 unless video mode 1 is autoplaying. For
    // example, inline in mode 0 from state 6 gives true, and from state 3 gives false.
    boolean confined =
        isFullscreen() || (state != 7 && state != 3 && (videoMode != 1 || !autoFullscreenOnPlay));
    if (renderView != null) {
      if (completeLayoutEnabled) {
        renderView.setProgressEnabled(false, confined);
        renderView.setShowBottomBar(true);
      }
      if (state == 7 && !showControls) {
        renderView.setShowTimeBar(true);
      }

      if (!renderView.getScreenOn()) {
        renderView.setAutoRotate(true);
      }
    }

    // Every accepted start ends in state 4.
    state = 4;
  }

  /**
   * The state only changes later, in onPlayerPaused. Nothing happens if the player is not
   * attachable or not playing.
   */
  @Override
  public void onStop() {
    Logger.debug(TAG, "Mp4VideoManager pause");
    if (!attachSurface()) {
      return;
    }
    if (isPlayerPlaying()) {
      pause();
    }
  }

  /**
   * Progress stays enabled with the same mode and autoplay condition as in onPlayerStarted, and
   * the bottom bar is hidden.
   */
  @Override
  public void onPlayerPaused(Player player) {
    state = 6;
    if (playbackStats != null) {
      playbackStats.onPlayPaused();
    }
    if (helper != null) {
      helper.onVideoPause();
    }
    if (renderView != null) {
      if (completeLayoutEnabled) {
        renderView.setProgressEnabled(true, isFullscreen() || videoMode != 1 ||
            !autoFullscreenOnPlay);
      }
      renderView.setShowBottomBar(false);

      if (renderView.getScreenOn()) {
        renderView.setAutoRotate(false);
      }
    }
  }

  /**
   * With an existing player it releases the player, rebinds the view, returns to state 1 and
   * reports a "miss" start. Without a player it reloads the ad with autoplay off and sound on. Any
   * exception leaves state -1.
   */
  public void retryPlayback() {
    try {
      if (getMediaPlayerInstance() != null) {
        release();
        state = 1;
        renderView.setShowProgress(true);
        bindToLayout(rootContainer);
        if (playbackStats != null) {
          playbackStats.onVideoStarted("miss");
        }
      } else {
        renderView.setShowProgress(true);
        if (adModel != null) {
          loadAdVideo(adModel, false, false, viewWidth, viewHeight);
        }
      }

      if (viewListener != null) {
        viewListener.onSeekEnabled(true);
      }

      playbackStarted = false;
    } catch (Exception e) {
      state = -1;
      Logger.error(TAG, e.getMessage());
    }
  }

  /**
   * A non-forced release is refused in fullscreen or within the isLoading window and returns
   * false. Otherwise it reports the session end, detaches views, unsubscribes and resets every
   * piece of playback state.
   */
  @Override
  public boolean release(boolean force) {
    if (!force) {
      if (isFullscreen() || isLoading()) {
        return false;
      }
    }

    // Read while the player still exists, before release() runs.
    final int progressPercent = getProgressPercent();

    Logger.debug(TAG, "Mp4VideoManager release");
    if (null != helper) {
      helper.onVideoBreak();
    }
    release();

    proxyUrl = null;
    videoUrl = null;
    fullscreen = false;
    rootContainer = null;
    bottomContainer = null;
    maxBuffer = 0;

    if (playbackStats != null) {
      // Closes any open stall with reason 1. onError uses 2 and buffering end uses 0.
      playbackStats.onStallEnd(1);
      // A started session reports how far it got. One that never started reports a cancel, unless
      // it ended in completion (7) or an error (-1).
      if (playbackStarted) {
        playbackStats.sendVideoOver(progressPercent);
      } else if (state != 7 && state != -1) {
        playbackStats.sendVideoCancel();
      }
      playbackStats = null;
    }

    // The content view is made visible again, and the render view is dropped, so the next
    // initialize builds a new one.
    if (renderView != null) {
      View child = renderView.getView();
      if (child.getParent() != null) {
        try {
          ((ViewGroup) child.getParent()).removeView(child);
        } catch (Exception e) {
        }
      }
      ViewUtils.setVisibilitySafely(contentView, View.VISIBLE);
      contentView = null;

      renderView.setAutoRotate(false);
      renderView.setShowProgress(false);
      renderView = null;
    }

    if (viewListener != null) {
      viewListener.onSeekEnabled(false);
    }

    if (urlSubscription != null) {
      if (!urlSubscription.isUnsubscribed()) {
        urlSubscription.unsubscribe();
      }
      urlSubscription = null;
    }
    if (listSubscription != null) {
      if (!listSubscription.isUnsubscribed()) {
        listSubscription.unsubscribe();
      }
      listSubscription = null;
    }
    if (orientationListener != null) {
      orientationListener.disable();
      orientationListener = null;
    }

    // After this, getContext returns null and isOwnedBy returns false.
    if (activityRef != null && activityRef.get() != null) {
      activityRef.clear();
    }
    if (articleRef != null && articleRef.get() != null) {
      articleRef.clear();
    }

    handler.removeMessages(msgFullscreen);
    handler.removeMessages(msgResume);

    pendingOrientation = -1;

    // Returns to state 0 (which isPaused reports) and restores mediaPlayerType to its initial 2, so
    // surface sizing stays off until the next buffer update.
    state = 0;
    mediaPlayerType = 2;

    fullscreenListener = null;
    viewListener = null;
    completionListener = null;
    itemFilter = null;
    videoMode = 0;
    playPosition = 0;
    playbackStarted = false;
    bottomContainer = null;
    resumeFromFullscreen = false;
    fullscreenPending = false;
    fullscreenReturnOrientation = -1;
    renderAttached = false;
    renderReady = false;
    statsCollector = null;
    adInfo = null;
    playedOnce = false;
    seeking = false;

    return true;
  }

  public void seekToPosition(long position) {
    seekTo(position);
  }

  @Override
  public boolean isFullscreen() {
    return fullscreen;
  }

  @Override
  public boolean isPlaying() {
    return isPlayerPlaying();
  }

  /**
   * State 0 is the default before any load and the value release sets.
   */
  @Override
  public boolean isPaused() {
    return state == 0;
  }

  /**
   * True only in state 7, which onCompletion sets.
   */
  @Override
  public boolean isBuffering() {
    return state == 7;
  }

  @Override
  public String getVideoUrl() {
    return videoUrl;
  }

  @Override
  public int getPlayState() {
    return videoMode;
  }

  @Override
  public long getCurrentPosition() {
    return getPlayerPosition();
  }

  @Override
  public long getDuration() {
    return getPlayerDuration();
  }

  @Override
  public Context getContext() {
    return activityRef != null ? activityRef.get() : null;
  }

  /**
   * Enters state 3 and calls onStart, which resumes because the state is 3. Without preload it
   * also performs the one-time playback start here and moves to state 5.
   */
  @Override
  public void onPrepared(Player player) {
    Logger.debug(TAG, "onPrepared");
    if (VideoCenter.getInstance().isStopped()) {
      VideoCenter.getInstance().releasePlayer();
    }
    state = 3;
    requestAudioFocus();
    // Video mode 7 sizes the surface even while mediaPlayerType is still 2.
    if (renderView != null && (mediaPlayerType != 2 || videoMode == 7)) {
      renderView.setSize(getVideoWidth(), getVideoHeight());
      renderView.setVideoBackgroundColor(R.color.ssxinmian5);
    }
    if (AppData.getInstance().isReleasePreloadWhenPlay()) {
      Preloader.getInstance().cancelAll();
    }
    onStart();
    if (orientationListener != null) {
      orientationListener.enable();
    }
    // Without preload, prepare itself counts as playback start (state 5). With preload, this waits
    // for the first-frame info event in onInfo.
    if (!usePreload && playbackStats != null && !playbackStarted) {
      playbackStarted = true;
      preparePlayback();
      state = 5;
    }

    if (!usePreload && renderView != null) {
      handler.removeMessages(msgResume);
      if (viewListener != null) {
        viewListener.onSeekEnabled(false);
      }
      renderView.setShowProgress(false);
      if (!showControls) {
        renderView.setShowTimeBar(true);
      }
      renderView.setMirror(false);
      renderView.setShowBottomBar(true);
      if (autoHideDelay > 0) {
        renderView.setShowLoading(true);
        // With autoHideDelay 3 the title fade arrives after 2500 ms.
        handler.sendEmptyMessageDelayed(msgRender, autoHideDelay * 1000 - 500);
      }
      renderView.setIMediaPlayer(player);
      // Inline video modes 0 and 3 start muted in the view.
      if (videoMode == 0 || videoMode == 3) {
        if (!fullscreen) {
          renderView.setMute(true);
        }
      }
    }
  }

  /**
   * Keeps the highest percent seen, so the buffer bar never moves back. release resets it to 0.
   */
  @Override
  public void onBufferingUpdate(Player player, int percent) {
    this.maxBuffer = percent > maxBuffer ? percent : maxBuffer;
  }

  /**
   * Exits fullscreen and stops rotation and gestures. It shows the end card and notifies
   * completionListener only for non-error, non-replay completions, and then moves to state 7.
   */
  @Override
  public void onCompletion(Player player) {
    Logger.debug(TAG, "Mp4VideoManager onCompletion");
    playedOnce = false;
    // Read before state is overwritten with 7. onError calls this method in state -1 for player
    // type 2, and that path skips the end card.
    final boolean error = state == -1;
    if (isFullscreen()) {
      switchFullscreen(false);
    }

    if (helper != null) {
      helper.onVideoOver();
    }

    if (orientationListener != null) {
      orientationListener.disable();
    }

    if (renderView != null) {
      renderView.setAutoRotate(false);
      renderView.setGestureEnabled(false, false);
    }
    if (playbackStats != null) {
      playbackStats.onPlayPaused();
    }

    // A normal end removes this player type's error tally, and completionListener.onPlaybackStart
    // is the callback used to report it.
    if (!error && !replayOnComplete) {
      if (renderView != null) {
        renderView.setAdMode(true);
        renderView.setShowTimeBar(false);
      }
      removeCount(mediaPlayerType);
      if (null != completionListener) {
        completionListener.onPlaybackStart();
      }
    }

    state = 7;

    // State 7 makes onStart go through startPlayer, which restarts from the beginning.
    if (replayOnComplete) {
      onStart();
    }
  }

  /**
   * Handles player errors: it sets state -1, reports the error, and pauses the player. When
   * mediaPlayerType is 2 it also runs the completion path. Returning false leaves the error
   * unconsumed.
   */
  @Override
  public boolean onError(Player player, int what, int extra) {
    state = -1;
    // Position is logged in whole seconds.
    Logger.error(TAG, "mediaPlayerr OnError (" + what + "," + extra + ") at " + playPosition / 1000);
    if (SettingsManager.getInstance().getShowVideoErrorContent()) {
      ToastUtil.show("Video Error: (" + what + "," + extra + ")", 1);
    }
    Exception e = null;

    // Error detail comes only from player type 3 instances that implement ExceptionSource.
    if (mediaPlayerType == 3 && getMediaPlayerInstance() instanceof ExceptionSource) {
      e = ((ExceptionSource) getMediaPlayerInstance()).getError();
    }

    handler.removeMessages(msgResume);

    if (renderView != null) {
      renderView.setShowTopBar(true);
      if (viewListener != null) {
        viewListener.onSeekEnabled(false);
      }
      // The cover is reloaded only if no progress was ever recorded and the network is up.
      if (playPosition <= 0 && adModel != null
          && NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
        renderView.loadCover(adModel.getCoverUrl(), null);
      }
      // The error count grows only while a render view exists.
      incrementCount(mediaPlayerType);
    }

    if (player != null) {
      player.pauseIfPlaying();
    }
    // Clears any recorded fullscreen switch, since the error ends it.
    resumeFromFullscreen = false;
    fullscreenPending = false;
    fullscreenReturnOrientation = -1;

    if (playbackStats != null) {
      playbackStats.onPlayPaused();
      playbackStats.sendVideoError(
          "(" + what + "," + extra + ")", e != null ? e.getMessage() : null, playPosition / 1000, false);
      playbackStats.onStallEnd(2);
    }

    if (mediaPlayerType == 2) {
      onCompletion(player);
    }

    return false;
  }

  @Override
  public void onSeekComplete(Player player) {
    Logger.debug(TAG, "Mp4VideoManager onSeekComplete");
  }

  @Override
  public boolean onInfo(Player player, int what, int extra) {
    Logger.debug(TAG, "Mp4VideoManager onInfo (" + what + "," + extra + ")");
    // 3: first frame rendered, 701: buffering start, 702: buffering end
    if (usePreload && what == 3 && !playbackStarted) {
      playbackStarted = true;
      if (playbackStats != null) {
        preparePlayback();
      }
      state = 5;
      if (renderView != null) {
        if (!showControls) {
          renderView.setShowTimeBar(true);
        }
        renderView.setShowProgress(false);
        if (viewListener != null) {
          viewListener.onSeekEnabled(false);
        }
        handler.removeMessages(msgResume);
        if (completeLayoutEnabled) {
          renderView.setMirror(false);
          renderView.setShowBottomBar(true);
        }
        if (autoHideDelay > 0) {
          renderView.setShowLoading(true);
          handler.sendEmptyMessageDelayed(msgRender, autoHideDelay * 1000 - 500);
        }
        renderView.setIMediaPlayer(player);
        if (videoMode == 0 || videoMode == 3) {
          if (!fullscreen) {
            renderView.setMute(true);
          }
        }
      }
    } else if (what == 701) {
      if (renderView != null) {
        if (!playedOnce) {
          renderView.setShowProgress(true);
        }
        // Progress interaction is enabled only while the player is not playing.
        renderView.setProgressEnabled(!isPlaying(), false);
      }
      if (viewListener != null) {
        viewListener.onSeekEnabled(true);
      }
      // Stall source is 2 when skipBufferStat is set (and it is consumed), 1 after a seek, and 0
      // otherwise. The session id stays -1 if the lookup throws. At 45300 ms the position is
      // reported as 45.
      if (playbackStats != null && !playedOnce) {
        int sessionId = -1;
        try {
          sessionId = getAudioSessionId();
        } catch (Exception e) {
        }

        int source = 2;

        if (skipBufferStat) {
          skipBufferStat = false;
        } else {
          source = seeking ? 1 : 0;
        }
        playbackStats.onStallStart((int) (getPlayerPosition() / 1000), source, sessionId);
      }

      // Both flags are cleared here, so each one affects only a single buffering start.
      if (playedOnce) {
        playedOnce = false;
      }
      if (seeking) {
        seeking = false;
      }
    } else if (what == 702) {
      // Buffering end hides the spinner, disables seeking and closes the stall with reason 0.
      if (renderView != null) {
        renderView.setShowProgress(false);
      }
      if (viewListener != null) {
        viewListener.onSeekEnabled(false);
      }
      if (playbackStats != null) {
        playbackStats.onStallEnd(0);
      }
    }

    return false;
  }

  @Override
  public void onPlayEvent(int event, boolean playing, String url) {

  }

  /**
   * Acts only for the owning activity. It makes the view visible and restarts playback only if
   * onPause paused it for the switch and the player reports ready.
   */
  @Override
  public void onResume(Context context) {
    if (activityRef != null && context == activityRef.get()) {
      if (renderView != null) {
        View view = renderView.getView();
        if (view != null && view.getVisibility() == View.GONE) {
          view.setVisibility(View.VISIBLE);
        }
        boolean available = renderView.isPlayerReady();
        Logger.debug(TAG, "Mp4VideoManager onActivityResume RenderView available " + available);
        if (available && isPausedForSwitch()) {
          onStart();
          setPausedForSwitch(false);
        }
      }
      if (orientationListener != null) {
        orientationListener.enable();
      }
    }
  }

  @Override
  public void onPause(Context activity) {
    if (activityRef != null && activity == activityRef.get()) {
      final int progressPercent = getProgressPercent();
      Logger.debug(TAG, "Mp4VideoManager onActivityPause");
      // A pause while still loading (states 1 or 2) releases everything at once.
      if (state == 1 || state == 2) {
        release(true);
        return;
      }

      if (isPlaying()) {
        // Marked so onResume knows to restart playback.
        setPausedForSwitch(true);
        onStop();
      }
      if (playbackStats != null) {
        // Sent on every pause of the owning activity, even when playback was already paused.
        playbackStats.sendVideoOver(progressPercent);
      }

      if (renderView != null && completeLayoutEnabled && (videoMode != 1 ||
          !autoFullscreenOnPlay)) {
        renderView.setMirror(!AppConfig.hidePauseCover);
        renderView.setShowBottomBar(false);
        renderView.setProgressEnabled(true, true);
      }

      // A pause in fullscreen exits fullscreen and then releases. The release is forced, so the
      // isLoading window set by the exit does not block it.
      if (isFullscreen()) {
        switchFullscreen(false);
        release(true);
      }

      if (orientationListener != null) {
        orientationListener.disable();
      }
    }
  }

  /**
   * 0 and 1 are ActivityInfo's landscape and portrait values, so entering asks for landscape and
   * leaving asks for portrait.
   */
  protected void switchFullscreen(boolean fullscreen) {
    applyFullscreen(fullscreen, !fullscreen ? 1 : 0, false);
  }

  /**
   * Entering is skipped when the current orientation is unknown or already equals the target.
   * Leaving is skipped when not in fullscreen. For example, entering with target 0 from portrait
   * (1) proceeds, but from landscape (0) it returns.
   */
  protected void applyFullscreen(boolean fullscreen, int orientation, boolean autoFullscreen) {
    final Context ctx = activityRef != null ? activityRef.get() : null;
    final Activity activity = ctx instanceof Activity ? (Activity) ctx : null;
    int originalOrientation = activity != null ? getScreenOrientation() : -1;

    if (fullscreen) {
      if (originalOrientation == -1 || originalOrientation == orientation) {
        return;
      }
    } else {
      if (!this.fullscreen) {
        return;
      }
    }

    ViewGroup parent = fullscreen ? bottomContainer : rootContainer;
    // Checked before any field changes, so a missing container leaves the fullscreen state
    // unchanged.
    if (parent == null) {
      return;
    }

    // In video modes 0 and 3 the bottom container is shown only while in fullscreen.
    if (fullscreen && (videoMode == 0 || videoMode == 3)) {
      ViewUtils.setVisibilitySafely(bottomContainer, View.VISIBLE);
    } else if (!fullscreen && (videoMode == 0 || videoMode == 3)) {
      ViewUtils.setVisibilitySafely(bottomContainer, View.GONE);
    }

    this.fullscreen = fullscreen;
    VideoResolutionParser.sAllowed = this.fullscreen;

    if (fullscreenListener != null) {
      fullscreenListener.onFullscreen(fullscreen);
    }

    // An orientation is requested when the video is wider than tall or the switch did not come
    // from the inline fullscreen button. A 720x1280 video entered by the button keeps the current
    // orientation, while any exit that does request asks for portrait.
    final boolean auto = getVideoWidth() > getVideoHeight() || !resumeFromFullscreen;
    if (auto && activity != null) {
      activity.setRequestedOrientation(!fullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
          orientation);
    }

    if (!this.fullscreen) {
      // Starts the 2000 ms isLoading window that blocks a non-forced release.
      fullscreenExitTime = System.currentTimeMillis();
    }

    if (renderView != null) {
      bindToLayout(parent);

      // The resize is posted so it runs after the view is attached to its new parent, and only
      // once a player type other than 2 is known.
      if (mediaPlayerType != 2) {
        renderView.getView().post(new Runnable() {
          @Override
          public void run() {
            if (renderView != null) {
              renderView.setSize(getVideoWidth(), getVideoHeight());
            }
          }
        });
      }
    }

    // Video modes 4 and 5 keep swipe-back from being made transparent on exit.
    boolean force = videoMode == 5 || videoMode == 4;

    if (fullscreen) {
      ArticleUtils.setSwipeBackEnabled(activity, false);
      if (statsCollector != null) {
        statsCollector.putInt("is_auto_fullscreen", autoFullscreen ? 1 : 0);
      }
      if (playbackStats != null) {
        playbackStats.onFullscreenEnter();
      }
    } else {
      ArticleUtils.setSwipeBackTransparent(activity, !force);
      if (playbackStats != null) {
        playbackStats.onFullscreenExit();
      }
    }

    // Fullscreen always unmutes. Leaving fullscreen mutes again only for autoplaying video mode 1.
    if (fullscreen) {
      updateMuteState(false);
      if (renderView != null) {
        renderView.setGestureEnabled(true, false);
      }
    } else {
      if (videoMode == 1 && autoFullscreenOnPlay) {
        updateMuteState(true);
      }
    }

    if (statsCollector != null) {
      statsCollector.putInt("is_fullscreen", fullscreen ? 1 : 0);
    }

    if (renderView != null) {
      renderView.setPlayState(videoMode, this.fullscreen);
      renderView.setGestureEnabled(isUsingSystemPlayer() || isFullscreen(), isFullscreen());
      // The view is muted only inline in video modes 0 and 3.
      renderView.setMute(this.fullscreen || (videoMode != 0 && videoMode != 3) ? false : true);
      renderView.setMirror(!autoFullscreenOnPlay);

      if (this.fullscreen) {
        EventReporter reporter = articleRef != null ? articleRef.get() : null;
        renderView.setVideoOritation(!auto);
        renderView.setup(activityRef != null ? activityRef.get() : null, statsCollector, reporter);
      } else {
        renderView.resetView();
      }
    }
  }

  /**
   * Consumes the back press only in fullscreen, turning it into a fullscreen exit.
   */
  @Override
  public boolean onBackPressed() {
    if (isFullscreen()) {
      handler.removeMessages(msgFullscreen);
      fullscreenPending = true;
      fullscreenReturnOrientation = getScreenOrientation();
      pendingOrientation = -1;
      switchFullscreen(false);
      return true;
    }
    return false;
  }

  /**
   * Passing soundOn as the mute flag flips the sound: if sound is on, it becomes muted.
   */
  protected void toggleSound() {
    updateMuteState(soundOn);
  }

  /**
   * Requests permanent music-stream focus without a focus-change listener. Does nothing without an
   * activity.
   */
  protected void requestAudioFocus() {
    Context ctx = activityRef != null ? activityRef.get() : null;
    if (ctx == null) {
      return;
    }
    AudioManager amManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    amManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
  }

  /**
   * Returns -1 when the duration is 0. At 30000 of 120000 ms it gives 25. The multiply is done in
   * long arithmetic.
   */
  protected int getProgressPercent() {
    return getDuration() != 0 ? (int) ((getPlayerPosition() * 100) / getDuration()) : -1;
  }

  protected static StallChecker defaultAdCallback = new StallChecker() {
  };

  /**
   * Reports the start to stats and the tracker, as autoplay or manual play. A muted start shows
   * the sound button, reapplies the mute, and on a mobile network shows the Wi-Fi hint when
   * showMobileHint is set.
   */
  protected void preparePlayback() {
    if (playbackStats != null) {
      playbackStats.onPlaying();
    }
    if (helper != null) {
      if (autoFullscreenOnPlay) {
        helper.onVideoAutoPlay();
      } else {
        helper.onVideoPlay();
      }
    }

    AdRenderView view = (AdRenderView) renderView;
    if (!soundOn) {
      view.showSoundButton(true);
      updateMuteState(true);
      if (activityRef.get() != null && NetworkUtils.isMobileNetwork(activityRef.get())
          && showMobileHint) {
        view.showWifiPreloadText(true);
      }
    }
  }

  /**
   * Records the millisecond position that onError uses for its report and cover check. Exceptions
   * from listeners are discarded so progress updates keep coming.
   */
  @Override
  public void onProgress(Player player, long progress, long total) {
    try {
      this.playPosition = progress;
      if (renderView != null) {
        renderView.updateProgress(progress, total, maxBuffer);
      }
      if (null != completionListener) {
        completionListener.onProgress(progress, total);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Records the player type as mediaPlayerType and moves to state 2. playbackStats is dereferenced
   * without a null check.
   */
  @Override
  public void onPlayerCreated(Player player, int playerType) {
    playbackStats.setMediaPlayerType(playerType);
    playbackStats.onLoadStart();
    state = 2;
    mediaPlayerType = playerType;
  }

  @Override
  public EventParams getStatHelper() {
    return statsCollector;
  }

  @Override
  public void updateArticleStats(EventReporter eventReporter, Article article) {

  }

  /**
   * Ads have no article, so this returns null.
   */
  @Override
  public Article getArticle() {
    return null;
  }

  @Override
  public void onVideoSizeChanged(Player player, int width, int height, int sarNum, int sarDen) {

  }

  @Override
  public boolean shouldUseHardwareDecoder() {
    return false;
  }

  /**
   * Identifies this player's source as "ad".
   */
  @Override
  public String getSourceKey() {
    return "ad";
  }
}

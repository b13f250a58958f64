/*
 * Drives YouTube playback in a single YouTubePlayerView that is shared statically by all
 * controllers and moved between host containers. initialize records config and binds the activity
 * and layout, and loadVideo reparents the shared view into the bound container. loadVideo starts
 * playback at once when the player is ready; otherwise the nested PlayerListener loads the stored
 * article from onReady. The static listener forwards player callbacks to whichever controller was
 * constructed last, updating its playback state and reporting to a VideoControls stats tracker.
 * Fullscreen callbacks switch orientation and layout. Release is gated by isLoading, a time window
 * that blocks it briefly after fullscreen changes in layout mode 1.
 */
package com.ss.android.application.article.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.detail.module.ToolbarHelper;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Youtube专用的VideoController
 */
public class YoutubeVideoController implements YouTubePlayerFullScreenListener, VideoPlayer {

    public static final String TAG = "ar";

    /**
     * Built in updateArticleStats from the reporter's parameters; cleared on release.
     */
    protected EventParams eventLogger;
    // Shared by every controller; only one YouTube player view exists.
    private static YouTubePlayerView playerView;

    /**
     * Stays -1 until initialize copies config.cellPosition into it. Values 0 and 1 choose how the
     * container is found and how fullscreen is applied; 1, 3, 4 and 5 pick the autoplay label in
     * loadVideo.
     */
    private int layoutMode = -1;
    private WeakReference<Activity> activityRef;

    private ViewGroup container;
    private ViewGroup fullScreenContainer;

    /**
     * Becomes true only in PlayerListener.onReady. Until then initPlayer keeps trying to
     * initialize the view, and loadVideo leaves loading to onReady.
     */
    private static boolean playerReady;

    private String videoId;
    private String videoType;
    /**
     * Set to 1 by loadVideo, 0 by release, and 2 when the player reports the ended state.
     */
    protected int playState = 0;
    private boolean playing;
    /**
     * Both values are in seconds, as reported by the player callbacks; the getters convert them to
     * milliseconds.
     */
    private float duration;
    private float currentSecond;
    private Article article;
    private FullscreenListener callback;
    private VideoControls statusListener;

    public static boolean enabled = true;
    private int videoWidth;
    private int videoHeight;

    /**
     * A single static listener receives every player callback, and it targets only one controller
     * at a time.
     */
    private static PlayerListener listener = new PlayerListener();
    private boolean fullScreenSwitching;
    private boolean releasePending;
    private long lastReleaseTime;
    private boolean fullScreen;
    private boolean firstPlayReportedFlag = false;

    public YoutubeVideoController() {
        // Each new controller takes over the shared listener, so callbacks stop reaching any
        // earlier instance.
        listener.setController(this);
    }

    @Override
    public void initialize(@NonNull FragmentActivity activity, @NonNull VideoConfig config) {
        Logger.debug(TAG, "init: " + layoutMode + " " + config.cellPosition);
        if (!playerReady) {
            initPlayer(getActivity());
        }

        videoId = config.videoUrl;
        // An empty title falls back to the label "video".
        videoType = StringUtils.isEmpty(config.title) ? "video" : config.title;
        if (statusListener == null) {
            // The tracker is created once per controller; later initialize calls keep the existing
            // one even if the video id changes.
            statusListener = VideoStatsTracker.create(activity, videoId, config.coverUrl, videoType);
        }

        fullScreenContainer = config.bottomContainer;
        layoutMode = config.cellPosition;
        callback = config.playListener;

        bindActivity(activity);
        bindLayout(config.rootContainer);

        playing = false;

        if (playerView != null) {
            // The shared view may already carry listeners from other controllers; this one adds
            // itself here, and release removes it.
            playerView.addFullScreenListener(this);
        }
    }

    private void bindActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void bindLayout(ViewGroup layout) {
        // For any other mode, container keeps its previous value, which is null after release.
        switch (layoutMode) {
            case 0:
                container = layout;
                break;
            case 1:
                // The layout's tag holds the id of the container view
                container = (ViewGroup) layout.findViewById((Integer) layout.getTag());
                break;
        }
        Logger.debug(TAG, "bindLayout: " + layout);
    }

    @Override
    public void loadVideo(Article article, int width, int height, boolean autoPlay, ItemFilter filter) {
        Logger.debug(TAG, "loadVideo");
        // Marks this controller as loading before the player is touched.
        playState = 1;
        videoWidth = width;
        videoHeight = height;
        this.article = article;
        if (!playerReady) {
            // With the player not yet ready, playback is deferred: onReady loads this.article once
            // initialization finishes.
            initPlayer(getActivity());
        } else {
            playerView.loadVideo(article.mVideo.id, 0);
            playing = true;
        }

        // The shared view can have only one parent, so it is detached from wherever a previous
        // controller placed it before being added here.
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }

        container.addView(playerView);
        // Applies the requested pixel size after adding, so the view takes the caller's dimensions
        // rather than the MATCH_PARENT params set in initPlayer.
        ViewUtils.setLayoutSize(playerView, videoWidth, videoHeight);

        if (statusListener != null) {
            if (autoPlay) {
                // The autoplay label depends on layout mode; with autoplay set in mode 0 or any
                // unlisted mode, no setAutoPlay call is made.
                if (layoutMode == 1) {
                    statusListener.setAutoPlay(true, "celldisplay");
                } else if (layoutMode == 3) {
                    statusListener.setAutoPlay(true, "autonext");
                } else if (layoutMode == 4) {
                    statusListener.setAutoPlay(true, "natantcelldisplay");
                } else if (layoutMode == 5) {
                    statusListener.setAutoPlay(true, "natantautonexty");
                }
            } else {
                statusListener.setAutoPlay(false, null);
            }

            // The load start and video start events are both reported immediately, without waiting
            // for the player to begin playing.
            statusListener.onLoadStart();
            statusListener.onVideoStarted("unsupport");
        }
    }

    @Override
    public void loadAdVideo(@NonNull AdItem adItem, boolean fullScreen, boolean forceLandscape, int width, int height) {
        // Ad videos are rejected by this controller on every call.
        throw new IllegalArgumentException("don't support ad video");
    }

    public static void initPlayer(Activity context) {
        try {
            if (playerReady) return;

            if (playerView == null) {
                // The view is built from the application context so the one shared instance is not
                // bound to any single activity.
                playerView = new YouTubePlayerView(context.getApplicationContext());
                playerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            }
            // Any exception during setup is swallowed; playerReady stays false, so a later
            // initialize or loadVideo tries again.
            playerView.initialize(listener, true);
        } catch(Exception e) {}
    }

    @Override
    public void onStart() {
        if (playerView == null) return;
        try {
            playerView.playVideo();
            playing = true;
        } catch (Exception ex) {
            if (Logger.isDebugEnabled()) ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        if (playerView == null) return;
        try {
            playerView.pauseVideo();
            playing = false;
        } catch (Exception ex) {
            if (Logger.isDebugEnabled()) ex.printStackTrace();
        }
    }

    @Override
    public boolean release(boolean forceRelease) {
        Logger.debug(TAG, "try to release");

        // Treated as already released when nothing is attached.
        if (playerView == null || container == null) return true;
        if (isLoading()) {
            Logger.debug(TAG, "release failed: " + releasePending + " " + fullScreenSwitching);
            // Clears the pending flag so a retry can succeed once the one-second window since
            // lastReleaseTime has passed and no fullscreen switch is in progress.
            releasePending = false;
            return false;
        }

        // Progress is captured before pausing and before references are cleared, so the video-over
        // report reflects the position reached.
        int progressPercent = getProgressPercent();
        try {
            playerView.pauseVideo();
            playing = false;
            playState = 0;
        } catch (Exception ex) {
            if (Logger.isDebugEnabled()) ex.printStackTrace();
        }

        // Detaching the view and dropping container, fullScreenContainer and eventLogger leaves
        // the shared view free for the next controller; binding a layout again is needed before
        // the next load.
        container.removeView(playerView);
        playerView.removeFullScreenListener(this);
        article = null;
        playing = false;

        if (statusListener != null) {
            statusListener.sendVideoOver(progressPercent);
        }

        container = null;
        fullScreenContainer = null;
        eventLogger = null;

        return true;
    }

    @Override
    public void updateArticleStats(@Nullable EventReporter helper, Article article) {
        Logger.debug(TAG, "setLogCallbackWithArticle");
        if (statusListener == null) return;
        // Without a reporter, any earlier eventLogger is kept, or null is passed, when binding the
        // tracker.
        if (helper != null && helper.getEventParamHelper() != null) {
            eventLogger = new EventParams(helper.getEventParamHelper(), YoutubeVideoController.class);
            EventParamUtils.addArticleParams(eventLogger, article);
            eventLogger.putString("video_site", article.mVideo.site);
            // Scales the duration by 1000 to get milliseconds; a stored duration of 12 becomes
            // 12000.0.
            eventLogger.putDouble("article_video_duration", ((double)article.mVideo.duration * 1000f));
        }
        statusListener.bindPlayer(helper, article, eventLogger);
    }

    @Override
    public boolean isFullscreen () {
        return fullScreen;
    }

    @Override
    public boolean isPlaying () {
        if (playerView == null) return false;
        return playing;
    }

    @Override
    public boolean isPaused() {
        return playState == 0;
    }

    @Override
    public boolean isBuffering() {
        return playState == 2;
    }

    @Override
    public Article getArticle() {
        return article;
    }

    @Override
    public int getPlayState() {
        // Returns layoutMode, not playState.
        return layoutMode;
    }

    @Override
    public long getCurrentPosition() {
        // Converts seconds to milliseconds with truncation; 12.5 seconds becomes 12500.
        return (long) (currentSecond * 1000);
    }

    @Override
    public long getDuration() {
        return (long) (duration * 1000);
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {
        // Progress is read before pausing; the video-over event is sent on every pause, whether or
        // not playback was running.
        int progressPercent = getProgressPercent();
        if (isPlaying()) {
            onStop();
        }
        if (statusListener != null) {
            statusListener.sendVideoOver(progressPercent);
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.debug(TAG, "onBackPressed: " + fullScreen);
        // When fullscreen, the back press is consumed, and the player is asked to leave fullscreen
        // instead.
        if (fullScreen) {
            if (playerView != null) {
                try {
                    playerView.exitFullScreen();
                } catch (Exception e) {
                    if (Logger.isDebugEnabled()) e.printStackTrace();
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void setProgressListener(PlaybackProgressListener progressListener) {

    }

    @Override
    public VideoPlayerView getRenderView() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onYouTubePlayerEnterFullScreen(boolean autoFullScreen) {
        Logger.debug(TAG, "onYouTubePlayerEnterFullScreen");

        if (getActivity() == null) return;

        ArticleUtils.setSwipeBackTransparent(getActivity(), false);
        // Fullscreen always forces landscape, and exit forces portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Mode 0 enlarges the existing container in place; mode 1 moves the player view into the
        // separate bottom container. Other modes change only the orientation.
        switch (layoutMode) {
            case 0:
                applyFullScreenSize(true);
                break;
            case 1:
                notifyFullScreen(true);
                applyFullScreenContainer(true);
                break;
        }

        fullScreen = true;
        setFullScreenSwitching(true);
        // Stamps lastReleaseTime without setting pending, so in mode 1 release is refused during
        // the switch and for one second after it.
        markReleaseAttempt(false);

        if (eventLogger != null) {
            eventLogger.putInt("is_auto_fullscreen", autoFullScreen ? 1 : 0);
        }
        if (statusListener != null) {
            statusListener.onFullscreenEnter();
        }
        if (eventLogger != null) {
            eventLogger.putInt("is_fullscreen", 1);
        }
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        Logger.debug(TAG, "onYouTubePlayerExitFullScreen");

        if (getActivity() == null) return;

        ArticleUtils.setSwipeBackTransparent(getActivity(), true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        switch (layoutMode) {
            case 0:
                applyFullScreenSize(false);
                break;
            case 1:
                notifyFullScreen(false);
                applyFullScreenContainer(false);
                break;
        }

        fullScreen = false;
        setFullScreenSwitching(false);
        // Sets releasePending as well as the timestamp, so in mode 1 the first release after
        // exiting fails and clears the flag; a later release succeeds once a second has passed.
        markReleaseAttempt(true);

        if (statusListener != null) {
            statusListener.onFullscreenExit();
        }
        if (eventLogger != null) {
            eventLogger.putInt("is_fullscreen", 0);
        }
    }

    private void applyFullScreenSize(boolean fullScreen) {
        if (fullScreen) {
            // -1 is MATCH_PARENT, so container and player fill the screen while the toolbar is
            // hidden.
            ViewUtils.setLayoutSize(container, -1, -1);
            ViewUtils.setLayoutSize(playerView, -1, -1);
            ToolbarHelper.showToolbar(getActivity(), false);
        } else {
            // On exit the width stays MATCH_PARENT while the height returns to the height stored
            // by loadVideo.
            ViewUtils.setLayoutSize(container, -1, videoHeight);
            ViewUtils.setLayoutSize(playerView, -1, videoHeight);
            ToolbarHelper.showToolbar(getActivity(), true);
        }
    }

    private void applyFullScreenContainer(boolean fullScreen) {
        // Does nothing unless both containers are bound, which initialize and bindLayout
        // establish.
        if (container == null || fullScreenContainer == null) return;
        if (fullScreen) {
            if (playerView.getParent() != null && playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            fullScreenContainer.addView(playerView, -1, -1);
        } else {
            if (playerView.getParent() != null && playerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            // Restores the player at the width and height recorded by the last loadVideo.
            container.addView(playerView, videoWidth, videoHeight);
        }
    }

    private void notifyFullScreen(boolean fullScreen) {
        if (getActivity() == null) return;
    }

    private void setFullScreenSwitching(boolean fullScreenSwitching) {
        this.fullScreenSwitching = fullScreenSwitching;
    }

    private void markReleaseAttempt(boolean pending) {
        releasePending = pending;
        lastReleaseTime = System.currentTimeMillis();
    }

    // Only the cell-feed mode blocks release while switching fullscreen or within a second of the last attempt
    @Override
    public boolean isLoading() {
        // Example in mode 1: a release 500 ms after a fullscreen exit is refused, and one 1200 ms
        // after succeeds if no switch is in progress and the pending flag was cleared.
        return (fullScreenSwitching || releasePending ||
           System.currentTimeMillis() - lastReleaseTime < 1000) && layoutMode == 1;
    }

    @Override
    public void reset() {
        // Clears the pending flag but restarts the one-second window.
        markReleaseAttempt(false);
    }

    @Override
    public boolean isOwnedBy(Context context) {
        Activity activity = activityRef.get();
        // Ownership is decided by reference identity with the bound activity.
        return activity != null && activity == context;
    }

    protected int getProgressPercent() {
        if (getDuration() != 0) {
            // Example: a current position of 30000 ms in a 120000 ms video gives 25. The result is
            // -1 while the duration is still 0.
            return (int) (getCurrentPosition() * 100L / getDuration());
        }
        return -1;
    }

    @Override
    public void onPlayEvent(int current, boolean isFirstPlay, String label) {

    }

    @Override
    public EventParams getStatHelper() {
        return eventLogger;
    }

    /**
     * Bridges YouTube player callbacks to the current controller, writing its private playback
     * fields directly.
     */
    public static class PlayerListener extends AbstractYouTubeListener {

        private YoutubeVideoController controller;

        public void setController(YoutubeVideoController controller) {
            this.controller = controller;
        }

        @Override
        public void onReady() {
            // Until a controller is attached, every callback is ignored.
            if (controller == null) return;

            playerView.addFullScreenListener(controller);
            if (controller.article != null) {
                // Starts the video deferred by loadVideo, if an article was set while the player
                // was still initializing.
                playerView.loadVideo(controller.article.mVideo.id, 0);
                controller.playing = true;
            }
            // Marked ready only after the pending load, so later loadVideo calls load directly.
            playerReady = true;
        }

        @Override
        public void onStateChange(int state) {
            if (controller == null) return;

            if (playerView == null || controller.statusListener == null) return;
            // The codes follow the YouTube player states: -1 unstarted, 0 ended, 1 playing, 2
            // paused, 3 buffering, 5 cued.
            switch (state) {
                case -1:
                    Logger.debug(TAG, "onStateChange: unstarted");
                    break;
                case 0:
                    Logger.debug(TAG, "onStateChange: ended");
                    controller.statusListener.onPlayPaused();
                    // Ending is reported as a pause to the tracker and sets playState to 2, so
                    // isBuffering returns true afterwards.
                    controller.playState = 2;
                    break;
                case 1:
                    Logger.debug(TAG, "onStateChange: playing");
                    controller.statusListener.onPlaying();
                    // The first-play event fires at most once per controller instance, because the
                    // flag is never reset.
                    if (!controller.firstPlayReportedFlag) {
                        controller.statusListener.onFirstPlay();
                        controller.firstPlayReportedFlag = true;
                    }
                    break;
                case 2:
                    Logger.debug(TAG, "onStateChange: paused");
                    controller.statusListener.onPlayPaused();
                    break;
                case 3:
                    Logger.debug(TAG, "onStateChange: Buffering");
                    controller.statusListener.onPlayPaused();
                    break;
                case 5:
                    Logger.debug(TAG, "onStateChange: video cued");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int errorCode) {
            if (controller == null) return;
            Logger.debug(TAG, "onError");

            if (playerView == null || controller.statusListener == null) return;
            controller.statusListener.onPlayPaused();
            // Each known code maps to a fixed message reported with the current second; other
            // codes only report a pause.
            switch (errorCode) {
                case 0:
                    controller.statusListener.sendVideoError("Invalid Parameter In Request", null, controller.currentSecond, false);
                    break;
                case 1:
                    controller.statusListener.sendVideoError("HTML 5 Player", null, controller.currentSecond, false);
                    break;
                case 2:
                    controller.statusListener.sendVideoError("Video Not Found", null, controller.currentSecond, false);
                    break;
                case 3:
                    controller.statusListener.sendVideoError("Video Not Playable In Embeded Player", null,  controller.currentSecond, false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCurrentSecond(float second) {
            if (controller == null) return;

            // The stored second feeds getCurrentPosition and error reports.
            controller.currentSecond = second;
        }

        @Override
        public void onVideoDuration(float duration) {
            if (controller == null) return;

            Logger.debug(TAG, "onVideoDuration: " + duration);
            // Stored in seconds; once it is non-zero, getProgressPercent can compute a percentage.
            controller.duration = duration;
        }

    }

}

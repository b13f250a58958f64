package com.ss.android.application.article.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.alvabex.buzzvideo.R;
import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.bitrate.BitrateManager;
import com.ss.android.application.article.video.bitrate.VideoSource;
import com.ss.android.application.article.video.leech.LeechUrlResolver;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.player.Player;
import com.ss.android.utils.kit.string.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

import rx.Subscriber;

/**
 * Plays an article's video in the config's root container: the URL comes from LeechUrlResolver,
 * the picture from the render view, the decoding from BaseVideoPlayer's player.
 */
public class ArticleVideoController extends BaseVideoPlayer implements VideoPlayer, PlaybackListener {
    private static final String TAG = "ArticleVideoController";

    /** -1 error, 0 paused, 1 loading, 2 playing, 3 completed. */
    protected int mPlayState = 1;

    protected WeakReference<FragmentActivity> activityRef;
    protected VideoConfig config;
    protected VideoPlayerView renderView;
    protected Article article;
    protected String videoUrl;
    protected boolean fullscreen;
    protected boolean buffering;
    protected PlaybackProgressListener progressListener;
    protected ItemFilter itemFilter;
    private Subscriber<String> urlSubscriber;

    /** Posted by the video proxy with what it found in its cache for a URL. */
    public static class CacheInfoEvent {
        public final String msg;
        public final boolean isHit;
        public final int threadCount;
        public final int cur;
        public final int end;
        public final int fileLength;
        public final String realUrl;

        public CacheInfoEvent(String msg, boolean isHit, int threadCount, int cur, int end, int fileLength, String realUrl) {
            this.msg = msg;
            this.isHit = isHit;
            this.threadCount = threadCount;
            this.cur = cur;
            this.end = end;
            this.fileLength = fileLength;
            this.realUrl = realUrl;
        }
    }

    /** Posted when the chosen resolution changes (manual true: the user chose it). */
    public static class ResolutionChangeEvent {
        public final boolean manual;

        public ResolutionChangeEvent(boolean manual) {
            this.manual = manual;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCacheInfo(CacheInfoEvent event) {
        Logger.debug(TAG, "cache " + (event.isHit ? "hit " : "miss ") + event.realUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeResolution(ResolutionChangeEvent event) {
        // The new source applies from the current position.
        if (article != null && isPlaying()) {
            setPosition(getPlayerPosition());
        }
    }

    protected VideoPlayerView createRenderView(Context context) {
        return new AdRenderView(context.getApplicationContext());
    }

    @Override
    public void initialize(FragmentActivity activity, VideoConfig config) {
        activityRef = new WeakReference<>(activity);
        this.config = config;
        fullscreen = config.fullScreen;
        setWrapperListener(this);
        if (renderView == null) {
            renderView = createRenderView(activity);
            renderView.setSeekListener(clickListener);
        }
        renderView.setPlayState(config.cellPosition, fullscreen);
        renderView.setMute(false);
    }

    /** The render view's taps and seeks (as AdVideoManager's): the player's own controls, then each on to the page's config.controller. */
    protected VideoSeekListener clickListener = new DefaultVideoListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pause_video) {
                if (isPlaying()) {
                    onStop();
                } else {
                    onStart();
                }
            } else if (v.getId() == R.id.error_retry) {
                // a new player for the clip, once the view put back in its place has its surface again
                ViewGroup.LayoutParams size = renderView.getView().getLayoutParams();
                release();
                loadVideo(article, size.width, size.height, true, itemFilter);
            } else if (v.getId() == R.id.complete_layout_replay || v.getId() == R.id.replay_btn) {
                onStart();
            } else if (v.getId() == R.id.root_view && renderView instanceof AdRenderView) {
                ((AdRenderView) renderView).toggleControls();
            }
            if (config.controller != null) {
                config.controller.onClick(v);
            }
        }

        @Override
        public void onSeekChanged(SeekBar bar, int progress, boolean fromUser) {
            if (config.controller != null) {
                config.controller.onSeekChanged(bar, progress, fromUser);
            }
        }

        @Override
        public void onSeekStart(SeekBar bar) {
            if (config.controller != null) {
                config.controller.onSeekStart(bar);
            }
        }

        @Override
        public void onSeekStop(SeekBar bar) {
            // the bar runs from 0 to 1000 over the clip
            seekTo(bar.getProgress() * getDuration() / 1000);
            if (config.controller != null) {
                config.controller.onSeekStop(bar);
            }
        }
    };

    @Override
    public void loadVideo(final Article article, int width, int height, boolean autoPlay, ItemFilter filter) {
        if (article == null || config == null || renderView == null) {
            return;
        }
        cancelUrlRequest();
        this.article = article;
        this.itemFilter = filter;
        // The caller's filter sees the loaded video first and may hand it to another player.
        if (filter != null && filter.accept(article.mVideo)) {
            return;
        }
        mPlayState = 1;
        renderView.bindArticle(article);
        ViewGroup container = config.rootContainer;
        if (container != null) {
            attachRenderView(renderView, container, width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
        }
        renderView.setShowLoading(true);
        showStateViews();
        // config.videoUrl holds the media's type (setMedia's first argument), not an address
        urlSubscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                onLoadError();
            }

            @Override
            public void onNext(String url) {
                if (ArticleVideoController.this.article != article) {
                    return;
                }
                if (StringUtils.isEmpty(url)) {
                    onLoadError();
                } else {
                    play(url);
                }
            }
        };
        LeechUrlResolver.leechUrl(article).subscribe(urlSubscriber);
    }

    private void play(String url) {
        videoUrl = url;
        setUrl(url);
    }

    private void onLoadError() {
        mPlayState = -1;
        if (renderView != null) {
            renderView.setShowLoading(false);
            showStateViews();
        }
    }

    /** The retry view shows only after an error, the replay view only after the end. */
    private void showStateViews() {
        renderView.setShowTopBar(mPlayState == -1);
        View replay = renderView.getView().findViewById(R.id.replay_btn);
        if (replay != null) {
            replay.setVisibility(mPlayState == 3 ? View.VISIBLE : View.GONE);
        }
    }

    private void cancelUrlRequest() {
        if (urlSubscriber != null && !urlSubscriber.isUnsubscribed()) {
            urlSubscriber.unsubscribe();
        }
        urlSubscriber = null;
    }

    @Override
    public void loadAdVideo(AdItem ad, boolean fullScreen, boolean forceLandscape, int width, int height) {
        throw new IllegalArgumentException("article player doesn't play ads");
    }

    @Override
    public void onPlayEvent(int eventId, boolean muteSound, String action) {
        setMute(muteSound);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (renderView != null) {
            renderView.setSize(width, height);
        }
    }

    @Override
    public void onResume(Context context) {
        if (isOwnedBy(context) && mPlayState == 0) {
            onStart();
        }
    }

    @Override
    public void onPause(Context context) {
        if (isOwnedBy(context) && isPlaying()) {
            onStop();
        }
    }

    /** Starts or resumes playback; ignored while loading or after an error. */
    @Override
    public void onStart() {
        if (mPlayState == 0 || mPlayState == 3) {
            startPlayer();
            mPlayState = 2;
            showStateViews();
        }
    }

    @Override
    public void onStop() {
        if (mPlayState == 2) {
            pause();
            mPlayState = 0;
        }
    }

    @Override
    public void reset() {
        setPosition(0);
    }

    @Override
    public boolean release(boolean forceRelease) {
        if (!forceRelease && fullscreen) {
            return false;
        }
        cancelUrlRequest();
        if (article != null && mPlayState != 3 && !StringUtils.isEmpty(article.getVideoKey())) {
            putProgress(article.getVideoKey(), getPlayerPosition());
        }
        release();
        if (progressListener != null) {
            progressListener.onPlaybackEnd();
        }
        if (renderView != null && renderView.getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) renderView.getView().getParent()).removeView(renderView.getView());
        }
        article = null;
        videoUrl = null;
        mPlayState = 1;
        return true;
    }

    @Override
    public void updateArticleStats(EventReporter reporter, Article article) {
    }

    @Override
    public VideoPlayerView getRenderView() {
        return renderView;
    }

    @Override
    public EventParams getStatHelper() {
        return null;
    }

    @Override
    public void setProgressListener(PlaybackProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public boolean isOwnedBy(Context context) {
        return activityRef != null && context != null && activityRef.get() == context;
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public boolean isPlaying() {
        return isPlayerPlaying();
    }

    @Override
    public boolean onBackPressed() {
        if (fullscreen) {
            fullscreen = false;
            if (config != null && config.playListener != null) {
                config.playListener.onFullscreen(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public Article getArticle() {
        return article;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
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
    public int getPlayState() {
        return mPlayState;
    }

    @Override
    public boolean isPaused() {
        return mPlayState == 0;
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public boolean isLoading() {
        return mPlayState == 1;
    }

    // BaseVideoPlayer

    @Override
    public String getSourceKey() {
        return article != null ? article.getVideoKey() : "";
    }

    @Override
    public Context getContext() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        return activity;
    }

    @Override
    public boolean shouldUseHardwareDecoder() {
        return false;
    }

    // PlaybackListener

    @Override
    public void onPlayerStarted(Player player) {
    }

    @Override
    public void onPrepared(Player player) {
        if (article != null) {
            long saved = getProgress(article.getVideoKey());
            if (saved > 0) {
                seekTo(saved);
            }
        }
        if (renderView != null) {
            renderView.setShowLoading(false);
            renderView.setIMediaPlayer(player);
        }
        if (config == null || config.autoPlay) {
            startPlayer();
            mPlayState = 2;
        } else {
            mPlayState = 0;
        }
    }

    @Override
    public void onCompletion(Player player) {
        // the platform player also ends after an error it reported: the error state stays, and only a clip played to its end
        // brings what follows it (the page's post-video ad, through onPlaybackStart)
        if (mPlayState != -1) {
            mPlayState = 3;
        }
        if (renderView != null) {
            showStateViews();
        }
        if (article != null) {
            putProgress(article.getVideoKey(), 0);
        }
        if (progressListener != null && mPlayState == 3) {
            progressListener.onPlaybackStart();
        }
    }

    @Override
    public void onPlayerPaused(Player player) {
    }

    @Override
    public void onBufferingUpdate(Player player, int percent) {
        buffering = percent < 100;
    }

    @Override
    public void onVideoSizeChanged(Player player, int width, int height, int sarNum, int sarDen) {
        onVideoSizeChanged(width, height);
    }

    @Override
    public void onProgress(Player player, long currentPosition, long duration) {
        if (renderView != null) {
            renderView.updateProgress(currentPosition, duration, 0);
        }
        if (progressListener != null) {
            progressListener.onProgress(currentPosition, duration);
        }
    }

    @Override
    public boolean onInfo(Player player, int what, int extra) {
        // 701: the player stalls waiting for data, 702: it plays on; the stall rules may lower the variant chosen next
        if (article != null && (what == 701 || what == 702)) {
            VideoSource source = BitrateManager.getInstance().selectSource(article.mVideo.urlProvider);
            if (what == 701) {
                BitrateManager.getInstance().onStallEvent(article.getVideoKey(), what, 0, extra, source);
            } else {
                BitrateManager.getInstance().onPlaybackResumed(article.getVideoKey(), what, source);
            }
        }
        return false;
    }

    @Override
    public boolean onError(Player player, int what, int extra) {
        Logger.error(TAG, "play error (" + what + "," + extra + ") " + videoUrl);
        onLoadError();
        return false;
    }

    @Override
    public void onSeekComplete(Player player) {
    }

    @Override
    public void onPlayerCreated(Player player, int type) {
    }
}

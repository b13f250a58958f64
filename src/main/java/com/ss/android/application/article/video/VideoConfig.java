/*
 * Holds the settings handed to a video player: host views, media URL, cover and title, listeners,
 * ad and statistics data, and display flags. Values are gathered in the nested VideoConfigBuilder,
 * whose setters each store one value and return the builder so calls can be chained. build()
 * passes the builder to the constructor, which copies it field by field. toBuilder goes the other
 * way and seeds a fresh builder from a config, so a variant can be made without touching the
 * original. Apart from lockOrientation and startTime, the built config's fields stay public and
 * can be changed after construction.
 */
package com.ss.android.application.article.video;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ss.android.ad.core.AdExtra;
import com.ss.android.application.article.ad.postpatch.AdSource;
import com.ss.android.framework.statistic.event.AppLogEvent;

import java.util.List;

/**
 * Configuration data for video player
 */

public class VideoConfig {
    /**
     * Views and containers are held by reference only; the config neither creates nor detaches
     * them.
     */
    public ViewGroup rootContainer;
    public View contentView;
    public ViewGroup bottomContainer;
    public int cellPosition;
    public String videoUrl;
    public String title;
    public String coverUrl;
    public VideoPlayer.FullscreenListener playListener;
    public VideoPlayer.ResumePreloadListener stateListener;
    public VideoPlayer.VideoSeekListener controller;
    public AdSource adInfo;
    public AppLogEvent statisticsHelper;
    /**
     * The constructor assigns every field from the builder, so the initializers in this class
     * never survive; the builder's values are the real defaults. For example, showControls below
     * starts as true here but ends up false if setShowControls was never called, because the
     * builder's field defaults to false.
     */
    public int mediaIndex = -1;
    public boolean autoPlay = false;
    public Fragment hostFragment;
    public boolean showControls = true;
    public boolean showTitle = true;
    public boolean fullScreen = false;
    public boolean pauseOnExit = false;
    public boolean replayEnabled = false;
    public boolean keepScreenOn = false;
    public boolean hideTitleBar;
    public int layoutMode;
    public int scaleMode;
    public boolean progressEnabled = true;
    public boolean finishOnComplete = true;
    public boolean shareEnabled = false;
    public boolean timeoutEnabled = false;
    /**
     * Final, so unlike most fields it is fixed once the constructor runs. It can only be chosen
     * through the builder.
     */
    public final boolean lockOrientation;
    public boolean inlineAd;
    /**
     * Also final; the builder's default of 0 applies when setStartTime is not called.
     */
    public final long startTime;
    public boolean forceLandscape;
    public String sourceTag;
    public List<AdExtra> adItems;
    public boolean preloadEnabled;

    /**
     * Copies each builder field in turn. References such as views, listeners and adItems are
     * shared rather than duplicated, so later setter calls on the same builder do not change this
     * config, but changes made to the shared list do show up here.
     */
    public VideoConfig(VideoConfigBuilder builder) {
        rootContainer = builder.rootContainer;
        contentView = builder.contentView;
        bottomContainer = builder.bottomContainer;
        cellPosition = builder.cellPosition;
        videoUrl = builder.videoUrl;
        title = builder.title;
        coverUrl = builder.coverUrl;
        playListener = builder.playListener;
        stateListener = builder.stateListener;
        controller = builder.controller;
        adInfo = builder.adInfo;
        statisticsHelper = builder.statisticsHelper;
        mediaIndex = builder.mediaIndex;
        autoPlay = builder.autoPlay;
        hostFragment = builder.hostFragment;
        showControls = builder.showControls;
        showTitle = builder.showTitle;
        fullScreen = builder.fullScreen;
        pauseOnExit = builder.pauseOnExit;
        replayEnabled = builder.replayEnabled;
        keepScreenOn = builder.keepScreenOn;
        hideTitleBar = builder.hideTitleBar;
        layoutMode = builder.layoutMode;
        scaleMode = builder.scaleMode;
        progressEnabled = builder.progressEnabled;
        finishOnComplete = builder.finishOnComplete;
        shareEnabled = builder.shareEnabled;
        timeoutEnabled = builder.timeoutEnabled;
        lockOrientation = builder.lockOrientation;
        startTime = builder.startTime;
        preloadEnabled = builder.preloadEnabled;
        sourceTag = builder.sourceTag;
        inlineAd = builder.inlineAd;
        forceLandscape = builder.forceLandscape;
        adItems = builder.adItems;
    }

    /**
     * Seeds a new builder with this config's current values, so any field changed after
     * construction carries over with its new value. Fields that have no setter call in this chain
     * come out with the builder's own defaults in the new builder.
     */
    public VideoConfigBuilder toBuilder() {
        return new VideoConfigBuilder().setRootContainer(rootContainer)
            .setContentView(contentView)
            .setBottomContainer(bottomContainer)
            .setCellPosition(cellPosition)
            .setMedia(videoUrl, coverUrl, title)
            .setPlayListener(playListener)
            .setStateListener(stateListener)
            .setController(controller)
            .setAdInfo(adInfo)
            .setStatisticsHelper(statisticsHelper)
            .setMediaIndex(mediaIndex)
            .setAutoPlay(autoPlay)
            .setHostFragment(hostFragment)
            .setShowControls(showControls)
            .setShowTitle(showTitle)
            .setFullScreen(fullScreen)
            .setPauseOnExit(pauseOnExit)
            .setReplayEnabled(replayEnabled)
            .setProgressEnabled(progressEnabled)
            .setKeepScreenOn(keepScreenOn)
            .setShareEnabled(shareEnabled)
            .setTimeoutEnabled(timeoutEnabled)
            .setLockOrientation(lockOrientation);
    }

    /**
     * Setters overwrite a single value and return this, so one builder can be reused: each build()
     * makes a new VideoConfig from the values held at that moment.
     */
    public static class VideoConfigBuilder {
        /**
         * This field is public, so it can be set directly as well as through setMediaIndex. Its
         * default of -1 is the value that reaches the config when it is left alone.
         */
        public int mediaIndex = -1;
        View contentView;
        ViewGroup rootContainer;
        ViewGroup bottomContainer;
        int cellPosition;
        String videoUrl;
        String title;
        String coverUrl;
        boolean autoPlay = false;
        boolean shareEnabled = false;
        boolean progressEnabled = true;
        boolean finishOnComplete = true;
        boolean timeoutEnabled = false;
        boolean lockOrientation = false;
        boolean inlineAd;
        long startTime = 0L;
        boolean forceLandscape;
        String sourceTag;
        boolean preloadEnabled = false;
        List<AdExtra> adItems;

        /**
         * From here on the fields have no initializer: booleans start false, ints start 0, and
         * references start null until a setter runs.
         */
        boolean showControls;
        boolean showTitle;
        boolean fullScreen;
        boolean pauseOnExit;
        boolean replayEnabled;
        boolean keepScreenOn;
        boolean hideTitleBar;
        int layoutMode;
        int scaleMode;
        VideoPlayer.FullscreenListener playListener;
        VideoPlayer.ResumePreloadListener stateListener;
        VideoPlayer.VideoSeekListener controller;
        AdSource adInfo;
        AppLogEvent statisticsHelper;
        Fragment hostFragment;

        public VideoConfigBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public VideoConfigBuilder setRootContainer(ViewGroup rootContainer) {
            this.rootContainer = rootContainer;
            return this;
        }

        public VideoConfigBuilder setBottomContainer(ViewGroup bottomContainer) {
            this.bottomContainer = bottomContainer;
            return this;
        }

        public VideoConfigBuilder setCellPosition(int cellPosition) {
            this.cellPosition = cellPosition;
            return this;
        }

        public VideoConfigBuilder setMedia(String videoUrl, String coverUrl, String title) {
            this.videoUrl = videoUrl;
            this.coverUrl = coverUrl;
            this.title = title;
            return this;
        }

        public VideoConfigBuilder setPlayListener(VideoPlayer.FullscreenListener playListener) {
            this.playListener = playListener;
            return this;
        }

        public VideoConfigBuilder setController(VideoPlayer.VideoSeekListener controller) {
            this.controller = controller;
            return this;
        }

        public VideoConfigBuilder setAdInfo(AdSource ad) {
            this.adInfo = ad;
            return this;
        }

        public VideoConfigBuilder setStatisticsHelper(AppLogEvent statHelper) {
            this.statisticsHelper = statHelper;
            return this;
        }

        public VideoConfigBuilder setMediaIndex(int index) {
            this.mediaIndex = index;
            return this;
        }

        public VideoConfigBuilder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public VideoConfigBuilder setHostFragment(Fragment hostFragment) {
            this.hostFragment = hostFragment;
            return this;
        }

        public VideoConfigBuilder setShowControls(boolean showControls) {
            this.showControls = showControls;
            return this;
        }

        public VideoConfigBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public VideoConfigBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public VideoConfigBuilder setPauseOnExit(boolean pauseOnExit) {
            this.pauseOnExit = pauseOnExit;
            return this;
        }

        public VideoConfigBuilder setReplayEnabled(boolean replayEnabled) {
            this.replayEnabled = replayEnabled;
            return this;
        }

        public VideoConfigBuilder setKeepScreenOn(boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            return this;
        }

        public VideoConfigBuilder setHideTitleBar(boolean hideTitleBar) {
            this.hideTitleBar = hideTitleBar;
            return this;
        }

        public VideoConfigBuilder setLayoutMode(int layoutMode) {
            this.layoutMode = layoutMode;
            return this;
        }

        public VideoConfigBuilder setScaleMode(int scaleMode) {
            this.scaleMode = scaleMode;
            return this;
        }

        public VideoConfigBuilder setStateListener(VideoPlayer.ResumePreloadListener stateListener) {
            this.stateListener = stateListener;
            return this;
        }

        public VideoConfigBuilder setShareEnabled(boolean shareEnabled) {
            this.shareEnabled = shareEnabled;
            return this;
        }

        public VideoConfigBuilder setTimeoutEnabled(boolean timeoutEnabled) {
            this.timeoutEnabled = timeoutEnabled;
            return this;
        }

        public VideoConfigBuilder setProgressEnabled(boolean progressEnabled) {
            this.progressEnabled = progressEnabled;
            return this;
        }

        public VideoConfigBuilder setLockOrientation(boolean lockOrientation) {
            this.lockOrientation = lockOrientation;
            return this;
        }

        public VideoConfigBuilder setInlineAd(boolean isInlineAd) {
            this.inlineAd = isInlineAd;
            return this;
        }

        public VideoConfigBuilder setForceLandscape(boolean forceLandscape) {
            this.forceLandscape = forceLandscape;
            return this;
        }

        public VideoConfigBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        /**
         * Takes a boxed Boolean that is unboxed on assignment, so passing null throws
         * NullPointerException.
         */
        public VideoConfigBuilder setPreloadEnabled(final Boolean preloadEnabled) {
            this.preloadEnabled = preloadEnabled;
            return this;
        }

        public VideoConfigBuilder setSourceTag(String sourceTag) {
            this.sourceTag = sourceTag;
            return this;
        }

        public VideoConfigBuilder setAdItems(final List<AdExtra> adItems) {
            this.adItems = adItems;
            return this;
        }

        /**
         * Nothing is validated here. Any value left unset, for example a null videoUrl, is passed
         * to the config as is.
         */
        public VideoConfig build() {
            return new VideoConfig(this);
        }
    }
}

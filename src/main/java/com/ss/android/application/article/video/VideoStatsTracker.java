/*
 * Tracks one video's playback through VideoControls callbacks and reports each event to two sinks:
 * the weakly held reporter given to bindPlayer, and the static EventReporter in V3 form.
 * Start-time fields open intervals for play, slice, fullscreen, load, ready and stall. The
 * accumulate helpers close these intervals into millisecond totals, and the send methods turn the
 * totals into events and then reset them. Most events are sent only while the bound reporter is
 * still reachable, so nothing but the fullscreen events goes out before bindPlayer runs.
 * sendVideoOver flushes in a fixed order: the over event, then the slice event, then the one-time
 * stall summary.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.bytedance.common.utility.Logger;
import com.bytedance.framwork.core.monitor.MonitorEventSender;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventParams;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects video playback statistics (load, play, stall, error, fullscreen)
 * and reports them as events.
 */
public class VideoStatsTracker implements VideoControls {
    /**
     * Tag used by every Logger.debug call in this class.
     */
    private static final String TAG = "ai";

    /**
     * Accumulated play time across pause and resume; reset only after the over event in
     * sendVideoOver.
     */
    private long playDuration = 0;     /* unit in millisecond */
    /**
     * Wall-clock start of the open play interval in milliseconds, or zero when no interval is
     * open; onPlaying opens it and accumulatePlayDuration closes it.
     */
    private long playStartTime = 0;

    /**
     * Play time for the current slice, summed the same way as playDuration. sendVideoSwitchEvent
     * flushes and clears it, so it can be reported more often than the over total.
     */
    private long switchDuration = 0;     /* unit in millisecond */
    private long switchStartTime = 0;

    /**
     * Set by onLoadStart; onFirstPlay reports only when both this and videoStartTime are nonzero.
     * onFirstPlay, sendVideoError and sendVideoCancel all reset it to zero.
     */
    private long loadStartTime = 0;
    /**
     * Set by onVideoStarted and used for the ready time, measured from start rather than from
     * load.
     */
    private long videoStartTime = 0;

    /**
     * Written by setAutoPlay; when true, buildCommonParams also adds autoType under the autotype
     * key.
     */
    private boolean autoPlay = false;
    private boolean autoRelease = false;
    private String autoType;
    /**
     * Held weakly so the tracker does not keep the reporter alive; every sender method reads it
     * again and skips its event once the reporter is gone.
     */
    private WeakReference<com.ss.android.application.app.core.EventReporter> eventSenderRef;
    private Article article;
    private EventParams eventParams;

    /**
     * Sent as given in most events, but lowercased in the fullscreen enter and exit events.
     */
    private String videoPlayerType;
    private String videoSite;
    private Context appContext;
    /**
     * Minus one until setMediaPlayerType runs; only 0 and 2 map to a label, and any other value
     * adds no label.
     */
    private int mediaPlayerType = -1;

    /**
     * Nonzero only while a stall is open; onStallEnd reports it and then sets it back to zero.
     */
    private long stallStartTime = 0;
    /**
     * Playback position recorded when the stall opened; it is sent as mStallTime, not as a time.
     */
    private int stallPosition = 0;
    /**
     * Minus one means no reason; 0, 1 and 2 select which stall counter onStallEnd increments.
     */
    private int stallReason = -1;
    /**
     * Minus one means no buffer type, and sendStallResult then leaves mBufferType unset.
     */
    private int bufferType = -1;

    /**
     * Set by setCacheInfo together with remainLength and read when onFirstPlay builds the load
     * event.
     */
    private boolean hitCache = false;
    private double currentSpeed = 0;
    private String leechUrl;
    private String videoType;
    /**
     * Number of URLs on the bound article's video, or zero if the article, its video or the list
     * is missing.
     */
    private int urlCount = 0;
    private int remainLength;
    /**
     * The three stall counters are incremented by onStallEnd according to stallReason and are
     * cleared by sendStallStartIfNeeded.
     */
    private int stallCount = 0;
    private int stallCountBySeek = 0;
    private int stallCountByLastPosition = 0;
    private int loopingCount = 0;
    /**
     * Set once the stall summary is sent and never cleared, so a tracker sends at most one
     * summary.
     */
    private boolean stallReported = false;
    /**
     * Set by setCurrentBitrate and reported only in the over event.
     */
    private int currentBitrate = 0;
    private long mediaSize = 0;

    private boolean fullscreen = false;
    /**
     * Start of the play interval opened while fullscreen, or zero; only onPlaying opens it, and
     * only while the fullscreen flag is set.
     */
    private long fullscreenPlayStart = 0;
    /**
     * Play-only time spent in fullscreen, cleared after onFullscreenExit reports it.
     */
    private long fullscreenDuration;
    /**
     * Wall-clock moment fullscreen was entered; the exit event measures from it, paused time
     * included.
     */
    private long fullscreenStartTime;

    /**
     * Keeps the application context, not the one passed in; sendQueuedEvents uses it for logging.
     */
    protected VideoStatsTracker(Context appContext, String videoPlayerType, String videoSite, String videoType) {
        this.appContext = appContext.getApplicationContext();
        this.videoPlayerType = videoPlayerType;
        this.videoSite = videoSite;
        this.videoType = videoType;
    }

    /**
     * Factory that returns the tracker typed as the VideoControls interface.
     */
    public static VideoControls create(Context appContext, String videoPlayerType, String videoSite, String videoType) {
        return new VideoStatsTracker(appContext, videoPlayerType, videoSite, videoType);
    }

    @Override
    public void bindPlayer(com.ss.android.application.app.core.EventReporter eventSender, Article article, EventParams eventParams) {
        if (eventSender == null) {
            return;
        }
        eventSenderRef = new WeakReference<>(eventSender);
        this.article = article;
        this.eventParams = eventParams;
        // For example, a video with three URLs gives urlCount 3, which goes both into eventParams
        // and into every set of common params.
        if (this.article != null && this.article.mVideo != null && this.article.mVideo.urlList != null) {
            urlCount = this.article.mVideo.urlList.size();
        } else {
            urlCount = 0;
        }
        // This writes into the caller's EventParams object itself, so other users of that object
        // also see the count.
        this.eventParams.putInt("multiple_url_count", urlCount);
    }


    @Override
    public void onFullscreenEnter() {
        EventReporter.reportFakeEvent();
        // The flag must be set before markFullscreenStart and before onPlaying, or fullscreen
        // play time is never collected.
        fullscreen = true;
        StatEventParams.VideoFullscreenEvent fFullscreenEvent = new StatEventParams.VideoFullscreenEvent();
        fFullscreenEvent.combineMapV3(EventParamUtils.fullscreenVideoParams(eventParams, null));
        fFullscreenEvent.mVideoPlayMode = "fullscreen";
        fFullscreenEvent.mVideoPlayerType = videoPlayerType.toLowerCase();
        fFullscreenEvent.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "on" : "off";
        fFullscreenEvent.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
        EventReporter.reportEvent(fFullscreenEvent);
        // The wall-clock start is taken after the enter event is sent, and the exit event measures
        // from it.
        markFullscreenStart();
    }

    @Override
    public void onFullscreenExit() {
        EventReporter.reportFakeEvent();
        // Must come before the flag is cleared, because accumulateFullscreenDuration adds time
        // only while fullscreen is true.
        accumulateFullscreenDuration();
        fullscreen = false;
        StatEventParams.VideoFullscreenExitEvent fFullscreenExitEvent = new StatEventParams.VideoFullscreenExitEvent();
        fFullscreenExitEvent.combineMapV3(EventParamUtils.fullscreenVideoParams(eventParams, null));
        fFullscreenExitEvent.mVideoPlayMode = "normal";
        fFullscreenExitEvent.mVideoPlayerType = videoPlayerType.toLowerCase();
        fFullscreenExitEvent.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "on" : "off";
        fFullscreenExitEvent.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
        // The wall-clock span is sent here and the play-only total is sent below; for example, 10
        // s in fullscreen with 4 s paused gives 10000 and 6000.
        fFullscreenExitEvent.mFullscreenDuration = System.currentTimeMillis() - fullscreenStartTime;
        fFullscreenExitEvent.mDuration = Math.max(0, fullscreenDuration);
        EventReporter.reportEvent(fFullscreenExitEvent);
        // Both are cleared so the next fullscreen session starts from zero.
        fullscreenDuration = 0;
        fullscreenPlayStart = 0;
    }

    /**
     * Called when the video starts; sends the video play event
     */
    @Override
    public void onVideoStarted(final String preleechHitValue) {
        Logger.debug(TAG, "onVideoStarted...");
        // Recorded even when no reporter is bound, so a later onFirstPlay can still use it once
        // load has started.
        videoStartTime = System.currentTimeMillis();

        com.ss.android.application.app.core.EventReporter eventSender = null;
        if (eventSenderRef != null) {
            eventSender = eventSenderRef.get();
        }

        if (eventSender != null) {
            AppEvents.VideoPlay videoPlayEvent = new AppEvents.VideoPlay();
            videoPlayEvent.combineMap(buildCommonParams());

            videoPlayEvent.mAutoPlay = autoPlay;
            videoPlayEvent.mPreLeechHit = preleechHitValue;
            videoPlayEvent.mVideoPlayerType = videoPlayerType;
            videoPlayEvent.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
            videoPlayEvent.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
            // Each event goes to the bound reporter with the article, and also to the static
            // reporter as its V3 form.
            eventSender.reportEvent(videoPlayEvent, article, null);
            EventReporter.reportEvent(videoPlayEvent.buildV3Play(eventParams));
        }
    }

    @Override
    public void onPlaying() {
        // Opens the play and slice intervals together. Calling it again without a pause in between
        // restarts them from now and does not add the time so far.
        playStartTime = System.currentTimeMillis();
        switchStartTime = System.currentTimeMillis();
        if (fullscreen) {
            fullscreenPlayStart = System.currentTimeMillis();
        }
        Logger.debug(TAG, "onPlaying");
    }

    @Override
    public void setLeechUrl(String leechUrl) {
        this.leechUrl = leechUrl;
    }

    @Override
    public void onPlayPaused() {
        // This closes the open intervals without reporting; the totals are sent later by
        // sendVideoOver or onFullscreenExit.
        accumulatePlayDuration();
        accumulateFullscreenDuration();
        accumulateSwitchDuration();
        Logger.debug(TAG, "onPause");
    }

    /**
     * Sends the video error event
     * @param tag Error code
     * @param extraTag Error sub code
     * @param endPosition Play to position
     * @param successiveDegrade Whether to trigger a successive degradation
     */
    @Override
    public void sendVideoError(
            final String tag,
            final String extraTag,
            final float endPosition,
            final boolean successiveDegrade) {
        com.ss.android.application.app.core.EventReporter eventSender = null;
        if (eventSenderRef != null) {
            eventSender = eventSenderRef.get();
        }

        // Clearing both start times stops a later onFirstPlay from reporting a load for a playback
        // that failed.
        videoStartTime = 0;
        loadStartTime = 0;
        if (eventSender != null) {
            AppEvents.VideoError videoError = new AppEvents.VideoError();
            videoError.combineMap(buildCommonParams());

            videoError.mErrorCode = tag;
            videoError.mErrorSubCode = extraTag;
            videoError.mVideoPlayerType = videoPlayerType;
            videoError.mSuccessiveDegrade = successiveDegrade ? 1 : 0;
            // Negative positions are sent as zero.
            videoError.mVideoEndPosition = Math.max(0.0f, endPosition);
            videoError.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
            videoError.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
            eventSender.reportEvent(videoError, article, null);
            EventReporter.reportEvent(videoError.buildV3Error(eventParams));
            // Player type 2 is the one that setMediaPlayerType labels "TTVideo"; only then are the
            // player's queued entries sent.
            if (AppData.getInstance().getUseMediaPlayerType() == 2) {
                JSONArray jTTVideoEngineQueue = PlayerSelector.getInstance().getSupportedFormats();
                if (jTTVideoEngineQueue != null && jTTVideoEngineQueue.length() > 0) {
                    sendQueuedEvents(jTTVideoEngineQueue);
                }
            }
        }
    }

    /**
     * When the video playback stops, sends the video over event with the accumulated play duration
     */
    @Override
    public void sendVideoOver(int position) {
        // Closes any open interval first, so time up to now is counted. For example, 3000 ms
        // before a pause plus 2000 ms since the resume gives 5000, which is sent as 5.0 seconds.
        accumulatePlayDuration();
        // A zero total, for example a play that never reached onPlaying, sends no over event,
        // but the timers are still reset below.
        if (this.playDuration > 0) {
            float duration = (float) this.playDuration / 1000.0f;
            com.ss.android.application.app.core.EventReporter eventSender = null;
            if (eventSenderRef != null) {
                eventSender = eventSenderRef.get();
            }

            if (eventSender != null) {
                AppEvents.VideoOver videoOver = new AppEvents.VideoOver();
                videoOver.combineMap(buildCommonParams());

                videoOver.mAutoPlay = autoPlay;
                videoOver.mVideoPlayDuration = Math.max(0.0f, duration);
                videoOver.mVideoPlayerType = videoPlayerType;
                videoOver.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
                videoOver.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
                videoOver.mLoopingCount = this.loopingCount;
                videoOver.mPosition = position;
                videoOver.mCurrentBitrate = currentBitrate;
                videoOver.mMediaSize = mediaSize;
                eventSender.reportEvent(videoOver, article, null);
                EventReporter.reportEvent(videoOver.buildV3Over(eventParams));
                // This is the same queued-entry flush as in sendVideoError, and it runs only after
                // an over event has been sent.
                if (AppData.getInstance().getUseMediaPlayerType() == 2) {
                    JSONArray jTTVideoEngineQueue = PlayerSelector.getInstance().getSupportedFormats();
                    if (jTTVideoEngineQueue != null && jTTVideoEngineQueue.length() > 0) {
                        sendQueuedEvents(jTTVideoEngineQueue);
                    }
                }
            }
            Logger.debug(TAG, "sendVideoOverEvent, duration = " + duration);
        }
        // The totals are reset even when no event was sent, for example when the reporter was
        // gone, so that time is dropped.
        playDuration = 0;
        playStartTime = 0;
        // The slice is flushed after the over event and before the stall summary.
        sendVideoSwitchEvent(position);

        sendStallStartIfNeeded();
    }

    /**
     * Sends the stall summary event once, if any stall was counted
     */
    private void sendStallStartIfNeeded() {
        if (stallReported) {
            return;
        }
        // Any single nonzero counter is enough to send the summary.
        if (stallCount > 0 || stallCountBySeek > 0 || stallCountByLastPosition > 0) {
            com.ss.android.application.app.core.EventReporter eventSender = null;
            if (eventSenderRef != null) {
                eventSender = eventSenderRef.get();
            }

            if (eventSender != null) {
                AppEvents.VideoStallUnique videoStallUnique = new AppEvents.VideoStallUnique();
                videoStallUnique.combineMap(buildCommonParams());

                videoStallUnique.mVideoPlayerType = videoPlayerType;
                videoStallUnique.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
                videoStallUnique.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
                videoStallUnique.mStallCount = stallCount;
                videoStallUnique.mStallCountBySeek = stallCountBySeek;
                videoStallUnique.mStallCountByLastPosition = stallCountByLastPosition;
                eventSender.reportEvent(videoStallUnique, article, null);
                EventReporter.reportEvent(videoStallUnique.buildV3Stall(eventParams));
                // The flag is set only when the summary was actually sent. The counters below are
                // cleared either way, so counts are lost when no reporter is available.
                stallReported = true;
            }
            stallCount = 0;
            stallCountBySeek = 0;
            stallCountByLastPosition = 0;
        }
    }

    /**
     * Public, so a slice can be flushed on its own while the play total keeps running. For
     * example, 1500 ms of play gives a slice duration of 1.5 s, and the slice timers then reset.
     */
    public void sendVideoSwitchEvent(int position) {
        accumulateSwitchDuration();
        if (this.switchDuration > 0) {
            float duration = (float) this.switchDuration / 1000.0f;
            com.ss.android.application.app.core.EventReporter eventSender = null;
            if (eventSenderRef != null) {
                eventSender = eventSenderRef.get();
            }

            if (eventSender != null) {
                AppEvents.VideoOverSlice videoOverSlice = new AppEvents.VideoOverSlice();
                videoOverSlice.combineMap(buildCommonParams());
                videoOverSlice.mVideoPlayDuration = Math.max(0.0f, duration);
                videoOverSlice.mVideoPlayerType = videoPlayerType;
                videoOverSlice.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
                videoOverSlice.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
                videoOverSlice.mPosition = position;
                videoOverSlice.mMediaSize = mediaSize;
                eventSender.reportEvent(videoOverSlice, article, null);
                EventReporter.reportEvent(videoOverSlice.buildV3OverSlice(eventParams));
            }
            Logger.debug(TAG, "sendVideoSwitchEvent, duration = " + duration);
        }
        // The reset happens even when the duration was zero or the event could not be sent.
        switchDuration = 0;
        switchStartTime = 0;
    }

    /**
     * Loading start to play the video
     */
    @Override
    public void onLoadStart() {
        Logger.debug(TAG, "startLoad...");
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Load the video when the first frame is loaded, at which point the video is ready time
     */
    @Override
    public void onFirstPlay() {
        // Both start times are needed. An earlier onFirstPlay, error or cancel has already cleared
        // them, so only the first frame after a new load and start is reported.
        if (loadStartTime <= 0 || videoStartTime <= 0) {
            return;
        }
        // For example, a load that started 1500 ms ago and a start 2000 ms ago give a load time of
        // 1.5 and a ready time of 2.0.
        double loadTimeValue = (double) (System.currentTimeMillis() - loadStartTime) / 1000;
        loadStartTime = 0;
        double readyTimeValue = (double) (System.currentTimeMillis() - videoStartTime) / 1000;
        videoStartTime = 0;
        Logger.debug(TAG, "finishLoad...Video Load Time:" + loadTimeValue + " Ready Time:" + readyTimeValue);

        com.ss.android.application.app.core.EventReporter eventSender = null;
        if (eventSenderRef != null) {
            eventSender = eventSenderRef.get();
        }

        if (eventSender != null) {
            AppEvents.VideoLoad videoLoad = new AppEvents.VideoLoad();
            videoLoad.combineMap(buildCommonParams());

            videoLoad.mVideoType = videoPlayerType;
            videoLoad.mVideoLoadTime = loadTimeValue;
            videoLoad.mVideoReadyTime = readyTimeValue;
            if (currentSpeed > 0) {
                videoLoad.mCurrentSpeed = currentSpeed;
                currentSpeed = 0;
            }
            videoLoad.mHitCache = hitCache;
            videoLoad.mRemainLength = remainLength;
            // Only the host part of the leech URL is reported.
            if (!TextUtils.isEmpty(leechUrl)) {
                Uri videoUri = Uri.parse(leechUrl);
                videoLoad.mHttpHost = videoUri.getHost();
            } else {
                // This placeholder is reported when no leech URL was set through setLeechUrl.
                videoLoad.mHttpHost = "UNKNOWN";
            }
            videoLoad.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
            videoLoad.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
            eventSender.reportEvent(videoLoad, article, null);
            BaseV3Event baseV3Event = videoLoad.toV3(eventParams);
            EventReporter.reportEvent(baseV3Event);
            // The hit-cache monitor is fed only when the V3 form is a VideoLoadEvent.
            if (baseV3Event instanceof StatEventParams.VideoLoadEvent) {
                reportHitCacheMonitor((StatEventParams.VideoLoadEvent) baseV3Event);
            }
        }
    }

    private void markFullscreenStart() {
        fullscreenStartTime = System.currentTimeMillis();
    }

    /**
     * Copies the load event's cache and timing fields into a JSON object for the monitor. Any
     * throwable, including one from a JSON put, is logged to Crashlytics rather than passed to the
     * caller.
     */
    private void reportHitCacheMonitor(StatEventParams.VideoLoadEvent baseV3Event) {
        try {
            JSONObject category = new JSONObject();
            category.put("hit_cache", baseV3Event.mHitCache);
            category.put("remain_length", baseV3Event.mRemainLength);
            category.put("video_load_time", baseV3Event.mVideoLoadTime);
            category.put("video_ready_time", baseV3Event.mVideoReadyTime);
            category.put("video_cache_size", baseV3Event.mVideoCacheSize);
            category.put("video_player_type", baseV3Event.mVideoPlayerType);
            category.put("video_cache_switch", baseV3Event.mVideoCacheSwitch);
            MonitorEventSender.sendEvent(baseV3Event.getTagName(), category, null);
        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
        }
    }

    /**
     * When the video is cancelled, sends the video cancel event with load and ready times
     */
    @Override
    public void sendVideoCancel() {
        Logger.debug(TAG, "sendVideoCancel...");
        // A start time already cleared gives zero rather than a computed delay.
        double loadTimeValue = loadStartTime > 0 ? (double) (System.currentTimeMillis() - loadStartTime) / 1000 : 0;
        loadStartTime = 0;
        // The ready time is measured from videoStartTime, so it is at least as long as the load
        // time whenever both are open.
        double readyTimeValue = videoStartTime > 0 ? (double) (System.currentTimeMillis() - videoStartTime) / 1000 : 0;
        videoStartTime = 0;

        com.ss.android.application.app.core.EventReporter eventSender = null;
        if (eventSenderRef != null) {
            eventSender = eventSenderRef.get();
        }

        if (eventSender != null) {
            AppEvents.VideoCancel videoCancel = new AppEvents.VideoCancel();
            videoCancel.combineMap(buildCommonParams());

            videoCancel.mVideoPlayType = videoPlayerType;
            videoCancel.mVideoLoadTime = loadTimeValue;
            videoCancel.mVideoReadyTime = readyTimeValue;
            videoCancel.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
            videoCancel.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
            eventSender.reportEvent(videoCancel, article, null);
            EventReporter.reportEvent(videoCancel.toV3(eventParams));
            // Cancel flushes the player's queued entries under the same player-type condition as
            // error and over.
            if (AppData.getInstance().getUseMediaPlayerType() == 2) {
                JSONArray jTTVideoEngineQueue = PlayerSelector.getInstance().getSupportedFormats();
                if (jTTVideoEngineQueue != null && jTTVideoEngineQueue.length() > 0) {
                    sendQueuedEvents(jTTVideoEngineQueue);
                }
            }
        }
    }

    /**
     * Sends each queued event as a "video_playq" event
     */
    private void sendQueuedEvents(JSONArray errorQueuedEvents) {
        // The first failing entry ends the loop; entries before it have already been logged, and
        // the stack trace is printed only when debug logging is on.
        try {
            if (errorQueuedEvents != null && errorQueuedEvents.length() > 0) {
                for (int index = 0; index < errorQueuedEvents.length(); ++index) {
                    JSONObject event = errorQueuedEvents.getJSONObject(index);
                    ForegroundTracker.logEvent(appContext, "video_playq", event);
                }
            }
        } catch (Exception ex) {
            if (Logger.isDebugEnabled()) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void setAutoPlay(boolean autoplay, String videoMediaSource) {
        autoPlay = autoplay;
        autoType = videoMediaSource;
    }

    @Override
    public void onStallStart(int position, int reason, int type) {
        stallStartTime = System.currentTimeMillis();
        stallPosition = position;
        stallReason = reason;
        bufferType = type;
    }

    @Override
    public void onStallEnd(int result) {
        // Only an open stall is reported; a call without a prior onStallStart does nothing.
        if (stallStartTime > 0) {
            double stallDuration = (double) (System.currentTimeMillis() - stallStartTime) / 1000;
            // The stall is reported before the reset below, because sendStallResult reads
            // stallReason to set mBySeek.
            sendStallResult(result, stallDuration, stallPosition, bufferType);
            // Reasons outside 0 to 2 still send a stall event, but they add to no counter.
            if (stallReason == 0) {
                stallCount++;
            } else if (stallReason == 1) {
                stallCountBySeek++;
            } else if (stallReason == 2) {
                stallCountByLastPosition++;
            }
            stallStartTime = 0;
            stallPosition = 0;
            stallReason = -1;
            bufferType = -1;
        }

    }

    @Override
    public void setMediaPlayerType(int playerType) {
        this.mediaPlayerType = playerType;
        if (eventParams != null && this.mediaPlayerType >= 0) {
            String typeValue = null;
            if (this.mediaPlayerType == 0) {
                typeValue = "Android";
            } else if (this.mediaPlayerType == 2) {
                typeValue = "TTVideo";
            }
            if (!StringUtils.isEmpty(typeValue)) {
                eventParams.putString("media_player_type", typeValue);
            }
        }
    }

    @Override
    public void setCacheInfo(boolean cache, int length) {
        this.hitCache = cache;
        this.remainLength = length;
    }

    /**
     * status 0, 1 and 2 map to Ready, Cancel and Fail; any other value leaves mStallResult unset.
     * stallTime receives the stall position.
     */
    private void sendStallResult(int status, double twait, long stallTime, int bufferType) {
        com.ss.android.application.app.core.EventReporter eventSender = null;
        if (eventSenderRef != null) {
            eventSender = eventSenderRef.get();
        }

        if (eventSender != null) {
            AppEvents.VideoStall videoStall = new AppEvents.VideoStall();
            videoStall.combineMap(buildCommonParams());
            videoStall.mVideoPlayerType = videoPlayerType;
            videoStall.mVideoCacheSwitch = AppData.getInstance().isVideoCacheSwitchOn() ? "ON" : "OFF";
            videoStall.mVideoCacheSize = AppData.getInstance().getVideoCacheMaxSize();
            if (status == 1) {
                videoStall.mStallResult = "Cancel";
            } else if (status == 0) {
                videoStall.mStallResult = "Ready";
            } else if (status == 2) {
                videoStall.mStallResult = "Fail";
            }
            if (currentSpeed > 0) {
                videoStall.mCurrentSpeed = currentSpeed;
                currentSpeed = 0;
            }
            // The field is read rather than the parameter, which is valid only while onStallEnd
            // still holds the reason.
            videoStall.mBySeek = (stallReason == 1);
            // This reads the bufferType parameter, which hides the field of the same name.
            if (bufferType >= 0) {
                videoStall.mBufferType = bufferType;
            }
            videoStall.mStallDuration = twait;
            videoStall.mStallTime = stallTime;
            eventSender.reportEvent(videoStall, article, null);
            EventReporter.reportEvent(videoStall.toV3(eventParams));
        }
    }

    @Override
    public void setLoopCount(int loopCount) {
        loopingCount = loopCount;
    }

    /**
     * Does nothing when no interval is open, so a pause followed by sendVideoOver does not count
     * the same time twice.
     */
    private void accumulatePlayDuration() {
        if (playStartTime > 0) {
            long timeOffset = System.currentTimeMillis() - playStartTime;
            playDuration += timeOffset;
            playStartTime = 0;
            Logger.debug(TAG, "addPlayDuration, duration = " + ((float) playDuration / 1000.0f));
        }
    }

    /**
     * Needs both an open fullscreen interval and the fullscreen flag; a pause while not fullscreen
     * adds nothing.
     */
    private void accumulateFullscreenDuration() {
        if (fullscreenPlayStart > 0 && fullscreen) {
            long timeOffset = System.currentTimeMillis() - fullscreenPlayStart;
            fullscreenDuration += timeOffset;
            fullscreenPlayStart = 0;
        }
    }

    /**
     * Works like accumulatePlayDuration but on the slice total that sendVideoSwitchEvent flushes.
     */
    private void accumulateSwitchDuration() {
        if (switchStartTime > 0) {
            long timeOffset = System.currentTimeMillis() - switchStartTime;
            switchDuration += timeOffset;
            switchStartTime = 0;
            Logger.debug(TAG, "addSwitchPlayDuration, duration = " + ((float) switchDuration / 1000.0f));
        }
    }

    /**
     * Sets the current bitrate
     */
    public void setCurrentBitrate(int currentSpeed) {
        this.currentBitrate = currentSpeed;
    }

    private Map<String, Object> buildCommonParams() {
        // A new map is built for each event, so no event's fields leak into another's.
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("autoplay", autoPlay ? 1 : 0);
        map.put("video_type", videoType);
        // An article without mVideo reports zero, because the bind step allows a null video.
        map.put("Article Video Duration", article != null && article.mVideo != null ? article.mVideo.duration : 0.0);
        if (autoPlay) {
            map.put("autotype", autoType);
        }
        if (autoRelease) {
            map.put("Auto Releech", 1);
        }

        // Uses the same labels as setMediaPlayerType, but under the key Media Player Type.
        if (mediaPlayerType >= 0) {
            String typeValue = null;
            if (mediaPlayerType == 0) {
                typeValue = "Android";
            } else if (mediaPlayerType == 2) {
                typeValue = "TTVideo";
            }
            if (!StringUtils.isEmpty(typeValue)) {
                map.put("Media Player Type", typeValue);
            }
        }
        if (!StringUtils.isEmpty(leechUrl)) {
            map.put("Leech Url", leechUrl);
        }
        if (!StringUtils.isEmpty(videoSite)) {
            map.put("Video Site", videoSite);
        }
        map.put("multiple_url_count", urlCount);
        // Needs eventParams set; each caller gets here only after finding a bound reporter, which
        // bindPlayer sets together with eventParams.
        map.put("rd_video_codec", eventParams.getParam(String.class, "rd_video_codec"));
        return map;
    }

    @Override
    public void setMediaSize(long size) {
        this.mediaSize = size;
    }
}

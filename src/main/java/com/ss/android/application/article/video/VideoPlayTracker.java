/*
 * Reports ad video playback to the app's ad log. Each public handler builds a parameter map and
 * sends a named event through the ad item. Start, auto-start, replay and completion also fire HEAD
 * requests to the ad's tracking URLs. Percent, length and played time come from the player and
 * read 0 once onVideoBreak has cleared it. The finished flag suppresses the break event after
 * completion.
 */
package com.ss.android.application.article.video;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.framework.applog.AppLogManager;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.network.task.BackgroundTask;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayTracker {

    private static final String TAG = "ag";
    private VideoPlayer player;
    /**
     * When null, no log events and no tracking requests are sent.
     */
    private AdItem adModel;
    private boolean fromDetail;
    private boolean vocal;
    private boolean finished;

    public VideoPlayTracker(VideoPlayer player, AdItem adModel, boolean vocal, boolean fromDetail) {
        this.player = player;
        this.adModel = adModel;
        this.vocal = vocal;
        this.fromDetail = fromDetail;
    }

    private Map<String, Object> buildBaseParams() {
        Map<String, Object> params = new HashMap<>();
        // 2 when playing from the detail page, 1 elsewhere.
        params.put("eventpos", fromDetail ? 2 : 1);
        return params;
    }

    private void sendEvent(String eventName, Map<String, Object> params) {
        if (adModel == null) {
            return;
        }
        AppLogManager.sendAdEvent(adModel.requestAd(eventName, params));
    }

    public void onPlaying() {
        Logger.debug(TAG, "onPlaying");
        Map<String, Object> params = buildBaseParams();
        params.put("percent", getPercent());
        params.put("video_length", getVideoLength());
        sendEvent("play_continue", params);
    }

    public void onVideoPlay() {
        Logger.debug(TAG, "onVideoPlay");
        Map<String, Object> params = buildBaseParams();
        params.put("vocal", vocal ? 1 : 0);
        sendEvent("play", params);
        sendPlayTrack();
    }

    public void onVideoAutoPlay() {
        Logger.debug(TAG, "onVideoAutoPlay");
        Map<String, Object> params = buildBaseParams();
        params.put("vocal", vocal ? 1 : 0);
        sendEvent("auto_play", params);
        sendPlayTrack();
    }

    public void onVideoOver() {
        finished = true;
        Logger.debug(TAG, "onVideoOver");
        Map<String, Object> params = buildBaseParams();
        // Percent is fixed at 100 and duration is set equal to the video length, whatever the
        // current position.
        params.put("percent", 100);
        params.put("video_length", getVideoLength());
        params.put("duration", getVideoLength());
        sendEvent("play_over", params);
        sendPlayOverTrack();
    }

    private void sendPlayTrack() {
        // Video info and its list are both checked before use, and each URL is requested
        // separately.
        if (adModel != null && adModel.getVideoInfo() != null
                && adModel.getVideoInfo().mPlayTrackUrlList != null) {
            for (String url : adModel.getVideoInfo().mPlayTrackUrlList) {
                sendHttpRequest(url);
            }
        }
    }

    private void sendPlayOverTrack() {
        if (adModel != null && adModel.getVideoInfo() != null
                && adModel.getVideoInfo().mPlayOverTrackUrlList != null) {
            for (String url : adModel.getVideoInfo().mPlayOverTrackUrlList) {
                sendHttpRequest(url);
            }
        }
    }

    private void sendHttpRequest(final String url) {
        // Null or empty URLs are skipped. Each request runs on its own background task, and
        // failures are only logged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    NetApiClient.getInstance().head(url);
                    Logger.debug(TAG, "sendHttpRequest, url-->" + url);
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            }
        }.start();
    }

    public void onVideoPause() {
        Logger.debug(TAG, "onVideoPause");
        Map<String, Object> params = buildBaseParams();
        params.put("percent", getPercent());
        params.put("video_length", getVideoLength());
        params.put("duration", getPlayedTime());
        sendEvent("play_pause", params);
    }

    public void onDragBar() {
        Logger.debug(TAG, "onDragBar");
        Map<String, Object> params = buildBaseParams();
        params.put("percent", getPercent());
        params.put("video_length", getVideoLength());
        sendEvent("drag_bar", params);
    }

    public void onVideoBreak() {
        // The break event is sent only if onVideoOver has not run. The player is cleared either
        // way, so later handlers report 0 values.
        if (!finished) {
            Logger.debug(TAG, "onVideoBreak");
            Map<String, Object> params = buildBaseParams();
            params.put("percent", getPercent());
            params.put("video_length", getVideoLength());
            params.put("duration", getPlayedTime());
            sendEvent("play_break", params);
        }
        this.player = null;
    }

    public void onReplay() {
        Logger.debug(TAG, "onReplay");
        Map<String, Object> params = buildBaseParams();
        // Replays always report vocal as 1, ignoring the constructor flag.
        params.put("vocal", 1);
        sendEvent("replay", params);
        sendPlayTrack();
    }

    private long getPlayedTime() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    private long getVideoLength() {
        return player == null ? 0 : player.getDuration();
    }

    private long getPercent() {
        final long videoLength = getVideoLength();
        if (videoLength <= 0) {
            return 0;
        } else {
            // Integer math: 15000 ms of 60000 ms gives 25. Multiplying first keeps the percent
            // exact before truncation. A length of 0 or less gives 0.
            return 100 * getPlayedTime() / videoLength;
        }
    }
}

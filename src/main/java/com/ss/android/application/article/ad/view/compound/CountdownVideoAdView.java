/*
 * Plays a TT in-house video ad in the pin view of the inner ad view and turns playback progress
 * into a whole-second countdown. The countdown goes to the inner view when it is a
 * CountdownReceiver and to the AdDisplayer in milliseconds. bindCompoundAd starts playback, and
 * bindImageAd destroys this view and removes it from its parent. resumeVideo and pauseVideo should
 * follow the host page's lifecycle.
 */
package com.ss.android.application.article.ad.view.compound;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.core.Ad;
import com.ss.android.application.article.ad.postpatch.AdDisplayer;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.EmbeddedAdItem;
import com.ss.android.application.article.ad.model2.InhouseAd;
import com.ss.android.application.article.ad.view.layout.detail.video.CountdownReceiver;
import com.ss.android.application.article.video.VideoPlayer;

public class CountdownVideoAdView extends CommonAdView {
    private AdDisplayer countdownListener;
    /**
     * Holds 0 until the first progress callback; after that it only decreases, so each second is
     * shown at most once.
     */
    public long countdownSeconds;

    public CountdownVideoAdView(Context mContext, AdDisplayer countdownListener) {
        super(mContext);
        this.countdownListener = countdownListener;
    }

    @Override
    protected String getEventTag() {
        // Embedded items supply their own tag for reported events; other ads use the tag from the
        // parent class.
        if (adData instanceof EmbeddedAdItem) {
            return ((EmbeddedAdItem) adData).getEmbeddedTag();
        }
        return super.getEventTag();
    }

    /**
     * Resumes and pauses the ad's video with the host page.
     */
    public void resumeVideo() {
        if (videoController != null) {
            videoController.onResume(context);
        }
    }

    public void pauseVideo() {
        if (videoController != null) {
            videoController.onPause(context);
        }
    }

    public void bindCompoundAd() {
        // Playback starts only for a TT-provider ad with an inner view that has a pin view and an
        // InhouseAd delegate; in every other case this does nothing.
        if (adData == null || adView == null || !AdItem.isTtProvider(adData) || adView.getPinView() == null) {
            return;
        }
        Ad ad = adData.getDelegate();
        if (!(ad instanceof InhouseAd)) {
            return;
        }
        Logger.debug(TAG, "tryPlayTTVideo");
        final InhouseAd inhouseAd = (InhouseAd) ad;
        this.playVideoAd(adView.getPinView(), adData, true, false, false,
                new VideoPlayer.PlaybackProgressListener() {
                    @Override
                    public void onProgress(long currentPos, long totalDura) {
                        onVideoProgressChanged(currentPos, totalDura);
                    }

                    @Override
                    public void onPlaybackStart() {
                        reportAdEnd();
                        bindImageAd();
                    }

                    @Override
                    public void onPlaybackEnd() {
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleVideoClick(inhouseAd);
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleVideoClick(inhouseAd);
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleVideoClick(inhouseAd);
                    }
                }
        );
    }

    private void onVideoProgressChanged(long currentPos, long totalDura) {
        // The first callback seeds the countdown with the full duration, for example 15 for a
        // 15000 ms video.
        if (countdownSeconds == 0) {
            countdownSeconds = totalDura / 1000;
        }
        // At position 2300 of 15000 ms this gives 12, which is below 15, so 12 is stored and
        // shown. Values of zero or below are stored but not shown.
        long seconds = (totalDura - currentPos) / 1000;
        if (seconds < countdownSeconds) {
            Logger.debug(TAG, "handleVideoProgressChanged, seconds-->" + seconds);
            countdownSeconds = seconds;
            if (seconds > 0) {
                showCountdown(seconds);
            }
        }
    }

    public void bindImageAd() {
        // destroy runs before the view is removed. A parent that is null or not a ViewGroup leaves
        // the view attached.
        destroy();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(CountdownVideoAdView.this);
        }
    }

    public void showCountdown(long seconds) {
        Logger.debug(TAG, "showCountdownTimer, seconds-->" + seconds);
        if (adView instanceof CountdownReceiver) {
            ((CountdownReceiver) adView).updateCountdown(seconds);
        }
        if (countdownListener != null) {
            // Converts back to milliseconds, so 12 seconds is reported as 12000.
            countdownListener.onDisplayTimeChange(seconds * 1000);
        }
    }

    public void setCountdownEnabled(boolean enabled) {
        // Has no effect unless the inner ad view is a CountdownReceiver.
        if (adView instanceof CountdownReceiver) {
            ((CountdownReceiver) adView).setCountdownEnabled(enabled);
        }
    }
}

package com.ss.android.application.article.ad.view.layout.detail.video;

/**
 * An ad view that shows the seconds left of a post-video ad's countdown.
 */
public interface CountdownReceiver {
    /**
     * Called with the seconds still left of the countdown.
     */
    void updateCountdown(long seconds);

    void setCountdownEnabled(boolean enabled);
}

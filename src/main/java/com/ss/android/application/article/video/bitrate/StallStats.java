/*
 * Per-key stall record: start and end timestamps feed a stall count and duration.
 */
package com.ss.android.application.article.video.bitrate;

public interface StallStats {
    long getStallDuration();

    void onStallEnd(long time);

    int getStallCount();

    void onStallStart(long time);
}

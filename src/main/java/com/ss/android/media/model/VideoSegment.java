package com.ss.android.media.model;

import java.util.List;

/**
 * One recorded piece of a video: its duration in milliseconds and the file it was written to.
 */
public class VideoSegment {
    private int duration;
    private String path;

    public VideoSegment(int duration, String path) {
        this.duration = duration;
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /**
     * Sum in milliseconds. A null or empty list gives 0.
     */
    public static int getTotalDuration(List<VideoSegment> segments) {
        int total = 0;
        if (segments != null) {
            for (VideoSegment segment : segments) {
                total += segment.getDuration();
            }
        }
        return total;
    }
}

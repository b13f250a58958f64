package com.ss.android.application.article.video;

/**
 * Events of the video proxy's cache.
 */
public class VideoCacheEvent {
    /** What the proxy found in its cache for a URL, with its read counters and details. */
    public static class Result {
        public final String url;
        public final boolean hit;
        /**
         * The four counters are kept as given; this class sets no meaning or range for them.
         */
        public final int first;
        public final int second;
        public final int third;
        public final int fourth;
        public final String detail;

        public Result(String url, boolean hit, int first, int second, int third, int fourth, String detail) {
            this.url = url;
            this.hit = hit;
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
            this.detail = detail;
        }
    }
}

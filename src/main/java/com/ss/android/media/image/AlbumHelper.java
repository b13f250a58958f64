package com.ss.android.media.image;

/**
 * Gallery helpers for picked videos.
 */
public class AlbumHelper {

    /** Rounds a duration in milliseconds to the nearest whole second, as the chooser shows it. */
    public static int adjustDuration(int duration) {
        // Adding 500 before the integer division rounds half up: 1499 gives 1000 and 1500 gives
        // 2000.
        return (duration + 500) / 1000 * 1000;
    }

    /** One video of the device's gallery. */
    public static class VideoInfo {
        private int id;
        private String videoPath;
        /**
         * Milliseconds, as read from the media store by MediaChooserFragment.
         */
        private long duration;
        private int imageWidth;
        private int imageHeight;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
        }
    }
}

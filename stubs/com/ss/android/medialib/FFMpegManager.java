// Stand-in for the native FFmpeg renderer: reads stream info and frames through the platform's MediaMetadataRetriever.
package com.ss.android.medialib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

public class FFMpegManager {
    private static final int DEFAULT_THUMB_WIDTH = 160;
    private static final FFMpegManager INSTANCE = new FFMpegManager();

    private MediaMetadataRetriever retriever;
    private int videoWidth;
    private int videoHeight;
    private int thumbWidth;
    private int thumbHeight;
    private volatile boolean stopped;
    private FFMpegInterface caller;

    public static FFMpegManager getInstance() {
        return INSTANCE;
    }

    public void setmFFMpagCaller(FFMpegInterface caller) {
        this.caller = caller;
    }

    /** Opens the video: {0 for success, duration ms, width, height, thumbnail width, thumbnail height}. */
    public int[] initVideoToGraph(String path) {
        return initVideoToGraph(path, 0, 0);
    }

    public synchronized int[] initVideoToGraph(String path, int thumbW, int thumbH) {
        uninitVideoToGraph();
        stopped = false;
        try {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            r.setDataSource(path);
            int duration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (videoWidth <= 0 || videoHeight <= 0) {
                r.release();
                return new int[]{-1, 0, 0, 0, 0, 0};
            }
            if (thumbW > 0 && thumbH > 0) {
                thumbWidth = thumbW;
                thumbHeight = thumbH;
            } else {
                thumbWidth = Math.min(DEFAULT_THUMB_WIDTH, videoWidth);
                thumbHeight = Math.max(1, videoHeight * thumbWidth / videoWidth);
            }
            retriever = r;
            return new int[]{0, duration, videoWidth, videoHeight, thumbWidth, thumbHeight};
        } catch (Exception e) {
            return new int[]{-1, 0, 0, 0, 0, 0};
        }
    }

    public synchronized void uninitVideoToGraph() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }

    /** ARGB pixels of the frame at timeMs, at thumbnail size. */
    public int[] getFrameThumbnail(int timeMs) {
        return getFrameThumbnail(timeMs, 1);
    }

    /** ARGB pixels of the frame at timeMs: mode 1 at thumbnail size, else at the video's size. */
    public synchronized int[] getFrameThumbnail(int timeMs, int mode) {
        if (retriever == null || stopped) {
            return null;
        }
        Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null) {
            return null;
        }
        int w = mode == 1 ? thumbWidth : videoWidth;
        int h = mode == 1 ? thumbHeight : videoHeight;
        Bitmap scaled = Bitmap.createScaledBitmap(frame, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    public void stopGetFrameThumbnail() {
        stopped = true;
    }

    /** The renderer's resampler is not here: succeeds when the source exists and the output folder can be made. */
    public int resampleAudioToWav(String inputPath, String outputDir, long startTime, int sampleRate) {
        if (inputPath == null || !new File(inputPath).isFile() || outputDir == null) {
            return -1;
        }
        File dir = new File(outputDir);
        return (dir.isDirectory() || dir.mkdirs()) ? 0 : -1;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

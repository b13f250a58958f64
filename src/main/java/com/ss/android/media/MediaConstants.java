package com.ss.android.media;

import android.os.Environment;

import java.io.File;

/**
 * Folders and audio format of the video maker: made videos go to VIDEO_DIR, cut and resampled
 * working files to CACHE_DIR (both end with a separator, so a file name is appended directly).
 */
public class MediaConstants {

    /**
     * Read once, when the class loads.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath();

    /**
     * A root of /sdcard gives "/sdcard/ssvideo/".
     */
    public static final String VIDEO_DIR = ROOT + File.separator + "ssvideo" + File.separator;

    /**
     * A root of /sdcard gives "/sdcard/.ssvideo/".
     */
    public static final String CACHE_DIR = ROOT + File.separator + ".ssvideo" + File.separator;

    /** Sample rate of the wav that music is resampled to for playback and synthesis. */
    private static final int SAMPLE_RATE = 44100;

    public static int getSampleRate() {
        return SAMPLE_RATE;
    }
}

package com.ss.android.media.output;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of the files the video maker writes: one new name per made video, from the time it is made.
 */
public class OutputFileNames {

    public static String newVideoFileName() {
        // Milliseconds in the name keep two videos made in the same second apart. Locale.US keeps
        // the digits ASCII on any device locale.
        return "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
    }
}

/*
 * Derives a numeric resolution from the text of a VideoSource's URL, returning -1 on every
 * failure.
 */
package com.ss.android.application.article.video;

import com.ss.android.application.article.video.bitrate.VideoSource;
import com.ss.android.utils.kit.string.StringUtils;

public class VideoResolutionParser {
    public static final String TAG = "ao";
    public static boolean sAllowed;

    // Reads the number in front of the first 'p' (or 'P'), e.g. "720p" -> 720; -1 if none.
    public static int parseResolution(VideoSource source) {
        if (source == null || StringUtils.isEmpty(source.getUrl())) {
            return -1;
        }

        final String url = source.getUrl();
        int index = url.indexOf('p');
        if (index < 0) {
            index = url.indexOf('P');
        }

        try {
            // If no 'p' is found, index stays -1 and substring throws, which the catch turns into
            // -1. A prefix that is not all digits also fails: "hd720p" gives -1.
            return Integer.valueOf(source.getUrl().substring(0, index));
        } catch (Exception e) {
            return -1;
        }
    }
}

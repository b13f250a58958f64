/*
 * Describes one playable variant by bitrate, URL, resolution and codec.
 */
package com.ss.android.application.article.video.bitrate;

public interface VideoSource {
    int getBitrate();

    String getUrl();

    String getResolution();

    String getCodec();
}

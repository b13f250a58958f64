/*
 * Exposes the candidate sources among which BitrateManager selects a variant.
 */
package com.ss.android.application.article.video.bitrate;

import java.util.List;

public interface VideoSourceList {
    List<? extends VideoSource> getSources();
}

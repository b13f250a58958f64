/*
 * Declares an interface with no methods, so implementing it adds no behavior.
 */
package com.ss.android.application.article.video.bitrate;

public interface StallChecker {
}

/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.ss.android.application.article.video.model;

public class PlaybackState {
}

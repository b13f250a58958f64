/*
 * Callbacks for a scroll's start, its step and fling deltas, and its end.
 */
package com.ss.android.application.app.nativeprofile;

public interface ProfileScrollListener {
    void onScrollStart();
    void onScrollDelta(float delta);
    void onScrollEnd();
    void onFlingDelta(float delta);
}

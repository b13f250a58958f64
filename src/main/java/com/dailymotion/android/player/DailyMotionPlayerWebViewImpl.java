/*
 * A player view subclass whose overrides all do nothing. The three constructors pass their
 * arguments straight to IDailyMotionPlayer. Playback, seek, quality, mute, lifecycle and
 * full-screen calls return at once, and getPosition and getDuration return 0. No listener passed
 * in is stored, so no events are reported from here.
 */
package com.dailymotion.android.player;

import android.content.Context;
import android.util.AttributeSet;

import com.dailymotion.android.view.DailyMotionPlayerListener;
import com.dailymotion.android.view.FullScreenListener;
import com.dailymotion.android.view.IDailyMotionPlayer;

public class DailyMotionPlayerWebViewImpl extends IDailyMotionPlayer{
    public DailyMotionPlayerWebViewImpl(Context context) {
        super(context);
    }

    public DailyMotionPlayerWebViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyMotionPlayerWebViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadVideo(String url, int time) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void release() {

    }

    @Override
    public void setQuality(String val) {

    }

    @Override
    public void seek(double position) {

    }

    @Override
    public void mute() {

    }

    @Override
    public void unmute() {

    }

    @Override
    public void togglePlay() {

    }

    @Override
    public void play() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void ifInterceptEvent(boolean ifTrue) {

    }

    @Override
    public long getPosition() {
        // Reports 0 whatever has been asked of the player.
        return 0;
    }

    @Override
    public long getDuration() {
        // Also fixed at 0, so a caller dividing position by duration must handle a zero duration.
        return 0;
    }

    @Override
    public void addFullScreenListener(FullScreenListener listener) {

    }

    @Override
    public void removeFullScreenListener() {

    }

    @Override
    public void removeDailyMotionEventListener() {

    }

    @Override
    public void setPlayerListenner(DailyMotionPlayerListener vdoEventListener) {

    }

    @Override
    public void enterFullScreen() {

    }

    @Override
    public void exitFullScreen() {

    }

}

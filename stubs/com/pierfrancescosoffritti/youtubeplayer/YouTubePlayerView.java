// Stand-in for the YouTube web player view library (this old API is not served on Maven Central): a plain view; the YouTube web player can't be had here, so it never becomes ready and plays nothing.
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    /** Keeps the listener; no web player loads, so onReady is never called. */
    public void initialize(AbstractYouTubeListener listener, boolean handleNetworkEvents) {
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        if (!fullScreenListeners.contains(listener)) {
            fullScreenListeners.add(listener);
        }
    }

    public void removeFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.remove(listener);
    }

    public void loadVideo(String videoId, float startSeconds) {
    }

    public void playVideo() {
    }

    public void pauseVideo() {
    }

    public void exitFullScreen() {
        for (YouTubePlayerFullScreenListener l : new ArrayList<>(fullScreenListeners)) {
            l.onYouTubePlayerExitFullScreen();
        }
    }
}

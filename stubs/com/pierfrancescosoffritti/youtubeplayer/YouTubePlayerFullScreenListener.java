// Stand-in for the YouTube web player view library (this old API is not served on Maven Central): told when the player enters or leaves full screen.
package com.pierfrancescosoffritti.youtubeplayer;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen(boolean autoFullScreen);

    void onYouTubePlayerExitFullScreen();
}

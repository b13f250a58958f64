// Stand-in for the YouTube web player view library (this old API is not served on Maven Central): the player's callbacks, each doing nothing unless overridden.
package com.pierfrancescosoffritti.youtubeplayer;

public abstract class AbstractYouTubeListener {
    public void onReady() {
    }

    public void onStateChange(int state) {
    }

    public void onError(int errorCode) {
    }

    public void onCurrentSecond(float second) {
    }

    public void onVideoDuration(float duration) {
    }
}

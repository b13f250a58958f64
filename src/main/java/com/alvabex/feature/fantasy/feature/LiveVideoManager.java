package com.alvabex.feature.fantasy.feature;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.alvabex.feature.fantasy.widget.RatioTextureView;
import com.alvabex.feature.fantasy.widget.RoundRelativeLayout;

/**
 * The live room's video window: the stream's view and the logo over it. A question hides the
 * window and the result brings it back.
 */
public class LiveVideoManager {
    private final RoundRelativeLayout layout;
    private final RatioTextureView videoView;
    private final LottieAnimationView logoView;

    /**
     * context is not kept. Any view may be null, and each method then skips it.
     */
    public LiveVideoManager(Context context, RoundRelativeLayout layout, RatioTextureView videoView,
                            LottieAnimationView logoView) {
        this.layout = layout;
        this.videoView = videoView;
        this.logoView = logoView;
    }

    public void show() {
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            // Alpha goes back to 1 because fadeOut leaves the window at 0 when there is no logo.
            layout.setAlpha(1f);
        }
    }

    public void hide() {
        if (layout != null) {
            // INVISIBLE keeps the window's space in the layout, unlike GONE.
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /** A question covers the window: the logo stops. */
    public void pause() {
        if (logoView != null) {
            logoView.pauseAnimation();
        }
    }

    /** The stream shows pictures: the video view comes up. */
    public void onVideoReady() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
        show();
    }

    /** Fades the logo out over the stream; listener hears the end. */
    public void fadeOut(long duration, Animator.AnimatorListener listener) {
        // Without a logo the whole window fades instead. With neither view nothing runs and the
        // listener is never called.
        View target = logoView != null ? logoView : layout;
        if (target == null) {
            return;
        }
        target.animate().alpha(0f).setDuration(duration).setListener(listener).start();
    }
}

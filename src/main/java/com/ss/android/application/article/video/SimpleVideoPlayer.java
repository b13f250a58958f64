/*
 * Video controller that renders through a SimpleRenderView on the application context and restarts
 * playback after each completion unless the play state was -1.
 */
package com.ss.android.application.article.video;

import android.content.Context;

import com.ss.android.player.Player;

public class SimpleVideoPlayer extends ArticleVideoController {
    @Override
    protected VideoPlayerView createRenderView(Context context) {
        return new SimpleRenderView(context.getApplicationContext());
    }

    @Override
    public void onCompletion(Player player) {
        // Read before super so the decision uses the state at completion, not the state super
        // leaves. When it is not -1, onStart replays the video, which forms a loop.
        boolean idle = mPlayState == -1;
        super.onCompletion(player);
        if (!idle) {
            onStart();
        }
    }
}

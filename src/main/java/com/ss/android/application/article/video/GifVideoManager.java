package com.ss.android.application.article.video;

import com.ss.android.player.Player;

/**
 * Plays GIF videos: as ArticleVideoController, but each completed playback starts again.
 */
public class GifVideoManager extends ArticleVideoController {
    @Override
    public void onCompletion(Player player) {
        super.onCompletion(player);
        // This runs after the base completion handling, so that end-of-playback work finishes
        // before the restart.
        onStart();
    }
}

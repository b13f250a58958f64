/*
 * Pre-roll ad controller built by the enclosing runnable for one article. Closing the ad or acting
 * on it both run the superclass handling, clear the fragment's adManager and then start the
 * article video with the captured autoplay flag, so either way out of the ad leads to normal
 * playback.
 */
package com.ss.android.application.article.detail;

import android.content.Context;

import com.ss.android.ad.listener.ActionEvent;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.ad.preroll.PreRollAdController;

class VideoDetailFragment$23$1 extends PreRollAdController {
    final VideoDetailFragment$23 this$1;

    VideoDetailFragment$23$1(VideoDetailFragment$23 this$1, Context context, PreloadAdItem adItem) {
        super(context, adItem);
        this.this$1 = this$1;
    }

    @Override
    public void onClose() {
        super.onClose();
        this.this$1.this$0.adManager = null;
        this.this$1.this$0.playVideo(this.this$1.val$article, this.this$1.val$autoPlay);
    }

    @Override
    public void onAction(ActionEvent actionEvent) {
        super.onAction(actionEvent);
        this.this$1.this$0.adManager = null;
        this.this$1.this$0.playVideo(this.this$1.val$article, this.this$1.val$autoPlay);
    }

    @Override
    public String getLogTag() {
        return "DetailActivity";
    }
}

/*
 * Runnable that shows a pre-roll ad before an article video. It requires the captured ad to be a
 * PreloadAdItem, copies the fragment's preloaded flag onto it, reports play start and tries to
 * bind the ad into the detail container with a controller that starts the video when the ad is
 * closed or acted on.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.ad.preroll.PreVideoAdHelper;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.article.Article;

class VideoDetailFragment$23 implements Runnable {
    final Article val$article;
    final AdItem val$ad;
    final boolean val$autoPlay;
    final VideoDetailFragment this$0;

    VideoDetailFragment$23(VideoDetailFragment this$0, AdItem adItem, Article article, boolean autoPlay) {
        this.this$0 = this$0;
        this.val$ad = adItem;
        this.val$article = article;
        this.val$autoPlay = autoPlay;
    }

    @Override
    public void run() {
        PreloadAdItem preAd = (PreloadAdItem) this.val$ad;
        preAd.setPreloaded(this.this$0.adPreloaded);
        VideoDetailFragment$23$1 adController = new VideoDetailFragment$23$1(this, this.this$0.context, preAd);
        AdEventReporter.reportPlayStart(this.this$0.context, this.val$ad);
        // On a successful bind the player wrapper becomes adManager and playback waits for the
        // controller; on failure the video starts at once.
        if (PreVideoAdHelper.bindAd(this.this$0.context, this.this$0.detailContainer.adContainer, preAd, adController)) {
            this.this$0.adManager = new VideoDetailFragment$23$2(this, preAd);
            AdEventReporter.reportPlayFinish(this.this$0.context, this.val$ad);
            return;
        }
        this.this$0.playVideo(this.val$article, this.val$autoPlay);
    }
}

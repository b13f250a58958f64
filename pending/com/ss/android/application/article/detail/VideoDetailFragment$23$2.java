/*
 * Ad player set as the fragment's adManager once a pre-roll ad binds; on release, if the ad's
 * trackAdShow() returns true, it drops the article's mInfoPreRollAd reference.
 */
package com.ss.android.application.article.detail;

import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.ad.preroll.BaseAdPlayer;

class VideoDetailFragment$23$2 extends BaseAdPlayer<PreloadAdItem> {
    final VideoDetailFragment$23 this$1;

    VideoDetailFragment$23$2(VideoDetailFragment$23 this$1, PreloadAdItem adItem) {
        super(adItem);
        this.this$1 = this$1;
    }

    @Override
    public void release() {
        super.release();
        if (this.ad.trackAdShow()) {
            this.this$1.val$article.mInfoPreRollAd = null;
        }
    }
}

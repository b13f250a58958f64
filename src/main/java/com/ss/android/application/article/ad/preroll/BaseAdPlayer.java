/*
 * Wraps one ad item and turns the playback calls into state notifications on that item: play sends
 * 1, pause sends 2 and release sends 3. These are the same codes PreRollAdController sends from
 * resume, pause and release.
 */
package com.ss.android.application.article.ad.preroll;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.model.IntHolder;
import com.ss.android.application.article.ad.model2.AdItem;

public abstract class BaseAdPlayer<T extends AdItem> {
    protected T ad;
    public static final String TAG = "b";

    public BaseAdPlayer(T ad) {
        this.ad = ad;
        Logger.log(TAG, "" + "register:" + ad);
    }

    /**
     * 视频的播放控制
     */
    public void play() {
        ad.notifyVideoState(new IntHolder(1));
    }

    public void pause() {
        ad.notifyVideoState(new IntHolder(2));
    }

    public void release() {
        Logger.log(TAG, "" + "onVideoRelease:" + ad);
        ad.notifyVideoState(new IntHolder(3));
    }
}

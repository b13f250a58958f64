/*
 * Wraps a video player and can swap in a different player for a degraded copy of the article when
 * the wrapped player consults the filter given with the first load. loadVideo wraps the caller's
 * filter in a DegradeListener. Its accept checks that the load is still current, then tries
 * playDegradedVideo for leech videos and a YouTube-player fallback for YouTube leech videos. Each
 * swap releases the old delegate and unwraps the new player if it is itself a delegating
 * controller. The new player is then set up with the config and reporter stored by initialize and
 * updateArticleStats, so those must run before a degrade. release clears both.
 */
package com.ss.android.application.article.video.degrade;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ss.android.application.app.core.EventReporter;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.DelegatingVideoController;
import com.ss.android.application.article.video.VideoCenter;
import com.ss.android.application.article.video.VideoConfig;
import com.ss.android.application.article.video.VideoModel;
import com.ss.android.application.article.video.VideoPlayer;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.utils.kit.string.StringUtils;

public class DegradeVideoController extends DelegatingVideoController {
    private VideoConfig params;
    private EventReporter host;

    /**
     * Set on the first loadVideo and not cleared in this class, so only that first load gets a
     * DegradeListener.
     */
    private boolean degrading = false;
    /**
     * The active listener; accept compares itself against this to ignore callbacks that belong to
     * an older load.
     */
    private VideoPlayer.ItemFilter degradeListener;

    public DegradeVideoController(VideoPlayer delegate) {
        super(delegate);
    }

    @Override
    public void initialize(FragmentActivity activity, VideoConfig params) {
        super.initialize(activity, params);
        this.params = params;
    }

    @Override
    public void updateArticleStats(EventReporter article, Article item) {
        super.updateArticleStats(article, item);
        host = article;
    }

    @Override
    public boolean release(boolean force) {
        params = null;
        host = null;
        return super.release(force);
    }

    /**
     * Empty body: play events are not forwarded to the superclass.
     */
    @Override
    public void onPlayEvent(int event, boolean fromBackground, String reason) {
    }

    @Override
    public void loadVideo(Article article, int anchor, int quality, boolean force,
            VideoPlayer.ItemFilter listener) {

        if ( degrading ) {
            // Passes the caller's filter straight through, so loads after the first are not
            // wrapped for degrading.
            super.loadVideo(article, anchor, quality, force, listener);
            return;
        }

        degrading = true;
        degradeListener = new DegradeListener(article, anchor, quality, force, listener);
        super.loadVideo(article, anchor, quality, force, degradeListener);
    }

    private class DegradeListener implements VideoPlayer.ItemFilter {
        private final Article article;
        private final int anchor;
        private final int quality;
        private final boolean force;
        private final VideoPlayer.ItemFilter delegate;

        public DegradeListener(Article article, int anchor, int quality, boolean force,
                VideoPlayer.ItemFilter delegate) {
            this.article = article;
            this.anchor = anchor;
            this.quality = quality;
            this.force = force;
            this.delegate = delegate;
        }

        @Override
        public boolean accept(VideoModel model) {
            final FragmentActivity context = getActivity();
            final Fragment fragment = params.hostFragment;
            final Article article = this.article;
            // Returns false with no side effects if the activity or host fragment is gone, the
            // model is not this article's video, another article is now current, or a newer
            // DegradeListener has replaced this one.
            if ( context == null
                    || fragment == null
                    || article == null
                    || article.mVideo != model
                    || article != getArticle()
                    || degradeListener != this) {
                return false;
            }

            boolean changed = false;

            if (!changed) {
                // Plain leech videos go through playDegradedVideo first; the YouTube branch runs
                // only if that did not install a replacement.
                if (article.mVideo.isLeech() ) {
                    // playDegradedVideo reports nothing back, so a changed delegate is the only
                    // sign that it installed a replacement.
                    final VideoPlayer previous = getDelegate();
                    playDegradedVideo(article, force, context, params, anchor, quality, delegate);
                    changed = getDelegate() != previous;
                }
            }
            if ( !changed && article.mVideo.isYoutubeLeech() ) {
                final Article leech = new Article(article.mGroupId, article.mItemId,
                        article.mAggrType);
                leech.copyFrom(article);
                // True selects player type 0 with media type youtube; false selects type 4 with
                // youtube_ps. The reported type is the original type plus the matching suffix.
                boolean sdk = VideoCenter.canShowFullscreenPlayer(context);

                // Unlike in playDegradedVideo, the current delegate is released here before the
                // replacement is created.
                getDelegate().release(true);

                VideoPlayer adapter;
                String type;
                if (sdk) {
                    adapter = VideoCenter.getInstance().createPlayer(0);
                    type = article.mVideo.type + "_degrade_youtubeSDK";
                    leech.mVideo.setType("youtube");
                } else {
                    adapter = VideoCenter.getInstance().createPlayer(4);
                    type = article.mVideo.type + "_degrade_youtubePS";
                    leech.mVideo.setType("youtube_ps");
                }

                // Unwrapping keeps this controller from delegating to another delegating
                // controller, so calls reach the concrete player one level down.
                final VideoPlayer player = (adapter instanceof DelegatingVideoController ?
                        ((DelegatingVideoController)adapter).getWrapped() : adapter);

                setDelegate(player);

                final VideoConfig.VideoConfigBuilder builder = params.toBuilder();
                builder.setMedia(type, leech.mVideo.site, "video")
                        .setStatisticsHelper(buildEvent(params.statisticsHelper, leech));

                player.initialize(context, builder.build());
                player.updateArticleStats(host, leech);
                // Passes the caller's own filter rather than this DegradeListener, so the checks
                // above are not applied to the replacement load.
                player.loadVideo(leech, anchor, quality, force, delegate);

                changed = true;
            }
            // True only when one of the two branches replaced the delegate.
            return changed;
        }
    }

    /**
     * Merges the existing statistics event and the degraded article's stat item into a new
     * LogPbEvent, so events from the replacement player carry both.
     */
    private AppLogEvent buildEvent(AppLogEvent old, Article video) {
        final AppEvents.LogPbEvent event = new AppEvents.LogPbEvent();
        event.combineEvent(old);
        event.combineEvent(video.toStatItem());
        return event;
    }

    /**
     * Installs a replacement player based on the article's degrade record. Type 1 uses the degrade
     * vid with player type 2 and native_encrypt. Type 2 uses the vid with a YouTube player: type 0
     * when the fullscreen player can be shown, type 4 otherwise. A missing record, an unknown type
     * or an empty vid returns without touching the current delegate, which accept detects because
     * the delegate stays the same.
     */
    protected void playDegradedVideo(final Article video, boolean force,
            FragmentActivity context, VideoConfig params, int anchor, int quality,
            VideoPlayer.ItemFilter listener) {

        if ( video.mVideo.degrade == null )
            return;

        final int degradeType = video.mVideo.degrade.mDegradeType;

        final Article degraded = new Article(video.mGroupId, video.mItemId, video.mAggrType);
        degraded.copyFrom(video);

        VideoPlayer player;
        String type = null;
        switch (degradeType) {
        case 1: {
            if (StringUtils.isEmpty(video.mVideo.degrade.mVid)) {
                player = null;
            } else {
                type = video.mVideo.type + "_degrade_encrypt";
                degraded.mVideo.setType("native_encrypt");
                degraded.mVideo.id = video.mVideo.degrade.mVid;
                player = VideoCenter.getInstance().createPlayer(2);
            }
            break;
        }
        case 2: {
            if (StringUtils.isEmpty(video.mVideo.degrade.mVid)) {
                player = null;
            } else {
                type = video.mVideo.type + "_degrade_youtubeSDK";
                degraded.mVideo.setType("youtube");
                degraded.mVideo.id = video.mVideo.degrade.mVid;
                final boolean sdk = VideoCenter.canShowFullscreenPlayer(context);
                if (sdk) {
                    player = VideoCenter.getInstance().createPlayer(0);
                } else {
                    player = VideoCenter.getInstance().createPlayer(4);
                }
            }
            break;
        }
        default:
            return;
        }

        // Catches the empty-vid case of both branches, where player was left null.
        if ( StringUtils.isEmpty(type) || player == null ) {
            return;
        }

        // The old delegate is released only once a replacement is available.
        getDelegate().release(true);

        if ( player instanceof DelegatingVideoController)
            player = ((DelegatingVideoController)player).getWrapped();

        setDelegate(player);

        // params here is the argument, which accept passes in from the field.
        final VideoConfig.VideoConfigBuilder builder = params.toBuilder();
        builder.setMedia(type, degraded.mVideo.site, "video")
                .setStatisticsHelper(buildEvent(params.statisticsHelper, degraded));

        player.initialize(context, builder.build());
        player.updateArticleStats(host, degraded);
        player.loadVideo(degraded, anchor, quality, force, listener);
    }

    @Override
    public EventParams getStatHelper() {
        return super.getStatHelper();
    }
}

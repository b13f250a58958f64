package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import com.alvabex.buzzvideo.R;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.application.article.ad.view.compound.CountdownVideoAdView;
import com.ss.android.application.article.video.ArticleVideoController;
import com.ss.android.application.article.video.YoutubeVideoController;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.ApiStubServer;

/** The video detail page's player: the clip it plays, its controls, its end and error views and the post-video ad at the end, the pre-roll before it, the stats it sends, the variant its stalls lower. */
@RunWith(DetailTestApi.Runner.class)
@Config(shadows = ShadowMMKV.class)
public class VideoDetailPlayTest {
    private ActivityController<NewVideoDetailActivity> screen;

    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private static String article(long id, int detailType, String video, String extra) {
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,"
                + "\"title\":\"Row " + id + "\",\"article_type\":0,\"article_url\":\"https://example.org/a/" + id + "\",\"detail_type\":" + detailType + ","
                + "\"video\":" + video + extra + "}";
    }

    /** The full-screen video page opened from the feed row, once its player has been given the video. */
    private VideoDetailFragment openVideoPage(String category, String articleJson) throws Exception {
        screen = Robolectric.buildActivity(NewVideoDetailActivity.class,
                DetailPagesTest.fromFeed(NewVideoDetailActivity.class, category, articleJson)).setup();
        NewDetailActivity activity = screen.get();
        DetailTestApi.waitFor(() -> DetailPagesTest.content(activity) instanceof VideoDetailFragment
                && ((VideoDetailFragment) DetailPagesTest.content(activity)).videoController != null
                && ((VideoDetailFragment) DetailPagesTest.content(activity)).videoController.getArticle() != null);
        return (VideoDetailFragment) DetailPagesTest.content(activity);
    }

    private static List<String> appLog(String event) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.equals(event) || item.msg.startsWith(event + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** The row's clip on this machine, as Robolectric's platform player knows it (duration, and an error at a time). */
    private static String clip(String name, ShadowMediaPlayer.MediaInfo info) {
        String url = System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + "/clips/" + name;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), info);
        return url;
    }

    /** The platform player made for the clip, once the page's video view has its surface. */
    private static ShadowMediaPlayer playerOf(VideoDetailFragment page, String url, List<ShadowMediaPlayer> made) {
        TextureView picture = page.videoController.getRenderView().getView().findViewById(R.id.texture_view);
        picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 608);
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url));
        DetailTestApi.waitFor(() -> made.stream().anyMatch(p -> source.equals(p.getDataSource())));
        return made.stream().filter(p -> source.equals(p.getDataSource())).findFirst().get();
    }

    private static int shown(VideoDetailFragment page, int id) {
        return page.videoController.getRenderView().getView().findViewById(id).getVisibility();
    }

    private static void tap(VideoDetailFragment page, int id) {
        page.videoController.getRenderView().getView().findViewById(id).performClick();
    }

    @Test
    public void videoRowPlaysItsClipAndShowsThePostVideoAdAskedNearTheEndWhenItEnds() throws Exception {
        DetailTestApi.serve(PostVideoAdTest.PATH, "{\"message\":\"success\",\"data\":{\"ad_item\":[{\"ad_id\":31,\"placement_id\":\"post_video\","
                + "\"ad_data\":{\"id\":31,\"type\":\"web\",\"web_url\":\"http://shop.example/p\",\"title\":\"After the video\",\"display_timeout\":5000}}]}}");
        String url = clip("8305.mp4", new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> made = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        VideoDetailFragment page = openVideoPage("clip_feed", article(8305, 6,
                "{\"id\":\"v8305\",\"type\":\"native\",\"duration\":60}", ",\"url\":\"" + url + "\""));
        assertEquals(View.GONE, shown(page, R.id.error_retry));
        assertEquals(View.GONE, shown(page, R.id.replay_btn));

        ShadowMediaPlayer platform = playerOf(page, url, made);
        DetailTestApi.waitFor(() -> platform.getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // the player's progress reaches the page's seek bar (0-1000); no ad is asked for a third into the clip
        assertEquals(333, ((SeekBar) page.videoController.getRenderView().getView().findViewById(R.id.video_seekbar)).getProgress(), 5);
        assertEquals(0, DetailTestApi.received(PostVideoAdTest.PATH));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        DetailTestApi.waitFor(() -> DetailTestApi.received(PostVideoAdTest.PATH) == 1 && page.article.mVideo.primaryStream != null);
        assertEquals(View.GONE, shown(page, R.id.replay_btn));
        assertNull(DetailPagesTest.findType(page.detailContainer.topVideoHolder, CountdownVideoAdView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, platform.getState());
        assertEquals(View.VISIBLE, shown(page, R.id.replay_btn));
        assertEquals(View.GONE, shown(page, R.id.error_retry));
        // the ad asked during playback comes over the player at the end
        assertNotNull(DetailPagesTest.findType(page.detailContainer.topVideoHolder, CountdownVideoAdView.class));
    }

    @Test
    public void playerControlsPauseAndReplayTheClipAndReachThePage() throws Exception {
        String url = clip("8307.mp4", new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> made = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        VideoDetailFragment page = openVideoPage("controls_feed", article(8307, 6,
                "{\"id\":\"v8307\",\"type\":\"native\",\"duration\":5}", ",\"url\":\"" + url + "\""));
        ShadowMediaPlayer platform = playerOf(page, url, made);
        DetailTestApi.waitFor(() -> platform.getState() == ShadowMediaPlayer.State.STARTED);

        // a tap on the picture shows the pause button: a tap pauses, a second plays on
        tap(page, R.id.root_view);
        assertEquals(View.VISIBLE, shown(page, R.id.pause_video));
        tap(page, R.id.pause_video);
        assertEquals(ShadowMediaPlayer.State.PAUSED, platform.getState());
        tap(page, R.id.pause_video);
        assertEquals(ShadowMediaPlayer.State.STARTED, platform.getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, platform.getState());
        tap(page, R.id.replay_btn);
        assertEquals(ShadowMediaPlayer.State.STARTED, platform.getState());

        // the player hands its taps on to the page: its back button leaves it
        tap(page, R.id.video_back);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void clipPlayedToItsEndIsNotResumedAtItsEnd() throws Exception {
        String url = clip("8308.mp4", new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> made = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        VideoDetailFragment page = openVideoPage("ended_feed", article(8308, 6,
                "{\"id\":\"v8308\",\"type\":\"native\",\"duration\":5}", ",\"url\":\"" + url + "\""));
        ShadowMediaPlayer platform = playerOf(page, url, made);
        DetailTestApi.waitFor(() -> platform.getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, platform.getState());

        // released after the end, the clip's next start is its beginning
        ArticleVideoController player = (ArticleVideoController) page.videoController;
        String key = page.article.getVideoKey();
        player.release(true);
        assertEquals(0, player.getProgress(key));
    }

    @Test
    public void clipThatFailsShowsRetryNotReplayAndRetryPlaysItAgain() throws Exception {
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(60000, 0);
        failing.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        String url = clip("8306.mp4", failing);
        List<ShadowMediaPlayer> made = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
        VideoDetailFragment page = openVideoPage("failing_clip_feed", article(8306, 6,
                "{\"id\":\"v8306\",\"type\":\"native\",\"duration\":60}", ",\"url\":\"" + url + "\""));
        ShadowMediaPlayer platform = playerOf(page, url, made);
        DetailTestApi.waitFor(() -> platform.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(View.GONE, shown(page, R.id.error_retry));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, shown(page, R.id.error_retry));
        assertEquals(View.GONE, shown(page, R.id.replay_btn));

        // the retry tip plays the clip again in a new player
        tap(page, R.id.error_retry);
        assertEquals(View.GONE, shown(page, R.id.error_retry));
        made.clear();
        ShadowMediaPlayer again = playerOf(page, url, made);
        DetailTestApi.waitFor(() -> again.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void preRollWithoutFillLetsTheVideoPlay() throws Exception {
        VideoDetailFragment page = openVideoPage("preroll_feed", article(8301, 6,
                "{\"id\":\"v8301\",\"type\":\"native\",\"duration\":3}", ",\"info_pre_roll_ad\":{\"ad_id\":\"77\",\"placement_id\":\"video_pre_roll\"}"));
        assertTrue(page.article.mInfoPreRollAd instanceof PreloadAdItem);
        assertSame(page.article, page.videoController.getArticle());
    }

    @Test
    public void youtubePlayerSendsPlayAndOverStats() throws Exception {
        VideoDetailFragment page = openVideoPage("youtube_feed", article(8302, 5,
                "{\"id\":\"yt8302\",\"type\":\"youtube\",\"duration\":3}", ""));
        assertEquals(YoutubeVideoController.class, page.videoController.getClass());
        DetailTestApi.waitFor(() -> appLog("video_play").size() == 1);

        // the web player reports playing, then the page closes
        webPlayer().onStateChange(1);
        Thread.sleep(30);
        screen.get().finish();
        screen.pause().stop();
        DetailTestApi.waitFor(() -> appLog("video_over").size() == 1);
        assertTrue(appLog("video_over").get(0), appLog("video_over").get(0).contains("8302"));
    }

    @Test
    public void youtubeErrorIsSentWithItsReasonAndPosition() throws Exception {
        openVideoPage("youtube_error_feed", article(8304, 5, "{\"id\":\"yt8304\",\"type\":\"youtube\",\"duration\":3}", ""));
        YoutubeVideoController.PlayerListener web = webPlayer();
        web.onCurrentSecond(2.5f);
        web.onError(2);
        DetailTestApi.waitFor(() -> appLog("video_error").size() == 1);
        String sent = appLog("video_error").get(0);
        assertTrue(sent, sent.contains("\"error_code\":\"Video Not Found\""));
        assertTrue(sent, sent.contains("\"video_end_position\":2500"));
    }

    /** The listener the YouTube web player calls back (the stand-in player calls nothing). */
    private static YoutubeVideoController.PlayerListener webPlayer() throws Exception {
        Field listener = YoutubeVideoController.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (YoutubeVideoController.PlayerListener) listener.get(null);
    }

    @Test
    public void playerStallsLowerTheVariantChosenNext() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        if (app.waitInit != null) {
            app.waitInit.awaitAll();
        }
        String variants = "\"url_list\":[{\"text\":\"360p\",\"bit_rate\":300,\"urls\":[\"http://127.0.0.1:9/360.mp4\"]},"
                + "{\"text\":\"480p\",\"bit_rate\":500,\"urls\":[\"http://127.0.0.1:9/480.mp4\"]},"
                + "{\"text\":\"720p\",\"bit_rate\":900,\"urls\":[\"http://127.0.0.1:9/720.mp4\"]}]";
        VideoDetailFragment page = openVideoPage("stall_feed", article(8303, 6,
                "{\"id\":\"v8303\",\"type\":\"native\",\"duration\":3," + variants + "}", ""));
        ArticleVideoController player = (ArticleVideoController) page.videoController;
        com.ss.android.application.article.video.bitrate.BitrateManager rates =
                com.ss.android.application.article.video.bitrate.BitrateManager.getInstance();
        assertEquals(900, rates.selectSource(page.article.mVideo.urlProvider).getBitrate());

        // the start's settings: one stall longer than 5 s steps below the stalled variant
        player.onInfo(null, 701, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        player.onInfo(null, 702, 0);
        assertEquals(500, rates.selectSource(page.article.mVideo.urlProvider).getBitrate());

        // and so does the third short stall
        for (int stall = 1; stall <= 3; stall++) {
            assertEquals(500, rates.selectSource(page.article.mVideo.urlProvider).getBitrate());
            player.onInfo(null, 701, 0);
            player.onInfo(null, 702, 0);
        }
        assertEquals(300, rates.selectSource(page.article.mVideo.urlProvider).getBitrate());
    }
}

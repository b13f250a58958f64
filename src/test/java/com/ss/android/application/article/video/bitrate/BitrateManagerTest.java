package com.ss.android.application.article.video.bitrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ss.android.application.article.video.VideoModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The variant a video plays in: by the default resolution, and one step down after repeated stalls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitrateManagerTest {
    private static VideoModel.VideoUrlItem variant(String text, int bitRate) {
        VideoModel.VideoUrlItem item = new VideoModel.VideoUrlItem();
        item.text = text;
        item.bitRate = bitRate;
        // The URL includes text and bitrate, so every item built here is distinct.
        item.urls = Arrays.asList("http://127.0.0.1/" + text + "-" + bitRate);
        return item;
    }

    private static VideoModel video(VideoModel.VideoUrlItem... items) {
        VideoModel model = new VideoModel();
        model.urlList = new ArrayList<>(Arrays.asList(items));
        return model;
    }

    @Test
    public void defaultResolutionPicksExactThenBelowThenAbove() {
        BitrateManager manager = new BitrateManager();
        manager.configure(480, false);
        VideoModel.VideoUrlItem low = variant("360p", 300);
        VideoModel.VideoUrlItem exactCheap = variant("480p", 450);
        VideoModel.VideoUrlItem exactDear = variant("480p", 600);
        VideoModel.VideoUrlItem high = variant("720p", 900);
        VideoModel.VideoUrlItem higher = variant("1080p", 1500);

        // Among exact matches, the lowest bitrate wins (450 over 600), whatever the list order.
        assertEquals(exactCheap, manager.selectSource(video(low, exactDear, exactCheap, high).urlProvider));
        // With no 480p, the highest below wins: 360p over 240p, and over 720p above.
        assertEquals(low, manager.selectSource(video(variant("240p", 150), low, high).urlProvider));
        // With nothing at or below, the lowest above wins: 720p over 1080p.
        assertEquals(high, manager.selectSource(video(high, higher).urlProvider));
        // An empty list gives null.
        assertNull(manager.selectSource(video().urlProvider));

        // 720 then selects 720p, so the preferred value is compared like the default resolution.
        manager.setPreferredBitrate(720);
        assertEquals(high, manager.selectSource(video(low, exactCheap, high).urlProvider));
    }

    @Test
    public void repeatedStallsStepBelowTheStalledBitrate() {
        BitrateManager manager = new BitrateManager();
        manager.configure(720, true);
        // Two stalls are needed before stepping down.
        manager.addStallCondition(new BitrateManager.StallCountCondition(2));
        VideoModel model = video(variant("360p", 300), variant("480p", 500), variant("720p", 900));
        VideoSource playing = manager.selectSource(model.urlProvider);
        assertEquals(900, playing.getBitrate());

        manager.onStallEvent("v", 0, 0, 0, playing);
        // A resume between stalls does not clear the count. The second stall still triggers the
        // step.
        manager.onPlaybackResumed("v", 0, playing);
        assertEquals(900, manager.selectSource(model.urlProvider).getBitrate());
        manager.onStallEvent("v", 0, 0, 0, playing);
        // The last bitrate stays at the stalled 900 after the step.
        assertEquals(900, manager.getLastBitrate());
        // It goes one step below the stalled bitrate, to 500 rather than 300.
        assertEquals(500, manager.selectSource(model.urlProvider).getBitrate());
    }
}

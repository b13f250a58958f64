package com.ss.android.medialib.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Duration, size and thumbnail size of a video, and the failure callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoInfoPresenterTest {

    /**
     * Keeps what the presenter reported; the latch lets the test wait whichever thread the
     * callback comes on.
     */
    private static class Recorder implements IVideoInfoView {
        final CountDownLatch done = new CountDownLatch(1);
        int[] info;
        boolean failed;

        @Override
        public void videoInfoSucess(int duration, int width, int height, int thumbWidth, int thumbHeight) {
            info = new int[]{duration, width, height, thumbWidth, thumbHeight};
            done.countDown();
        }

        @Override
        public void videoInfoSucessWithThumb(int duration, int width, int height, int thumbWidth, int thumbHeight, Bitmap thumb) {
            // The thumbnail form reports the same numbers, so either callback counts as success.
            videoInfoSucess(duration, width, height, thumbWidth, thumbHeight);
        }

        @Override
        public void videoInfoFail() {
            failed = true;
            done.countDown();
        }
    }

    @Test
    public void readsDurationAndSizeOfAVideo() throws Exception {
        String path = "/sdcard/info.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4500");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        Recorder view = new Recorder();

        new VideoInfoPresenter(view).getVideoInfo(path);

        // The wait is bounded at 30 s so a missing callback fails the test instead of hanging it.
        assertTrue(view.done.await(30, TimeUnit.SECONDS));
        // The thumbnail is half the video size here: 320×240 gives 160×120.
        assertArrayEquals(new int[]{4500, 320, 240, 160, 120}, view.info);
    }

    @Test
    public void reportsFailureForAnUnreadableFile() throws Exception {
        Recorder view = new Recorder();

        // No metadata was registered for this path, so the retriever has nothing to read.
        new VideoInfoPresenter(view).getVideoInfo("/sdcard/none.mp4");

        assertTrue(view.done.await(30, TimeUnit.SECONDS));
        assertTrue(view.failed);
    }
}

package com.ss.android.mediamaker.video.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;


import com.ss.android.media.model.VideoAttachment;
import com.ss.android.uilib.toast.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Cutting a cover frame to a file and replacing the attachment's previous cover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCoverCacheHelperTest {

    /**
     * Frames are keyed in microseconds, as MediaMetadataRetriever takes time, so 1000 ms is stored
     * at 1000000.
     */
    private static void addVideo(String path, int seekMs, Bitmap frame) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addFrame(path, seekMs * 1000L, frame);
    }

    @Test
    public void cutCoverSavesTheFrameAndReplacesTheOldCover() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Bitmap frame = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        addVideo("/sdcard/clip.mp4", 1000, frame);
        // A real file stands for the previous cover, so its deletion can be checked.
        File oldCover = File.createTempFile("old_cover", ".jpg");

        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath("/sdcard/clip.mp4");
        attachment.setCoverPath(oldCover.getAbsolutePath());

        // Asks for the frame at 1000 ms, the time registered above.
        assertTrue(new VideoCoverCacheHelper(context).cutCover(context, attachment, 1000));

        File cover = new File(attachment.getCoverPath());
        assertTrue(cover.isFile());
        // New covers go into a directory named ssvideo.
        assertTrue(cover.getParent().endsWith("ssvideo"));
        assertFalse(oldCover.exists());
        // The saved cover keeps the frame's full 64 px width.
        assertEquals(64, BitmapFactory.decodeFile(cover.getPath()).getWidth());
    }

    @Test
    public void cutCoverFailsWhenTheVideoCannotBeRead() {
        Application context = RuntimeEnvironment.getApplication();
        ToastUtil.init(context);
        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath("/sdcard/missing.mp4");

        // No metadata or frame exists for this path: the cut fails and the cover path stays unset.
        assertFalse(new VideoCoverCacheHelper(context).cutCover(context, attachment, 0));
        assertNull(attachment.getCoverPath());
    }
}

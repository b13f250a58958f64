package com.ss.android.mediamaker.video.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.ss.android.media.R;
import com.ss.android.uilib.toast.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The cut screen: a video in, the chosen part's file and length back as the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CutVideoActivityTest {

    /**
     * The cut screen reads its source from "video_path"; setup() runs create, start and resume.
     */
    private static CutVideoActivity launch(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutVideoActivity.class);
        intent.putExtra("video_path", path);
        return Robolectric.buildActivity(CutVideoActivity.class, intent).setup().get();
    }

    @Test
    public void nextReturnsTheCutVideoPathAndDuration() throws Exception {
        String path = "/sdcard/DCIM/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        CutVideoActivity activity = launch(path);
        // Run what setup posted to the main looper before tapping next.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.next).performClick();
        // The cut completes asynchronously: poll up to 1500 × 20 ms, 30 s, idling the main looper
        // each time.
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String cut = result.getStringExtra("video_path");
        // The cut file goes into the activity's disk cache directory and ends in .mp4.
        assertTrue(cut, cut.startsWith(activity.getDiskCacheDir()) && cut.endsWith(".mp4"));
        int duration = result.getIntExtra("video_duration", -1);
        // Only a range is checked: at least 3000 ms and no longer than the 20000 ms source.
        assertTrue("duration " + duration, duration >= 3000 && duration <= 20000);
    }

    @Test
    public void anUnreadableVideoClosesWithoutAResult() {
        ToastUtil.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutVideoActivity.class);
        intent.putExtra("video_path", "/sdcard/DCIM/missing.mp4");
        // finish() in onCreate: Android goes on to onDestroy, so the test only creates it.
        CutVideoActivity activity = Robolectric.buildActivity(CutVideoActivity.class, intent).create().get();

        // Closed as RESULT_CANCELED with no result intent, so nothing was handed back.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}

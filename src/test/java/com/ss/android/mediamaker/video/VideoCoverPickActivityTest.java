package com.ss.android.mediamaker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.ss.android.media.R;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.uilib.toast.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Picking a cover frame and handing back its file, the video size and the frame's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCoverPickActivityTest {

    @Test
    public void doneCutsTheCoverAndHandsItBack() {
        // ToastUtil gets the application before any screen can use it.
        ToastUtil.init(RuntimeEnvironment.getApplication());
        String path = "/sdcard/pick.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        Bitmap frame = Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // The only frame is at time 0, and the result's cover_timestamp is expected to be 0.
        ShadowMediaMetadataRetriever.addFrame(path, 0L, frame);
        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath(path);
        attachment.setDuration(2000);

        // the intent VideoEditActivity.pickCover sends
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCoverPickActivity.class);
        // The cast picks putExtra(String, Parcelable), so the attachment travels as a Parcelable.
        intent.putExtra("video_attachment", (android.os.Parcelable) attachment);
        ActivityController<VideoCoverPickActivity> controller = Robolectric.buildActivity(VideoCoverPickActivity.class, intent);
        // Set before setup() so the views are inflated under an AppCompat theme without an action
        // bar.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        VideoCoverPickActivity activity = controller.setup().get();
        // Run what setup posted to the main looper before tapping done.
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.cover_pick_done).performClick();

        assertTrue(activity.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        assertTrue(new File(result.getStringExtra("cover_pick_path")).isFile());
        // Width and height come from the metadata, 48×24, which matches the frame.
        assertEquals(48, result.getIntExtra("cover_pick_video_width", 0));
        assertEquals(24, result.getIntExtra("cover_pick_video_height", 0));
        assertEquals(0, result.getIntExtra("cover_timestamp", -1));
    }
}

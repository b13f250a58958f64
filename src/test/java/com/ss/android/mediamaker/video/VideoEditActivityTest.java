package com.ss.android.mediamaker.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;

import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.media.R;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uploader.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The editor: a titled video is published into the upload queue and the upload service is started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEditActivityTest {

    private static VideoEditActivity launch() throws Exception {
        return launch(android.net.ConnectivityManager.TYPE_WIFI, 0);
    }

    private static VideoEditActivity launch(int networkType, int subtype) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtil.init(app);
        File video = new File(app.getCacheDir(), "edit.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath(path);
        attachment.setDuration(5000);
        Intent intent = new Intent(app, VideoEditActivity.class)
                .putExtra("video_attachment", (android.os.Parcelable) attachment)
                .putExtra("video_file_path", path)
                .putExtra("video_edit_from", "test");
        // on Wi-Fi there is no slow-network question before the upload
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, networkType, subtype,
                        true, android.net.NetworkInfo.State.CONNECTED));
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }

    @Test
    public void publishQueuesTheTitledVideoAndStartsTheUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoEditActivity activity = launch();
        int queued = UploadManager.getService().getTasks().size();

        ((EditText) activity.findViewById(R.id.video_edit_title)).setText("My trip");
        activity.findViewById(R.id.video_edit_publish_btn).performClick();
        for (int i = 0; i < 1500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<UgcUploadTask> tasks = UploadManager.getService().getTasks();
        assertEquals(queued + 1, tasks.size());
        UgcUploadTask task = tasks.get(tasks.size() - 1);
        assertEquals("test", task.getPostBy());
        assertEquals("My trip", ((com.ss.android.article.ugc.upload.video.VideoItemInfo) task.getItemInfo()).title);
        Intent started = shadowOf(app).getNextStartedService();
        // The app's start-up work may start other services first (a reminder list of the settings).
        while (started != null && !new ComponentName(app, "com.ss.android.article.ugc.upload.UgcUploadService").equals(started.getComponent())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
    }

    @Test
    public void onASlowNetworkTheUploadWaitsForTheUsersYes() throws Exception {
        VideoEditActivity activity = launch(android.net.ConnectivityManager.TYPE_MOBILE,
                android.telephony.TelephonyManager.NETWORK_TYPE_EDGE);
        int queued = UploadManager.getService().getTasks().size();

        ((EditText) activity.findViewById(R.id.video_edit_title)).setText("Slow trip");
        activity.findViewById(R.id.video_edit_publish_btn).performClick();
        android.app.Dialog question = null;
        for (int i = 0; i < 1500 && question == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            question = latest instanceof androidx.appcompat.app.AlertDialog && latest.isShowing() ? latest : null;
        }
        assertEquals(queued, UploadManager.getService().getTasks().size());
        ((androidx.appcompat.app.AlertDialog) question).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(queued + 1, UploadManager.getService().getTasks().size());
    }

    @Test
    public void aVideoThatCannotBeRenderedDoesNotLeaveTheProgressUp() throws Exception {
        VideoEditActivity activity = launch();
        new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.mp4").delete();

        ((EditText) activity.findViewById(R.id.video_edit_title)).setText("Gone");
        activity.findViewById(R.id.video_edit_publish_btn).performClick();
        android.app.Dialog progress = null;
        for (int i = 0; i < 1500 && (progress == null || progress.isShowing()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            progress = latest instanceof android.app.ProgressDialog ? latest : progress;
        }

        assertFalse(progress.isShowing());
    }

    @Test
    public void anEmptyTitleIsRefusedAndNothingIsQueued() throws Exception {
        VideoEditActivity activity = launch();
        int queued = UploadManager.getService().getTasks().size();

        ((EditText) activity.findViewById(R.id.video_edit_title)).setText("   ");
        activity.findViewById(R.id.video_edit_publish_btn).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(queued, UploadManager.getService().getTasks().size());
    }

    @Test
    public void backFromAGalleryVideoAsksBeforeDiscarding() throws Exception {
        VideoEditActivity activity = launch();

        activity.findViewById(R.id.back_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }
}

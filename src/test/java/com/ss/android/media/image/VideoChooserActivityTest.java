package com.ss.android.media.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.ss.android.media.model.VideoAttachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The gallery's video chooser: videos that fit the limits are listed and the tapped one is handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoChooserActivityTest {

    /** The device's media store, holding a video too short to post and one that fits. */
    public static class Videos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every row below has six values, so the chooser must ask for exactly six columns in
            // this order; MatrixCursor rejects a row of a different length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The 1000 ms row must fall under the chooser's shortest allowed length and the 15000
            // ms row inside its limits, or the count of one below fails.
            cursor.addRow(new Object[]{1, "/sdcard/DCIM/short.mp4", 1000L, 2048L, 320, 240});
            cursor.addRow(new Object[]{2, "/sdcard/DCIM/trip.mp4", 15000L, 4096L, 1280, 720});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tappedVideoIsHandedBackAndTooShortOnesAreLeftOut() {
        // Registering the provider under MediaStore.AUTHORITY sends the chooser's media-store
        // queries here instead of to the device.
        Robolectric.buildContentProvider(Videos.class).create(MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChooserActivity.class);
        intent.putExtra(MediaChooserFragment.KEY_CONFIG, MediaChooserConfig.Builder.create().build());
        VideoChooserActivity activity = Robolectric.buildActivity(VideoChooserActivity.class, intent).setup().get();
        // Let the chooser finish loading on the main looper before the list is read.
        ShadowLooper.idleMainLooper();

        // The first fragment's root view is expected to be the ListView itself.
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(1, list.getAdapter().getCount());
        // Items show the file name, not the full path.
        assertEquals("trip.mp4", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the whole attachment, with duration and width taken from the tapped
        // row: 15000 ms and 1280.
        VideoAttachment picked = shadowOf(activity).getResultIntent().getParcelableExtra(MediaChooserFragment.KEY_VIDEO_ATTACHMENT);
        assertEquals("/sdcard/DCIM/trip.mp4", picked.getVideoPath());
        assertEquals(15000L, picked.getDuration());
        assertEquals(1280, picked.getWidth());
    }
}

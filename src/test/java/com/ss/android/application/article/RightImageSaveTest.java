package com.ss.android.application.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

/** The favourites list shows a save status on a local video that cannot be share-downloaded; a tap on it saves the video. */
@RunWith(RobolectricTestRunner.class)
public class RightImageSaveTest {

    @Test
    public void tapOnTheSaveStatusDownloadsTheVideo() throws Exception {
        // Only the arrival of a request is checked, so the served body does not need to be real
        // video data.
        String video = "/video/7101.mp4";
        LocalApi.server().serve(video, "{\"frames\":\"0123456789\"}");
        // A single-article feed whose url is built from the stub server's base URL property, so
        // the save goes to this server.
        LocalApi.server().serve("/api/830/favorites", "{\"message\":\"success\",\"has_more\":false,\"data\":[{\"cell_type\":0,"
                + "\"group_id\":7101,\"item_id\":7101,\"aggr_type\":1,\"behot_time\":1765500300,\"title\":\"River park opening, the video\","
                + "\"source\":\"Local Desk\",\"detail_type\":5,\"list_style\":1,\"log_pb\":\"{}\",\"url\":\""
                + System.getProperty(ApiStubServer.BASE_URL_PROPERTY) + video + "\",\"video\":{\"type\":\"native\",\"id\":\"v7101\",\"site\":\"local\",\"duration\":30}}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class)
                .putExtra("detail_source", "{}").putExtra("enterby", "me_tab");
        Activity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS); // the list's first query is posted 50 ms after resume
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(LocalApi.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        // The only row is child 0. Its save status must be visible before the tap means anything.
        View save = list.getChildAt(0).findViewById(R.id.pgc_download_status_layout);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        // Expects the first request to this path, which holds only while no other test in the
        // process fetches it.
        LocalApi.await(video, 1);
    }
}

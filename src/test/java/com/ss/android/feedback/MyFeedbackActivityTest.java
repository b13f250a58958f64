package com.ss.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;
import stubserver.SharedApiServer;

/** My feedback: the thread is fetched from the API stand-in, shown and marked read; a message written in the dialog that a tap on the write box opens is posted. */
@RunWith(RobolectricTestRunner.class)
public class MyFeedbackActivityTest {
    /**
     * Paths the shared server answers. The 830 segment is part of each path as the app requests
     * it.
     */
    static final String LIST = "/api/830/feedback/list";
    static final String POST = "/api/830/feedback/post_message";
    static final String READ = "/api/830/feedback/set_viewed";
    static ApiStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is shared across classes, so its request logs may hold earlier tests'
        // requests. Checks either count from a snapshot or read the latest entry.
        server = SharedApiServer.get();
    }

    /**
     * Polls for up to 30 s, draining the main looper between checks, then drains once more so that
     * work queued by the last change also runs. It returns even on timeout, and the caller's
     * assertion reports the failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static Intent intent() {
        // The key_appkey value "k1" is expected as the list request's appkey query and inside the
        // posted body.
        return new Intent(RuntimeEnvironment.getApplication(), MyFeedbackActivity.class).putExtra("key_appkey", "k1");
    }

    @Test
    public void threadIsFetchedAndShownThenAWrittenMessageIsPosted() throws Exception {
        server.serve(LIST, "{\"message\":\"success\",\"has_more\":false,\"data\":{\"list\":["
                + "{\"id\":12,\"content\":\"Thanks for writing to us\",\"timestamp\":1700000000,\"type\":1},"
                + "{\"id\":11,\"content\":\"thanks, fixed\",\"timestamp\":1700000100,\"type\":1}]}}");
        server.serve(POST, "{\"message\":\"success\",\"data\":{\"list\":[]}}");
        server.serve(READ, "{\"message\":\"success\",\"data\":{}}");
        // Snapshot of earlier posts, since the shared server keeps them; the new post is expected
        // at this index.
        int posts = server.received(POST).size();
        ActivityController<MyFeedbackActivity> controller = Robolectric.buildActivity(MyFeedbackActivity.class, intent()).setup();
        MyFeedbackActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.feedback_list);
        // At least 2 items, one for each served entry.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        List<ApiStubServer.Received> got = server.received(LIST);
        assertEquals("k1", Uri.parse(got.get(got.size() - 1).pathAndQuery).getQueryParameter("appkey"));

        await(() -> !server.received(READ).isEmpty());
        String read = server.received(READ).get(server.received(READ).size() - 1).body;
        // The read mark is expected to name both served ids, 11 and 12.
        assertTrue(read, read.contains("11") && read.contains("12"));

        // a touch on the list closes the dialog the screen opened with; a tap on the shown write box opens it
        activity.hideFeedbackDialog();
        android.view.View writeBox = activity.findViewById(R.id.feedback_comment_input);
        // performClick ignores visibility, so this checks that the box is laid out and shown as a
        // real tap would need.
        assertTrue(writeBox.isShown() && writeBox.getWidth() > 0 && writeBox.getHeight() > 0);
        writeBox.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.ss_share_text)).setText("video does not play");
        dialog.findViewById(R.id.publish_btn).performClick();
        await(() -> server.received(POST).size() > posts);
        List<ApiStubServer.Received> posted = server.received(POST);
        assertEquals(posts + 1, posted.size());
        ApiStubServer.Received post = posted.get(posts);
        assertEquals("POST", post.method);
        assertTrue(post.body, post.body.contains("video does not play") && post.body.contains("k1"));
    }
}

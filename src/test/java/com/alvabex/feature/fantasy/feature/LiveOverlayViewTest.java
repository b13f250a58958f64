package com.alvabex.feature.fantasy.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.depend.TestHost;
import com.alvabex.feature.fantasy.feature.comment.CommentWrapper;
import com.alvabex.feature.fantasy.model.CommentItem;
import com.alvabex.feature.fantasy.pb.ClientV1Comment;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** A live comment: shown at once and posted to the game's API for a signed-in player; a signed-out one is sent to log in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveOverlayViewTest {

    private HttpServer server;
    private final List<byte[]> bodies = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        FantasyConfig.getInstance().webHost.set("https://fantasy.example");
        TestHost.uninstall();
    }

    private void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/client/v1/comment", exchange -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            bodies.add(out.toByteArray());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        FantasyConfig.getInstance().webHost.set("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static class SignedIn extends TestHost {
        @Override public boolean isLoggedIn() { return true; }
        @Override public long getUserId() { return 42; }
        @Override public String getSecUserId() { return "sec42"; }
        @Override public String getUserName() { return "Ann"; }
        @Override public int getRoomId() { return 3; }
    }

    private LiveOverlayView overlay(TestHost host) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DependManager.init(activity, host, host, true);
        LiveOverlayView view = new LiveOverlayView(activity);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper(); // laid out: the comment list page is made
        ((EditText) view.findViewById(R.id.edit_text)).setText("Go team");
        return view;
    }

    @Test
    public void signedInCommentIsShownAndPosted() throws Exception {
        startServer();
        LiveOverlayView view = overlay(new SignedIn());

        view.findViewById(R.id.submit).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (bodies.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();

        ClientV1Comment.client_v1_comment_request sent =
                MessageNano.mergeFrom(new ClientV1Comment.client_v1_comment_request(), bodies.get(0));
        assertEquals("Go team", sent.content);
        assertEquals("Ann", sent.userName);
        CommentWrapper comments = (CommentWrapper) view.findViewById(R.id.comment_view);
        assertEquals(1, comments.getListAdapter().getItemCount());

        // the player's own comment shows its text alone; one from the room keeps its writer's name
        CommentItem other = new CommentItem("7", "Hi all");
        other.user.userName = "Bo";
        other.timestamp += 1000;
        view.addComments(Collections.singletonList(other));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the list takes queued comments every 500 ms
        RecyclerView list = comments.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        assertEquals("Go team", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Bo: Hi all", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void closeWithoutAnAccountServiceClosesThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DependManager.init(activity, null, null, true);
        LiveOverlayView view = new LiveOverlayView(activity);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        view.findViewById(R.id.close).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutPlayerIsAskedToLogInAndNothingIsSent() throws Exception {
        TestHost host = new TestHost();
        LiveOverlayView view = overlay(host);

        view.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(host.calls.contains("login"));
        assertTrue(bodies.isEmpty());
    }
}

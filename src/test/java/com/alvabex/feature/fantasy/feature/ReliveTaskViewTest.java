package com.alvabex.feature.fantasy.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.TestHost;
import com.alvabex.feature.fantasy.pb.ClientV1ShareAddLife;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The relive task card claims its extra life from the game's API; only errNo 0 gives the life. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReliveTaskViewTest {

    private HttpServer server;
    private final List<String> paths = new ArrayList<>();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        FantasyConfig.getInstance().webHost.set("https://fantasy.example");
        TestHost.uninstall();
    }

    /**
     * Every path gets the same encoded reply with the given errNo. Method and path are recorded.
     */
    private void serveReply(int errNo) throws Exception {
        ClientV1ShareAddLife.client_v1_share_add_life_response reply =
                new ClientV1ShareAddLife.client_v1_share_add_life_response();
        reply.errNo = errNo;
        reply.errTips = "tip";
        final byte[] body = MessageNano.toByteArray(reply);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // The exact length of the encoded reply is sent as the content length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        FantasyConfig.getInstance().webHost.set("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Runs one claim against a reply with this errNo. Returns how many times the relive listener
     * fired.
     */
    private int claim(int errNo) throws Exception {
        serveReply(errNo);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestHost.install(activity);
        ReliveTaskView view = new ReliveTaskView(activity);
        activity.setContentView(view);
        view.show();
        // An array, because the lambda needs an effectively final holder it can still change.
        final int[] relived = {0};
        view.setReliveListener(() -> relived[0]++);

        // Share through the tagged button first. The claim then posts to the API.
        view.findViewById(com.alvabex.feature.fantasy.R.id.share_container).findViewWithTag("whatsapp").performClick();
        view.claimReward();
        long end = System.currentTimeMillis() + 30000;
        // Each pass sleeps on the real clock for the network thread, then moves the main looper 50
        // ms for the reply. It stops when the card hides or after 30 s.
        while (view.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The claim is a single POST to the share-add-life path.
        assertEquals("POST /api/client/v1/share_add_life", paths.get(0));
        return relived[0];
    }

    @Test
    public void acceptedClaimGivesOneLife() throws Exception {
        assertEquals(1, claim(0));
    }

    @Test
    public void refusedClaimGivesNone() throws Exception {
        // errNo 1 is a refusal: the listener never fires and no second request is made.
        assertEquals(0, claim(1));
        assertTrue(paths.size() == 1);
    }
}

package com.alvabex.feature.fantasy.feature.rank;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.pb.RankData;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The leaderboard loads from the game's API: the last game's winners, the overall list past the top three, errors with a retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankListActivityTest {

    private HttpServer server;
    private final List<String> paths = new ArrayList<>();
    /**
     * The retry test swaps the reply on the test thread while the server thread reads it, hence
     * volatile.
     */
    private volatile byte[] reply;

    /**
     * Kept so tearDown can take the screen through to destroy.
     */
    private ActivityController<RankListActivity> controller;

    @After
    public void tearDown() {
        // the game's screens keep a stack of the open ones: this one closes
        controller.pause().stop().destroy();
        // Every test serves, so the server is always set here.
        server.stop(0);
        FantasyConfig.getInstance().webHost.set("https://fantasy.example");
    }

    /**
     * The handler reads the reply field on each request. Replacing the bytes changes the next
     * answer.
     */
    private void serve(RankData.client_v1_rank_response response) throws Exception {
        reply = MessageNano.toByteArray(response);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        FantasyConfig.getInstance().webHost.set("http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * n empty items. Only the row counts are checked.
     */
    private static RankData.RankItemStruct[] items(int n) {
        RankData.RankItemStruct[] items = new RankData.RankItemStruct[n];
        for (int i = 0; i < n; i++) {
            items[i] = new RankData.RankItemStruct();
        }
        return items;
    }

    /**
     * Waits on the real clock, up to 30 s, until the server has seen this many requests and
     * loading has ended. Each pass idles the main looper so the answer is applied.
     */
    private static void waitFor(int requests, List<String> paths, View loading) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while ((paths.size() < requests || loading.getVisibility() == View.VISIBLE) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsLastWinnersAndTheOverallListPastTheTopThree() throws Exception {
        RankData.client_v1_rank_response response = new RankData.client_v1_rank_response();
        // Two winners of the last game, five players overall.
        response.lastRank = items(2);
        response.totalRank = items(5);
        serve(response);
        controller = Robolectric.buildActivity(RankListActivity.class).setup();
        RankListActivity activity = controller.get();
        waitFor(1, paths, activity.findViewById(R.id.loading_view));

        assertEquals("POST /api/client/v1/rank", paths.get(0));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        // one row above the list holds the top three
        assertEquals(1 + 2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.all_rank_button).performClick();
        // The overall list: the top three of the five sit in the header row, leaving 5 - 3 = 2
        // rows plus the header.
        assertEquals(1 + 5 - 3, list.getAdapter().getItemCount());
    }

    @Test
    public void anErrorAnswerShowsTheRetryWhichAsksAgain() throws Exception {
        RankData.client_v1_rank_response response = new RankData.client_v1_rank_response();
        // A nonzero errNo counts as an error even though HTTP answers 200.
        response.errNo = 5;
        serve(response);
        controller = Robolectric.buildActivity(RankListActivity.class).setup();
        RankListActivity activity = controller.get();
        View loading = activity.findViewById(R.id.loading_view);
        waitFor(1, paths, loading);
        View error = activity.findViewById(R.id.error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_layout).getVisibility());

        // Rebuilt before the retry, so the second request gets errNo 0 and one winner.
        response.errNo = 0;
        response.lastRank = items(1);
        // The handler serves bytes, so the changed message must be encoded again.
        reply = MessageNano.toByteArray(response);
        error.performClick();
        waitFor(2, paths, loading);

        // The retry asks exactly once more.
        assertEquals(2, paths.size());
        assertEquals(View.GONE, error.getVisibility());
        // One winner plus the header row.
        assertEquals(1 + 1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}

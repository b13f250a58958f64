package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ss.android.application.app.schema.UrlRouter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** A channel deep link opens the single-channel feed screen, which loads that channel's stream. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFeedTest {
    static final String STREAM = "/api/830/stream";

    private final ApiStubServer server = new ApiStubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Every stream request gets this same page, whatever channel it asks for.
        server.serve(STREAM, new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void channelLinkOpensTheChannelsFeed() throws Exception {
        android.app.Activity from = Robolectric.setupActivity(android.app.Activity.class);
        // The link's category and name travel as extras of the started intent; openUrl has to
        // report that it handled the link.
        assertTrue(UrlRouter.getInstance().openUrl(from, UrlRouter.getScheme() + "://channel?category=news_local&name=Local", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());

        // postCreate(null) is run between start and resume as the framework would. The title
        // "Local" comes from the link's name parameter.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).create().start().postCreate(null).resume().get();
        assertEquals("Local", activity.getTitle().toString());
        // the app's start may ask for its own channels' streams too: the screen's request is among them
        boolean asked = false;
        // This polls only the server's log and never idles the main looper. Once asked is set, |=
        // keeps it true for the rest of the pass.
        for (long end = System.currentTimeMillis() + 30000; !asked && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (ApiStubServer.Received request : server.received(STREAM)) {
                asked |= "news_local".equals(Uri.parse(request.pathAndQuery).getQueryParameter("category"));
            }
        }
        assertTrue("no request for news_local", asked);
    }

    /** Waits for the requests without running the main looper. */
    static List<ApiStubServer.Received> awaitRequests(ApiStubServer server, String path) throws InterruptedException {
        // Returns at the first non-empty answer, so the list may hold only the earliest of several
        // requests.
        long end = System.currentTimeMillis() + 30000;
        List<ApiStubServer.Received> requests = server.received(path);
        while (requests.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            requests = server.received(path);
        }
        assertTrue("no request to " + path, !requests.isEmpty());
        return requests;
    }
}

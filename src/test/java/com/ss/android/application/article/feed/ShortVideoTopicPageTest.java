package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.ss.android.application.article.detail.newdetail.livevideo.topic.ShortVideoTopicDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** The short-video topic page shows the feed of the topic's category, named by its intent. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTopicPageTest {
    /**
     * A new server per test: setUp starts it and tearDown stops it, so no served path or received
     * request carries over.
     */
    private final ApiStubServer server = new ApiStubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void topicPageShowsItsCategorysFeed() throws Exception {
        // Served before the page is built, because setup() starts the first feed query.
        server.serve(FeedRowsTest.STREAM, ArticleQueryThreadTest.feedJson());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoTopicDetailActivity.class)
                .putExtra("category", "topic_cooking");
        ShortVideoTopicDetailActivity page = Robolectric.buildActivity(ShortVideoTopicDetailActivity.class, intent).setup().get();

        // Waiting for a row means at least one stream request has been answered before the
        // requests are checked.
        FeedRowsTest.awaitRow(page, "Rain expected across the region");
        boolean asked = false;
        for (ApiStubServer.Received request : server.received(FeedRowsTest.STREAM)) {
            // The page may query the stream more than once; one request naming the topic's
            // category is enough.
            asked |= "topic_cooking".equals(Uri.parse(request.pathAndQuery).getQueryParameter("category"));
        }
        assertEquals(true, asked);
    }
}

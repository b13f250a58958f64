package com.ss.android.application.article.feed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.feed.cards.ArticleFeedLoader;
import com.ss.android.application.article.feed.recommend.model.RecommendPageData;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.article.feed.view.FeedTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** The feed's API client, a mini-feed card's loader, its last-read memory and its bottom tab bar, each as its callers use it. */
@RunWith(RobolectricTestRunner.class)
public class FeedPartsTest {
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
    public void apiClientPostsNotificationCount() throws Exception {
        server.serve("/api/830/notification/count", "{\"message\":\"success\",\"data\":{\"unread\":4}}");
        JsonObject filters = new JsonObject();
        filters.addProperty("type", "comment");
        // The answer comes back as the raw response string.
        String answer = ArticleApiClient.getInstance().getNotificationCount(filters);
        assertEquals(4, new JSONObject(answer).getJSONObject("data").getInt("unread"));
        ApiStubServer.Received sent = server.received("/api/830/notification/count").get(0);
        assertEquals("POST", sent.method);
        // The filters are sent as the JSON body of a POST, not as query parameters.
        assertEquals("comment", new JSONObject(sent.body).getString("type"));
    }

    /** What a mini-feed card hears: the next page it asked for. */
    public static class PageListener {
        /**
         * Volatile because EventBus delivers on the posting thread, which may not be the test
         * thread that polls this field.
         */
        volatile RecommendPageData page;

        @Subscribe
        public void onPage(RecommendPageData data) {
            page = data;
        }
    }

    @Test
    public void miniFeedCardLoadsTheNextPage() throws Exception {
        server.serve("/api/830/stream", ArticleQueryThreadTest.feedJson());
        PageListener listener = new PageListener();
        // Registered before the load so the page event cannot be missed. It is unregistered in
        // finally so the default bus does not keep this listener for other tests.
        EventBus.getDefault().register(listener);
        try {
            new ArticleFeedLoader().loadArticles(new ArrayList<>());
            long end = System.currentTimeMillis() + 30000;
            while (listener.page == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(3, listener.page.articles.size());
        Uri sent = null;
        for (ApiStubServer.Received r : server.received("/api/830/stream")) {
            // The last request for category 350 is kept; the app's start may send requests for
            // other categories.
            if ("350".equals(Uri.parse(r.pathAndQuery).getQueryParameter("category"))) {
                sent = Uri.parse(r.pathAndQuery);
            }
        }
        assertNotNull(sent);
        assertEquals("20", sent.getQueryParameter("count"));
    }

    @Test
    public void lastReadPositionIsKeptPerCategory() {
        LastReadDataManager manager = AppData.getInstance().getLastReadDataManager();
        // The fourth argument is what getEntry reports as behotTime: 1765500100 here, 1765500200
        // for sports.
        manager.updateEntry("news_local", 1765500300L, 0L, 1765500100L);
        manager.updateEntry("news_sports", 1765500400L, 0L, 1765500200L);
        assertEquals(1765500100L, manager.getEntry("news_local").behotTime);
        manager.removeEntry("news_local");
        assertNull(manager.getEntry("news_local"));
        // Removing one category's entry leaves the others untouched.
        assertEquals(1765500200L, manager.getEntry("news_sports").behotTime);
    }

    @Test
    public void bottomTabsTellTheListenerTheirSelection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FeedTabLayout tabs = new FeedTabLayout(activity);
        // The total is set before the tabs are added.
        tabs.setTotalCount(3);
        for (int i = 0; i < 3; i++) {
            tabs.addTab();
        }
        List<String> calls = new ArrayList<>();
        tabs.setTabSelectListener(new FeedTabSelectListener() {
            @Override
            public void onTabSelected(FeedTabItemHolder holder) {
                calls.add("selected " + holder.getPosition());
            }

            @Override
            public void onTabUnselected(FeedTabItemHolder holder) {
                calls.add("unselected " + holder.getPosition());
            }

            @Override
            public void onTabReselected(FeedTabItemHolder holder) {
                calls.add("reselected " + holder.getPosition());
            }
        });
        // The first click selects tab 0 with no unselect, since nothing was selected before.
        // Tapping the selected tab again reports only a reselect.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(2).performClick();
        assertEquals("[selected 0, unselected 0, selected 2, reselected 2]", calls.toString());
    }
}

package com.ss.android.application.article.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.feed.view.FeedTabItemHolder;
import com.ss.android.application.article.feed.view.FeedTabLayout;
import com.ss.android.application.article.feed.view.FeedTabSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** The feed's API client, its last-read memory and its bottom tab bar, each as its callers use it. */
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
        String answer = ArticleApiClient.getInstance().getNotificationCount(filters);
        assertEquals(4, new JSONObject(answer).getJSONObject("data").getInt("unread"));
        ApiStubServer.Received sent = server.received("/api/830/notification/count").get(0);
        assertEquals("POST", sent.method);
        assertEquals("comment", new JSONObject(sent.body).getString("type"));
    }

    @Test
    public void lastReadPositionIsKeptPerCategory() {
        LastReadDataManager manager = AppData.getInstance().getLastReadDataManager();
        manager.updateEntry("news_local", 1765500300L, 0L, 1765500100L);
        manager.updateEntry("news_sports", 1765500400L, 0L, 1765500200L);
        assertEquals(1765500100L, manager.getEntry("news_local").behotTime);
        manager.removeEntry("news_local");
        assertNull(manager.getEntry("news_local"));
        assertEquals(1765500200L, manager.getEntry("news_sports").behotTime);
    }

    @Test
    public void bottomTabsTellTheListenerTheirSelection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FeedTabLayout tabs = new FeedTabLayout(activity);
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
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(2).performClick();
        assertEquals("[selected 0, unselected 0, selected 2, reselected 2]", calls.toString());
    }
}

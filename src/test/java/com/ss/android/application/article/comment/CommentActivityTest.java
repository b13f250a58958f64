package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentActivity;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiStubServer;

/** The other detail version's comment page: an article's comments, listed; back closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class CommentActivityTest {
    static final String COMMENTS = "/api/830/comment/comments";

    /**
     * Each test starts and stops its own server, so request indexes start at 0.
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
    public void commentPageListsTheArticlesCommentsAndBackClosesIt() throws Exception {
        server.serve("/api/830/stream", new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        server.serve(COMMENTS, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"total_count\":1,\"data\":["
                + "{\"id\":901,\"text\":\"Great news for the river\",\"user_name\":\"cat\"}]}}");
        ArticleQuery query = new ArticleQuery(1, "news_local", false, 0L, 0L, 20, false, false, null, null, null);
        // Runs the feed query directly and stores its articles as the feed state for list type 6.
        // The comment page reads its article from that state.
        assertTrue(ArticleQueryThread.runQuery(RuntimeEnvironment.getApplication(), query));
        FeedLoadState state = new FeedLoadState();
        state.articles = query.data;
        // Stored with offset 1. The group_id asserted below, 7002, comes from this stored feed,
        // not from the intent.
        state.offset = 1;
        AppData.getInstance().putFeedState(state, 6, "immersive_list");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("list_type", 6);
        intent.putExtra("detail_source", "{}");

        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        StringBuilder rows = new StringBuilder();
        // Polls for up to 30 seconds. The row text is rebuilt on every pass, because each getView
        // call creates fresh views.
        for (long end = System.currentTimeMillis() + 30000; rows.indexOf("Great news") < 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            rows.setLength(0);
            ListView list = page.findViewById(R.id.list_view);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                CommentDetailTest.collect(list.getAdapter().getView(i, null, list), rows);
            }
        }
        // Reading index 0 relies on the per-test server.
        assertEquals("7002", Uri.parse(server.received(COMMENTS).get(0).pathAndQuery).getQueryParameter("group_id"));
        assertTrue(rows.toString(), rows.indexOf("Great news for the river") >= 0);

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void commentPageWhoseListCannotStartClosesOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        // List type 3 has no stored feed state, so the page adds no fragment. Back must still
        // close it.
        intent.putExtra("list_type", 3);

        CommentActivity page = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().getFragments().isEmpty());

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}

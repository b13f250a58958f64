package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.commentlist.LoadResult;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** The comment list a detail page gets from CommentFactory: loads the article's comments, then shows a posted one. */
@RunWith(RobolectricTestRunner.class)
public class CommentListViewTest {
    /**
     * Requests to both paths are recorded by the stub, so the test can read a request's query or
     * check that none was made.
     */
    static final String COMMENTS = "/api/830/comment/comments";
    static final String DELETE = "/api/830/comment/delete_comment";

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
    public void loadsCommentsAndShowsAPostedOne() throws Exception {
        server.serve(COMMENTS, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"total_count\":2,\"data\":["
                + "{\"id\":501,\"text\":\"First!\",\"user_name\":\"ann\"},"
                + "{\"id\":502,\"text\":\"Nice park\",\"user_name\":\"bob\"}]}}");
        // Served so that a stray delete still gets an answer. The last assertion requires that no
        // delete is ever sent.
        server.serve(DELETE, "{\"message\":\"success\",\"data\":{}}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        Article article = new Article(9001L, 9002L, 1);
        AbsCommentListView view = CommentFactory.createCommentListView(activity);
        view.initCommentView(activity, article, null, AppData.getInstance(), null, null, null, null, true);

        AtomicReference<LoadResult> loaded = new AtomicReference<>();
        // Errors are only printed, so a failed load shows up as the wait below running out.
        view.getComment().subscribe(loaded::set, Throwable::printStackTrace);
        long end = System.currentTimeMillis() + 30000;
        // Drains the main looper on each pass so results posted there are delivered. Gives up
        // after 30 seconds, and the assertions below then fail.
        while (loaded.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loaded.get().hasMore);
        Uri sent = Uri.parse(server.received(COMMENTS).get(0).pathAndQuery);
        assertEquals("9001", sent.getQueryParameter("group_id"));
        assertEquals("9002", sent.getQueryParameter("item_id"));
        ListAdapter adapter = view.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("First!", ((CommentItem) adapter.getItem(0)).mContent);

        CommentItem posted = new CommentItem();
        posted.parseFromJson(new JSONObject("{\"id\":503,\"text\":\"Just posted\",\"user_name\":\"me\"}"));
        // A posted comment is expected at position 0, ahead of the two loaded ones, which makes
        // three rows.
        view.addComment(posted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
        assertEquals("Just posted", ((CommentItem) adapter.getItem(0)).mContent);
        // Leaves time for any background delete request to reach the stub before checking that it
        // got none.
        Thread.sleep(200);
        assertTrue("a posted comment must not be deleted", server.received(DELETE).isEmpty());
    }
}

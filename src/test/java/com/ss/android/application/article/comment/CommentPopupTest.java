package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.feed.ArticleQuery;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedLoadState;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.uilib.base.page.AbsDialogFragment;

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
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiStubServer;

/** The comments pop-up a feed cell opens (ArticleFeedFragment.onCommentRequested): the article's comments, listed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as a device does (a comment's text is cut to a measured width)
public class CommentPopupTest {
    static final String COMMENTS = "/api/830/comment/comments";

    /** A page of the app that hosts the pop-up, as the main page does. */
    public static class Host extends BaseActivity {
    }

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
    public void feedCellOpensItsComments() throws Exception {
        // The path is resolved against the working directory the tests run in.
        server.serve("/api/830/stream", new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        server.serve(COMMENTS, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"total_count\":1,\"data\":["
                + "{\"id\":901,\"text\":\"Great news for the river\",\"user_name\":\"cat\"}]}}");
        ArticleQuery query = new ArticleQuery(1, "news_local", false, 0L, 0L, 20, false, false, null, null, null);
        // runQuery fills query.data from the stub feed. It must succeed before that data is stored
        // as a feed state.
        assertTrue(ArticleQueryThread.runQuery(RuntimeEnvironment.getApplication(), query));
        FeedLoadState state = new FeedLoadState();
        state.articles = query.data;
        state.offset = 1;
        // Stored under list type 6, the same list_type the intent below carries.
        AppData.getInstance().putFeedState(state, 6, "immersive_list");
        Intent intent = new Intent();
        intent.putExtra("list_type", 6);
        intent.putExtra("view_comments", true);
        intent.putExtra("is_jump_comment", true);
        intent.putExtra("detail_source", "{}");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AbsDialogFragment page = CommentFactory.createCommentPage(intent);
        page.show(host.getSupportFragmentManager(), "comments");
        long end = System.currentTimeMillis() + 30000;
        String rows = "";
        // Re-reads the rows until the comment text appears or 30 seconds pass. getDialog is null
        // until the fragment has made its dialog.
        while (!rows.contains("Great news") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            rows = page.getDialog() == null ? "" : rows(page.getDialog().getWindow().getDecorView());
        }
        Uri sent = Uri.parse(server.received(COMMENTS).get(0).pathAndQuery);
        // 7002 is not set anywhere in this test, so it comes from the stored feed state built from
        // the stub feed file.
        assertEquals("7002", sent.getQueryParameter("group_id"));
        // the comment's text shows whole
        assertTrue(rows, rows.contains("|Great news for the river|"));
    }

    /**
     * Returns the text of the first ListView found depth-first. Each row is built by its adapter
     * with no recycled view. Returns an empty string if no list is found.
     */
    private static String rows(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            StringBuilder out = new StringBuilder();
            // The adapter may be null before the list is populated, so it is checked on every
            // pass.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                CommentDetailTest.collect(list.getAdapter().getView(i, null, list), out);
            }
            return out.toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = rows(((ViewGroup) view).getChildAt(i));
                // An empty result means this child held no list or an empty one, so the search
                // goes on with the next child.
                if (!found.isEmpty()) {
                    return found;
                }
            }
        }
        return "";
    }
}

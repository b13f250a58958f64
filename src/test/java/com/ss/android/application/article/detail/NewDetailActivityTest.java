package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedLoadState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** The detail page a feed row or a link opens: NewDetailActivity / NewVideoDetailActivity with DetailLoader. */
@RunWith(DetailTestApi.Runner.class)
public class NewDetailActivityTest {
    @Before
    public void holdFrames() {
        // the loading spinner animates for ever; frames run only when the test moves the clock
        ShadowChoreographer.setPaused(true);
    }

    /**
     * extra is pasted before the closing brace, so it must be empty or start with a comma.
     */
    private static String article(long id, String videoType, int detailType, String extra) {
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,"
                + "\"title\":\"Row " + id + "\",\"article_type\":0,\"article_url\":\"https://example.org/a/" + id + "\",\"detail_type\":" + detailType
                + ",\"video\":{\"id\":\"v" + id + "\",\"type\":\"" + videoType + "\",\"duration\":3}" + extra + "}";
    }

    /** The feed's state as the list leaves it when a row is tapped (ArticleFeedFragment.openDetail). */
    private static void feedWith(String category, String articleJson) throws Exception {
        // Each test uses its own category and article id, since the feed state in AppData and the
        // served paths outlive a single test.
        CellRef cell = new CellRef(0, category, category, 1765500300L);
        assertTrue(CellRef.extractArticle(cell, new JSONObject(articleJson)));
        List<CellRef> cells = new ArrayList<>();
        cells.add(cell);
        FeedLoadState state = new FeedLoadState();
        state.articles = cells;
        state.offset = 0;
        // List type 1 here must match the list_type that fromFeed puts in the intent, or the page
        // finds no feed.
        AppData.getInstance().putFeedStateWithSuffix(state, 1, category, null);
    }

    private static Intent fromFeed(Intent intent, String category) {
        intent.putExtra("list_type", 1);
        intent.putExtra("category", category);
        intent.putExtra("from_feed", true);
        return intent;
    }

    private static Fragment content(NewDetailActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void openDetailByIdFetchesTheFullArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must equal the path the loader requests for the ids passed to openDetail below.
        String path = "/api/830/article/full/1/8103/8103/1/";
        // a plain (neither GIF nor full-screen video) article: the page has no content fragment for it and closes
        DetailTestApi.serve(path, "{\"message\":\"success\",\"data\":" + article(8103, "native", 1, ",\"content\":\"<p>by id</p>\"") + "}");

        DetailNavigator.getInstance().openDetail(app, 8103, 8103, 1, "{}", "push", false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("view_single_id", false));
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class, started).setup().get();

        // The count is read only after the page has closed; one request means the article was
        // fetched once and not retried.
        DetailTestApi.waitFor(activity::isFinishing);
        assertEquals(1, DetailTestApi.received(path));
        // Closing for lack of a content fragment does not show the delete page.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_layout).getVisibility());
    }

    @Test
    public void deletedArticleShowsTheDeletePage() throws Exception {
        feedWith("deleted_feed", article(8104, "gif", 1, ""));
        // Pages opened from the feed load through the content path, not the full path used when
        // opening by id.
        DetailTestApi.serve("/api/830/article/content/1/8104/8104/1/", "{\"message\":\"success\",\"data\":{\"delete\":1}}");
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class,
                fromFeed(new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class), "deleted_feed"))
                .setup().get();

        DetailTestApi.waitFor(() -> activity.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE);
        // A deleted article gets no content fragment.
        assertEquals(null, content(activity));
    }

    @Test
    public void failedLoadShowsRetry() throws Exception {
        feedWith("failed_feed", article(8105, "gif", 1, ""));
        // nothing is served for this article: the API answers 404
        NewDetailActivity activity = Robolectric.buildActivity(NewDetailActivity.class,
                fromFeed(new Intent(RuntimeEnvironment.getApplication(), NewDetailActivity.class), "failed_feed"))
                .setup().get();

        View retry = activity.findViewById(R.id.retry);
        DetailTestApi.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(null, content(activity));
    }

    @Test
    public void launchesWithoutAnArticleAreRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent byBadId = new Intent(app, NewDetailActivity.class).putExtra("view_single_id", true).putExtra("group_id", 0L);
        // Each refusal happens within setup, so isFinishing is checked with no wait: a zero group
        // id, an unknown list type, and a feed category never stored.
        assertTrue(Robolectric.buildActivity(NewDetailActivity.class, byBadId).setup().get().isFinishing());

        Intent unknownList = new Intent(app, NewDetailActivity.class).putExtra("list_type", 42).putExtra("category", "x");
        assertTrue(Robolectric.buildActivity(NewDetailActivity.class, unknownList).setup().get().isFinishing());

        Intent emptyFeed = fromFeed(new Intent(app, NewDetailActivity.class), "never_loaded");
        assertTrue(Robolectric.buildActivity(NewDetailActivity.class, emptyFeed).setup().get().isFinishing());
    }
}

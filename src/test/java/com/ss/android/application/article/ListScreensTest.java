package com.ss.android.application.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;
import com.ss.android.application.article.history.HistoryActivity;
import com.ss.android.application.article.liked.LikedActivity;
import com.ss.android.application.article.myposts.MyPostsActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.ApiStubServer;

/** The Me tab's list screens, opened as MePageAdapter opens them: each asks for its list and hands its rows to the list. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Served once for the whole class. All three lists get the same feed, so every list starts
     * with the same first article.
     */
    @BeforeClass
    public static void api() throws Exception {
        String feed = new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8);
        for (String path : new String[] {"/api/830/history", "/api/830/favorites", "/api/830/liked"}) {
            LocalApi.server().serve(path, feed);
        }
        LocalApi.server().serve("/api/830/pgc/dashboard", "{\"message\":\"success\",\"data\":{\"earning_amount\":\"12.50\"}}");
        LocalApi.server().serve("/api/830/history/delete", "{\"message\":\"success\"}");
    }

    /**
     * Opens the screen with the extras the Me tab passes and waits for its list request, then for
     * at least one row. The returned list's context is the activity, which callers cast back.
     */
    private static RecyclerView openAndLoad(Class<? extends Activity> screen, String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("detail_source", "{}").putExtra("enterby", "me_tab");
        // Counting earlier requests lets await wait for this open's own request, even after other
        // tests have hit the same path.
        int before = LocalApi.server().received(path).size();
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS); // the list's first query is posted 50 ms after resume
        LocalApi.await(path, before + 1);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(path + " rows", LocalApi.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        return list;
    }

    /**
     * Same depth-first text search as a find, but it only reports whether any TextView matches.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rows are laid out and bound: the first article's title shows. */
    private static void assertRowsShow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // This title comes from the first article in feed.json, so editing that file changes this
        // expectation.
        assertTrue(shows(list, "City council opens the new river park"));
    }

    @Test
    public void favoritesShowTheSavedArticles() throws Exception {
        assertRowsShow(openAndLoad(FavoriteActivity.class, "/api/830/favorites"));
    }

    @Test
    public void likedShowsTheLikedArticles() throws Exception {
        assertRowsShow(openAndLoad(LikedActivity.class, "/api/830/liked"));
    }

    /**
     * The chain stops after resume, without making the activity visible, and that is enough for
     * the dashboard request.
     */
    @Test
    public void myPostsAsksForTheEarningsDashboard() throws Exception {
        // the posts list itself needs a signed-in user; the dashboard is asked for on every resume
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPostsActivity.class).putExtra("detail_source", "{}");
        int before = LocalApi.server().received("/api/830/pgc/dashboard").size();
        Robolectric.buildActivity(MyPostsActivity.class, intent).create().start().postCreate(null).resume();
        LocalApi.await("/api/830/pgc/dashboard", before + 1);
    }

    @Test
    public void historyClearAllAsksTheServerAndEmptiesTheList() throws Exception {
        RecyclerView list = openAndLoad(HistoryActivity.class, "/api/830/history");
        Activity activity = (Activity) list.getContext();
        int before = LocalApi.server().received("/api/830/history/delete").size();
        // Clear all asks for confirmation in a dialog. Only the right button of the latest dialog
        // confirms it.
        activity.findViewById(R.id.bottom_clear_all).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.bv.android.sdk.uilib.R.id.custom_dialog_btn_right).performClick();
        // The request at index "before" is the first one sent after the confirm click.
        ApiStubServer.Received sent = LocalApi.await("/api/830/history/delete", before + 1).get(before);
        assertEquals("POST", sent.method);
        assertTrue(sent.body, sent.body.contains("\"clear_all\":1") && sent.body.contains("\"type\":\"read\""));
        // Polls until the adapter reports no rows left.
        assertTrue(LocalApi.until(() -> list.getAdapter().getItemCount() == 0));
    }

    /** Edit (title bar) -> tap the first row -> Delete, as the user does; returns the request to path that Delete sent. */
    private static ApiStubServer.Received deleteFirstRow(RecyclerView list, String path) throws Exception {
        assertRowsShow(list);
        Activity activity = (Activity) list.getContext();
        int before = LocalApi.server().received(path).size();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // taps are throttled app-wide
        activity.findViewById(R.id.right_text).performClick();
        // Waits out the same tap throttle before the row tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // The first child is bound to the first article in the feed, group 7001, which the
        // callers' body checks rely on.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // a row's tap waits out the double-tap window
        View delete = activity.findViewById(R.id.bottom_delete);
        // Delete stays unclickable until a row is picked. A tap swallowed by the throttle shows up
        // here rather than as a missing request.
        assertTrue("a picked row enables Delete", delete.isClickable());
        delete.performClick();
        return LocalApi.await(path, before + 1).get(before);
    }

    @Test
    public void favoritesEditModeDeleteUnfavorsThePickedArticle() throws Exception {
        // Served per test because the class setup does not serve this path.
        LocalApi.server().serve("/api/830/action/push", "{\"message\":\"success\"}");
        RecyclerView list = openAndLoad(FavoriteActivity.class, "/api/830/favorites");
        int rows = list.getAdapter().getItemCount();
        ApiStubServer.Received sent = deleteFirstRow(list, "/api/830/action/push");
        assertTrue(sent.body, sent.body.contains("7001") && sent.body.contains("\"unfavorite\""));
        // The picked row is removed from the adapter, so the count drops by exactly one.
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void historyEditModeDeleteAsksTheServerToDropThePickedArticle() throws Exception {
        RecyclerView list = openAndLoad(HistoryActivity.class, "/api/830/history");
        int rows = list.getAdapter().getItemCount();
        ApiStubServer.Received sent = deleteFirstRow(list, "/api/830/history/delete");
        assertTrue(sent.body, sent.body.contains("\"groups\":[{\"id\":7001}]") && sent.body.contains("\"type\":\"read\""));
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void likedEditModeDeleteUndiggsThePickedArticle() throws Exception {
        LocalApi.server().serve("/api/830/action/push", "{\"message\":\"success\"}");
        RecyclerView list = openAndLoad(LikedActivity.class, "/api/830/liked");
        int rows = list.getAdapter().getItemCount();
        ApiStubServer.Received sent = deleteFirstRow(list, "/api/830/action/push");
        assertTrue(sent.body, sent.body.contains("\"group_id\":7001") && sent.body.contains("\"undigg\""));
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }
}

package com.ss.android.application.article.dislike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.article.dislike.ui.ArticleDislikeDialog;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.uilib.ThrottledClickListener;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** A feed row's "more" button: the "not interested" dialog lists the reasons the server's settings give; a pick is reported and the row leaves the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class ArticleDislikeTest {
    static final String STREAM = "/api/830/stream";
    static final String SETTINGS = "/api/830/service/settings";
    static final String ACTIONS = "/api/830/action/push";
    static final String ROW = "Rain expected across the region this weekend";

    private final ApiStubServer server = new ApiStubServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.serve(STREAM, new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        server.serve(ACTIONS, "{\"message\":\"success\"}");
        // a click's throttle is one flag for the whole app, reset by a task of the last test's looper
        java.lang.reflect.Field throttle = ThrottledClickListener.class.getDeclaredField("enabled");
        throttle.setAccessible(true);
        throttle.set(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a direct child of the RecyclerView) that shows the text, or null. */
    public static View row(View root, String text) {
        View view = find(root, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    Activity openFeed() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", "news_local").putExtra("channel_name", "Local");
        Activity page = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        await(() -> row(page.getWindow().getDecorView(), ROW) != null);
        return page;
    }

    Dialog tapMore(Activity page) {
        row(page.getWindow().getDecorView(), ROW).findViewById(R.id.info_pop_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ArticleDislikeDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void pickedReasonIsReportedAndTheRowLeavesTheFeed() throws Exception {
        JSONObject feedActions = new JSONObject().put("dislike_options", new JSONArray()
                .put(new JSONObject().put("title", "Too many stories from #S").put("type", 1).put("target_type", "source"))
                .put(new JSONObject().put("title", "Low quality").put("type", 2).put("target_type", "article")));
        server.serve(SETTINGS, new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("app", new JSONObject().put("feed_actions", feedActions))).toString());
        AppData.getInstance().requestSettings();
        await(() -> AppData.getInstance().getFeedActionsModel() != null);
        Activity page = openFeed();

        Dialog dialog = tapMore(page);
        View window = dialog.getWindow().getDecorView();
        RecyclerView reasons = window.findViewById(R.id.recycler_list);
        assertEquals(2, reasons.getAdapter().getItemCount());
        assertNotNull(find(window, "Too many stories from Weather Desk")); // #S: the row's source
        View lowQuality = row(window, "Low quality");
        assertNotNull(lowQuality);
        assertEquals(View.GONE, window.findViewById(R.id.submit_btn).getVisibility());

        lowQuality.performClick();

        await(() -> !server.received(ACTIONS).isEmpty());
        JSONObject action = new JSONObject(server.received(ACTIONS).get(0).body).getJSONArray("actions").getJSONObject(0);
        assertEquals("dislike", action.getString("action_type"));
        assertEquals(7002L, action.getLong("group_id"));
        assertEquals(7002L, action.getLong("item_id"));
        assertEquals("[2]", action.getJSONArray("reasons").toString());
        await(() -> !dialog.isShowing());
        await(() -> row(page.getWindow().getDecorView(), ROW) == null);
        assertNotNull(row(page.getWindow().getDecorView(), "Home side wins the cup final"));
    }

    @Test
    public void reasonNamesASourceWithADollarSign() throws Exception {
        server.serve(STREAM, new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8)
                .replace("Weather Desk", "$5 Weather"));
        JSONObject feedActions = new JSONObject().put("dislike_options", new JSONArray()
                .put(new JSONObject().put("title", "Too many stories from #S").put("type", 1).put("target_type", "source"))
                .put(new JSONObject().put("title", "Low quality").put("type", 2).put("target_type", "article")));
        server.serve(SETTINGS, new JSONObject().put("message", "success").put("data", new JSONObject()
                .put("app", new JSONObject().put("feed_actions", feedActions))).toString());
        AppData.getInstance().requestSettings();
        await(() -> AppData.getInstance().getFeedActionsModel() != null);
        Activity page = openFeed();

        Dialog dialog = tapMore(page);
        assertNotNull(find(dialog.getWindow().getDecorView(), "Too many stories from $5 Weather"));
    }

    @Test
    public void withoutFeedActionsInTheSettingsTheDialogOffersTheDefaultReasons() throws Exception {
        server.serve(SETTINGS, "{\"message\":\"success\",\"data\":{\"app\":{}}}");
        AppData.getInstance().requestSettings();
        await(() -> !server.received(SETTINGS).isEmpty() && AppData.getInstance().getFeedActionsModel() == null);
        Activity page = openFeed();

        Dialog dialog = tapMore(page);
        View window = dialog.getWindow().getDecorView();
        RecyclerView reasons = window.findViewById(R.id.recycler_list);
        assertEquals(4, reasons.getAdapter().getItemCount());
        assertNotNull(find(window, page.getString(R.string.dislike_dlg_label_low_quality)));
        List<ApiStubServer.Received> sent = server.received(ACTIONS);
        assertTrue(sent.isEmpty());
        assertFalse(row(page.getWindow().getDecorView(), ROW) == null);
    }
}

package com.ss.android.uilib.feed.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.commonbusiness.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;

/** The feed list's footer (a FeedLoadStateView): "more" while the server has more, and a tap loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class FeedFooterTest {
    private static final String STREAM = "/api/830/stream";
    private final ApiStubServer server = new ApiStubServer();

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round moves the main looper's clock 20 ms and also sleeps 20 ms of real time. This
        // lets both posted UI work and the server's answer progress. After 30 s the assert fails.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void moreOnTheFooterAsksTheServerForTheNextPage() throws Exception {
        server.start();
        String feed = new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8);
        // The fixture says there is no more to load. The replace relies on the exact text
        // "\"has_more\": false", and if it does not match, nothing changes and no footer "more"
        // appears.
        server.serve(STREAM, feed.replace("\"has_more\": false", "\"has_more\": true"));
        Activity from = Robolectric.setupActivity(Activity.class);
        // The channel is opened through the router. The intent it starts is taken and launched by
        // hand.
        UrlRouter.getInstance().openUrl(from, UrlRouter.getScheme() + "://channel?category=news_local&name=Local", null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        final CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();

        final RecyclerView list = findList(activity.getWindow().getDecorView());
        // More than 3 items means the first page of the feed has arrived.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        // Scrolling to the last item binds the footer, so its "more" view can show.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> activity.findViewById(R.id.ss_more) != null
                && activity.findViewById(R.id.ss_more).getVisibility() == View.VISIBLE);
        int before = server.received(STREAM).size();

        activity.findViewById(R.id.ss_more).performClick();

        waitUntil(() -> server.received(STREAM).size() > before);
        // Exactly one more request: one tap loads one page.
        assertEquals(before + 1, server.received(STREAM).size());
    }
}

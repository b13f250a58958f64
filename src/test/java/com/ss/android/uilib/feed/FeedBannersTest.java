package com.ss.android.uilib.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.display.DisplaySettings;
import com.ss.android.application.article.dislike.ArticleDislikeTest;
import com.ss.android.application.article.feed.CategoryActivity;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.ss.android.uilib.feed.guide.UserGuideFloatingView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

/** The feed's "N new items" banner shows the refresh answer's tip and goes away on the next pull. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class FeedBannersTest {
    static final String STREAM = "/api/830/stream";
    /**
     * A fresh stub server per test instance, started before and stopped after each test.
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

    static Activity openChannel(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", category).putExtra("channel_name", "Channel");
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    static void pullToRefresh(Activity page) throws Exception {
        // SwipeRefreshLayout exposes no public way to fire its refresh listener. The private
        // mListener is read by reflection and called as a pull would call it. Renaming that field
        // in the library breaks this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.refresh_layout))).onRefresh();
    }

    @Test
    public void newItemsBannerShowsThePullsTipAndGoesOnTheNextPull() throws Exception {
        server.serve(STREAM, new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        Activity page = openChannel("news_local");
        // The banner is found through the refresh layout's parent, since it sits beside the list
        // rather than inside it.
        TextView banner = ((View) page.findViewById(R.id.refresh_layout).getParent()).findViewById(R.id.notify_view);
        ArticleDislikeTest.await(() -> ArticleDislikeTest.row(page.getWindow().getDecorView(), "City council") != null);
        // the first fill is a refresh too: its tip shows
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("3 new stories", banner.getText().toString());

        // The request count is taken before the pull, so the wait below can see the new request.
        int before = server.received(STREAM).size();
        pullToRefresh(page);
        // The banner hides as soon as the pull starts, before the answer arrives.
        assertEquals(View.GONE, banner.getVisibility());
        // The wait needs both the new request and the banner showing again.
        ArticleDislikeTest.await(() -> server.received(STREAM).size() > before && banner.getVisibility() == View.VISIBLE);
        assertEquals("3 new stories", banner.getText().toString());
    }

    static String videoRow(int id, String title) {
        // The title is spliced in unescaped, so it must not contain quotes or backslashes.
        return "{\"cell_type\":0,\"group_id\":" + id + ",\"item_id\":" + id + ",\"aggr_type\":1,\"behot_time\":1765500300,"
                + "\"title\":\"" + title + "\",\"source\":\"Video Desk\",\"list_style\":3,\"url\":\"https://example.org/v/" + id + "\","
                + "\"log_pb\":\"{}\",\"video\":{\"id\":\"v" + id + "\",\"duration\":30,\"width\":300,\"height\":200},"
                + "\"large_image\":{\"url\":\"https://example.org/" + id + ".jpg\",\"width\":300,\"height\":200}}";
    }

    @Test
    public void topicGuideShowsOnceOnAFullyShownVideoRowAndHidesAfterTenSeconds() throws Exception {
        server.serve(STREAM, "{\"message\":\"success\",\"has_more\":false,\"data\":["
                + videoRow(7401, "Ferry crossing at night") + "," + videoRow(7402, "Harbour lights at dawn") + "]}");
        // The flag starts false. Showing the guide sets it, and once set it keeps the guide from
        // showing again.
        assertFalse(DisplaySettings.getInstance().isTopicEntranceFloatingWindowShown());
        // Robolectric's default choreographer runs each animation to its end at once and moves the clock on with it:
        // the bubble's 10 s hide would pass within the first idle. Frames follow the clock here.
        ShadowChoreographer.setPaused(true);
        Activity page = openChannel("news_video");
        ArticleDislikeTest.await(() -> findGuide(page.getWindow().getDecorView()) != null);
        UserGuideFloatingView guide = findGuide(page.getWindow().getDecorView());
        // The one guide on the page sits inside the first video row.
        assertSame(guide, findGuide(ArticleDislikeTest.row(page.getWindow().getDecorView(), "Ferry crossing")));
        assertNotNull(ArticleDislikeTest.find(guide, page.getString(R.string.topic_feed_entrance_tip)));
        assertTrue(DisplaySettings.getInstance().isTopicEntranceFloatingWindowShown());

        // 9 s in, the guide is still up at full scale. After 11 s in total it is gone.
        idleInFrames(9000);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(1f, guide.getScaleX(), 0.01f);
        idleInFrames(2000);
        assertEquals(View.GONE, guide.getVisibility());

        // the next video row, brought fully into view, shows no guide: it shows once app-wide
        RecyclerView list = (RecyclerView) ArticleDislikeTest.row(page.getWindow().getDecorView(), "Ferry crossing").getParent();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ArticleDislikeTest.await(() -> ArticleDislikeTest.row(page.getWindow().getDecorView(), "Harbour lights") != null);
        View next = ArticleDislikeTest.row(page.getWindow().getDecorView(), "Harbour lights");
        // One more second lets the scroll and its layout settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Rect shown = new Rect();
        // The row is fully in view: its visible rect reaches its own bottom.
        assertTrue(next.getLocalVisibleRect(shown) && shown.bottom == next.getHeight());
        UserGuideFloatingView other = findGuide(next);
        assertTrue(other == null || other.getVisibility() != View.VISIBLE);
    }

    /** Moves the clock on in short steps, so that each animation frame on the way runs at its time. */
    static void idleInFrames(long millis) {
        // 50 ms steps, so 9000 ms is 180 steps, each running any frame that falls due.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * setPaused is static, so it is reset after each test or it would carry into the next one.
     */
    @After
    public void unpauseChoreographer() {
        ShadowChoreographer.setPaused(false);
    }

    static UserGuideFloatingView findGuide(View view) {
        // Depth-first; returns the first guide view found, or null.
        if (view instanceof UserGuideFloatingView) {
            return (UserGuideFloatingView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                UserGuideFloatingView found = findGuide(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

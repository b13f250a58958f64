package com.ss.android.application.article.comment;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.SourceParamProvider;
import com.ss.android.framework.page.BaseActivity;
import com.ss.android.framework.statistic.event.AppLogEvent;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stubserver.ApiStubServer;

/** The comment section that the video list (DoubleListVideoActivity) lays over a playing video, and the time its comments stay on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class LiveVideoCommentTest {
    /** A page that plays videos and hands the overlay its source params, as the video list does. */
    public static class VideoHost extends BaseActivity implements SourceParamProvider {
        /**
         * A fresh parameter object is returned on every call.
         */
        @Override
        public AppLogEvent getSourceParam() {
            return new AppEvents.SourceParams();
        }

        @Override
        public AppLogEvent getStatParam(boolean view) {
            return new AppEvents.ViewParams();
        }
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

    /** The texts of the list's rows, each bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    static String rows(RecyclerView list) {
        // The holder type is unknown here, so the adapter is treated as one of plain ViewHolders.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Builds a fresh holder for each row instead of reading laid-out children, so rows
            // count even if the list was never measured.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            CommentDetailTest.collect(holder.itemView, out);
        }
        return out.toString();
    }

    @Test
    public void overlayListsTheVideosComments() throws Exception {
        server.serve(CommentPopupTest.COMMENTS, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"total_count\":1,\"data\":["
                + "{\"id\":951,\"text\":\"What a catch at the end\",\"user_name\":\"dog\"}]}}");
        Article video = new Article(7201L, 7201L, 1);
        // Set to the served total, 1.
        video.mCommentCount = 1;
        VideoHost host = Robolectric.buildActivity(VideoHost.class).setup().get();
        Fragment overlay = CommentFactory.createLiveVideoFragment(video, false, "req1", "click_headline", "video");
        // commitNow so that the overlay's view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overlay, "comment_section_fragment").commitNow();

        RecyclerView list = overlay.getView().findViewById(R.id.recycler_view);
        String rows = "";
        long end = System.currentTimeMillis() + 30000;
        while (!rows.contains("What a catch") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // idleFor moves the looper clock 20 ms on each pass, so delayed posts run too, not
            // only the ones already due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            rows = rows(list);
        }
        assertTrue(rows, rows.contains("What a catch at the end"));
        Uri sent = Uri.parse(server.received(CommentPopupTest.COMMENTS).get(0).pathAndQuery);
        assertEquals("7201", sent.getQueryParameter("group_id"));
        assertEquals(View.VISIBLE, overlay.getView().findViewById(R.id.add_comment_bar).getVisibility());
    }

    @Test
    public void overlayReportsHowLongItsCommentsStayed() throws Exception {
        LocalApi.startInitDone();
        server.serve(CommentPopupTest.COMMENTS, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"total_count\":2,\"data\":["
                + "{\"id\":961,\"text\":\"First\",\"user_name\":\"a\"},{\"id\":962,\"text\":\"Second\",\"user_name\":\"b\"}]}}");
        Article video = new Article(7202L, 7202L, 1);
        video.mCommentCount = 2;
        ActivityController<VideoHost> host = Robolectric.buildActivity(VideoHost.class).setup();
        Fragment overlay = CommentFactory.createLiveVideoFragment(video, false, "req2", "click_headline", "video");
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, overlay, "comment_section_fragment").commitNow();
        RecyclerView list = overlay.getView().findViewById(R.id.recycler_view);
        // Waits for the second row, so both comments are shown before the timed stay starts.
        long loaded = System.currentTimeMillis() + 30000;
        while (!rows(list).contains("Second") && System.currentTimeMillis() < loaded) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the comments are on screen for three seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Pausing the host ends the stay. The event is then looked for under the AppLog tag.
        host.pause();
        String stay = null;
        long end = System.currentTimeMillis() + 30000;
        while (stay == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // All AppLog entries are rescanned on each pass, and the last matching one is kept.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                if (item.msg.startsWith("article_comment_area_stay")) {
                    stay = item.msg;
                }
            }
        }
        // Used only in the failure message. It collects AppLog entries, entries tagged with Event
        // or mentioning stay, and entries with an exception, each cut to 160 characters.
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && (item.tag.equals("AppLog") || item.tag.contains("Event") || item.msg.toLowerCase().contains("stay")
                    || item.throwable != null)) {
                logged.append(item.tag).append(": ").append(item.msg, 0, Math.min(item.msg.length(), 160)).append(" ").append(item.throwable).append("\n");
            }
        }
        assertNotNull("no comment-area stay reported; logged:\n" + logged, stay);
        // Matches digits and dots, so both 3000 and 3000.0 parse. Three seconds of looper time
        // must give at least 3000.
        Matcher duration = Pattern.compile("\"duration\":([0-9.]+)").matcher(stay);
        assertTrue(stay, duration.find());
        assertTrue(stay, Double.parseDouble(duration.group(1)) >= 3000);
        // 2 is both the served total and the video's mCommentCount.
        assertTrue(stay, stay.contains("\"article_comment_count\":2"));
    }
}

package com.bytedance.article.common.impression;

import com.ss.android.application.LocalApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.framework.impression.ArticleImpressionRecorder;
import com.ss.android.framework.statistic.context.EventParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * View-based impressions of the comment list: a comment row (an ImpressionRelativeLayout bound as CommentAdapter
 * binds it) shown for 2 s, then the page pauses and reports (CommentListFragment.reportImpression): one
 * comment_impression event with the row's stay time and ids reaches the app-log SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentImpressionTest {

    @Test
    public void aCommentRowShownOnThePageIsReportedWithItsStayTime() throws Exception {
        LocalApi.startInitDone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImpressionRelativeLayout row = new ImpressionRelativeLayout(activity);
        FrameLayout root = new FrameLayout(activity);
        // Gives the row a fixed non-zero size inside the content view.
        root.addView(row, new ViewGroup.LayoutParams(300, 120));
        activity.setContentView(root);
        // Lets layout and attach finish before the row is registered for impressions.
        shadowOf(Looper.getMainLooper()).idle();

        EventParams params = new EventParams(getClass());
        params.putString("impr_id", "imp-9");
        CommentItem comment = new CommentItem();
        // The numeric id 501 is expected back as the string "501" in comment_id.
        comment.parseFromJson(new JSONObject().put("id", 501).put("text", "nice"));
        ArticleImpressionRecorder recorder = new ArticleImpressionRecorder();
        ImpressionGroup article = new ImpressionGroup() {
            public int getId() { return 20; }
            public String getName() { return "77"; }
            public JSONObject getExtra() { return null; }
        };

        // Resumed before the row is added, so timing starts at the add.
        recorder.resumeImpressions();
        recorder.addImpression(article, comment.getImpressionItem("comment_area", params), row);
        // The looper clock moves exactly 2000 ms, which is why the duration can be asserted as
        // exactly 2000.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        recorder.pauseImpressions();
        // The same params go into the report, and they carry the impr_id checked below.
        ImpressionReporter.reportImpressions(activity, recorder.getImpressions(), params);

        List<String> events = new ArrayList<>();
        long end = System.currentTimeMillis() + 30000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
                if (item.msg.startsWith("comment_impression")) {
                    events.add(item.msg);
                }
            }
        }
        // Only one comment_impression may be logged for the one row.
        assertEquals(events.toString(), 1, events.size());
        JSONObject sent = new JSONObject(events.get(0).substring(events.get(0).indexOf('{')));
        assertEquals(2000L, sent.getLong("duration"));
        assertEquals("501", sent.getString("comment_id"));
        assertEquals("comment_area", sent.getString("comment_position"));
        assertTrue(sent.toString(), "imp-9".equals(sent.optString("impr_id")));
    }
}

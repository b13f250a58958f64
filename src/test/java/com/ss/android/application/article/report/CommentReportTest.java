package com.ss.android.application.article.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.framework.statistic.context.EventParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** Reporting a comment: the report sheet sends the reason text as a report action and tells the listener the result. */
@RunWith(RobolectricTestRunner.class)
public class CommentReportTest {
    static final String ACTION = "/api/830/action/push";

    private final ApiStubServer server = new ApiStubServer();
    private int resultCode;

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commentReportIsSentAsReportAction() throws Exception {
        server.serve(ACTION, "{\"message\":\"success\"}");
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommentItem comment = new CommentItem();
        comment.parseFromJson(new JSONObject("{\"id\":701,\"text\":\"rude words\",\"group_id\":9001,\"item_id\":9002}"));
        CommentReportManager.getInstance().showCommentReport(activity, comment, null, new ReportDialog.ReportListener() {
            @Override
            public void onReportSubmitted(Intent intent) {
            }

            @Override
            public void onReportResult(int code, Intent intent) {
                resultCode = code;
            }
        }, null, new EventParams(CommentReportTest.class));
        shadowOf(Looper.getMainLooper()).idle();
        ReportDialog dialog = CommentReportManager.getInstance().getDialog();
        assertNotNull(dialog);

        // what the free-text input (ReportInputDialog) hands back on its submit button
        dialog.onSubmit("insults other readers");
        long end = System.currentTimeMillis() + 30000;
        while (resultCode == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(114, resultCode);
        JSONObject action = new JSONObject(server.received(ACTION).get(0).body).getJSONArray("actions").getJSONObject(0);
        assertEquals("comment", action.getString("target_type"));
        assertEquals(701L, action.getLong("comment_id"));
        assertEquals("insults other readers", action.getString("report_text"));
    }
}

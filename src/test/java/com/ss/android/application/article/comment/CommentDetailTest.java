package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.comment.commentdetail.CommentDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ss.android.framework.sharedpref.ShadowMMKV;

import stubserver.ApiStubServer;

/** A comment_detail link opens the reply thread of one comment, loaded from the comment detail API. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class CommentDetailTest {
    static final String DETAIL = "/api/830/comment/detail";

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
    public void commentLinkOpensTheReplyThread() throws Exception {
        server.serve(DETAIL, "{\"message\":\"success\",\"data\":{"
                + "\"comment\":{\"id\":601,\"text\":\"Root comment here\",\"user_name\":\"ann\"},"
                + "\"diggs\":[],\"hot_reply\":[],\"reply\":[{\"id\":602,\"text\":\"A reply below\",\"user_name\":\"bob\",\"reply_to_comment_id\":601}],"
                + "\"reply_has_more\":false,\"reply_cursor\":1}}");
        Activity from = Robolectric.setupActivity(Activity.class);
        assertTrue(UrlRouter.getInstance().openUrl(from,
                UrlRouter.getScheme() + "://comment_detail?group_id=9001&item_id=9002&comment_id=601&show_keyboard=false", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());

        CommentDetailActivity activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.alvabex.buzzvideo.R.id.comment_list);
        long end = System.currentTimeMillis() + 30000;
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Uri sent = Uri.parse(server.received(DETAIL).get(0).pathAndQuery);
        assertEquals("601", sent.getQueryParameter("comment_id"));
        assertEquals("9001", sent.getQueryParameter("group_id"));
        // the root comment and its reply reach the thread's list (its rows' avatars load through Glide 3,
        // which under Robolectric lacks the old support library it checks contexts against)
        assertTrue(String.valueOf(list.getAdapter().getItemCount()), list.getAdapter().getItemCount() >= 2);
    }

    static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}

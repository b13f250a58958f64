package com.ss.android.application.article.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.comment.commentdetail.CommentDetailActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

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

import com.ss.android.framework.sharedpref.ShadowMMKV;

import stubserver.ApiStubServer;

/** A comment_detail link opens the reply thread of one comment, loaded from the comment detail API. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class CommentDetailTest {
    static final String DETAIL = "/api/830/comment/detail";
    static final String POST = "/api/830/comment/post_comment";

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
        // The account must be logged in before a reply can be posted, so the test waits for it
        // below.
        server.serve("/api/830/auth/get_user_info", "{\"message\":\"success\",\"data\":{\"name\":\"Cid\",\"user_id\":77}}");
        server.serve(DETAIL, "{\"message\":\"success\",\"data\":{\"article\":{\"title\":\"Rain in the valley\"},"
                + "\"comment\":{\"id\":601,\"text\":\"Root comment here\",\"user_name\":\"ann\"},"
                + "\"diggs\":[],\"hot_reply\":[],\"reply\":[{\"id\":602,\"text\":\"A reply below\",\"user_name\":\"bob\",\"reply_to_comment_id\":601}],"
                + "\"reply_has_more\":false,\"reply_cursor\":1}}");
        server.serve(POST, "{\"message\":\"success\",\"data\":{\"id\":603,\"text\":\"My own reply\",\"user_name\":\"Cid\"}}");
        SocialAccountManager accounts = SocialAccountManager.getInstance();
        accounts.refreshAccount(RuntimeEnvironment.getApplication());
        waitUntil(accounts::isLoggedIn);
        Activity from = Robolectric.setupActivity(Activity.class);
        // The link only starts an intent. The activity is then built from the intent the shadow
        // recorded.
        assertTrue(UrlRouter.getInstance().openUrl(from,
                UrlRouter.getScheme() + "://comment_detail?group_id=9001&item_id=9002&comment_id=601&show_keyboard=false", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());

        // visible() attaches the window, so the list gets a real size and lays out rows.
        CommentDetailActivity activity = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.comment_list);
        // Three items: the root comment, the replies' title and the one reply.
        waitUntil(() -> list.getAdapter().getItemCount() >= 3);
        Uri sent = Uri.parse(server.received(DETAIL).get(0).pathAndQuery);
        assertEquals("601", sent.getQueryParameter("comment_id"));
        assertEquals("9001", sent.getQueryParameter("group_id"));
        // the root comment, the replies' title and the reply, laid out in the page as it scrolls
        String rows = scrolledThrough(list);
        assertTrue(rows, rows.contains("Root comment here|") && rows.contains("A reply below|")
                && rows.contains(activity.getString(R.string.other_replies) + "|"));

        // the reply bar opens the input; the posted reply joins the thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app-wide click throttle
        activity.findViewById(R.id.comment_detail_tool_bar).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.ss_share_text)).setText("My own reply");
        // The posted reply must appear as a fourth item.
        input.findViewById(R.id.publish_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() >= 4);
        assertTrue(scrolledThrough(list).contains("My own reply|"));
        // The reply is posted against the root comment 601.
        assertEquals(601L, new JSONObject(server.received(POST).get(0).body).getLong("reply_to_comment_id"));
    }

    /**
     * Scrolls to each position so every row is bound, and collects what is laid out each time.
     * Rows can repeat in the result, so callers check with contains.
     */
    private static String scrolledThrough(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // Fails at once if the list has not been laid out, rather than collecting nothing.
            assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
            collect(list, out);
        }
        return out.toString();
    }

    /**
     * Polls for up to 30 seconds, running the main looper, then asserts the condition. Unlike a
     * plain poll, a timeout fails the test here.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Depth-first, each TextView's text followed by '|'. The other comment tests in this package
     * use it too.
     */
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

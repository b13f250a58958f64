package com.ss.android.application.article.myposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.myposts.view.MyPostActionDialog;
import com.ss.android.application.social.account.client.email.view.EmailLoginTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiStubServer;

/** My posts (MePageAdapter opens MyPostsActivity): a signed-in user's posts are listed, and a post's menu deletes it. */
@RunWith(RobolectricTestRunner.class)
public class MyPostActionTest {
    static final String LIST = "/api/830/stream/my_posts";
    static final String DELETE = "/api/830/article/pgc/delete";
    static final String ROW = "Rain expected across the region this weekend";

    /**
     * Served once for the class; the login answer's user_id 42 is what openSignedIn waits for.
     */
    @BeforeClass
    public static void api() throws Exception {
        // Read relative to the working directory the tests run in.
        LocalApi.server().serve(LIST, new String(Files.readAllBytes(Paths.get("stubs/stubserver/feed.json")), StandardCharsets.UTF_8));
        LocalApi.server().serve(DELETE, "{\"message\":\"success\",\"data\":{\"code\":0,\"item_id\":\"7002\"}}");
        LocalApi.server().serve("/api/830/login/email", "{\"message\":\"success\",\"data\":{\"name\":\"Ann\",\"user_id\":42}}");
    }

    /**
     * Unlike rowWithText, this gives null when the text has no RecyclerView ancestor.
     */
    static View row(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (v != null && !(v.getParent() instanceof RecyclerView)) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Measures and lays out on every call so rows bound after a data change can be found.
     */
    static View laidOutRow(MyPostsActivity page, String text) {
        View decor = page.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
        return row(decor, text);
    }

    /** Signs in (email), opens my posts as the me tab does, and waits for the server's posts to show. */
    static MyPostsActivity openSignedIn() throws Exception {
        SocialAccountManager accounts = SocialAccountManager.getInstance();
        // The callbacks are unused; the sign-in is observed by polling below.
        accounts.loginWithEmail(RuntimeEnvironment.getApplication(), "ann@example.com", "pw", new EmailLoginTask.EmailLoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(String message) {
            }
        });
        assertTrue(LocalApi.until(() -> accounts.isLoggedIn() && accounts.getUserId() == 42L));
        MyPostsActivity page = Robolectric.buildActivity(MyPostsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPostsActivity.class).putExtra("detail_source", "{}")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60)); // the list's first query is posted 50 ms after resume
        List<ApiStubServer.Received> asked = LocalApi.await(LIST, 1);
        // The first query asks for 20 posts.
        assertEquals("20", Uri.parse(asked.get(0).pathAndQuery).getQueryParameter("count"));
        assertTrue(LocalApi.until(() -> laidOutRow(page, ROW) != null));
        return page;
    }

    @Test
    public void aPostsMenuDeletesItOnTheServerAndTheRowGoes() throws Exception {
        MyPostsActivity page = openSignedIn();
        // The row's info_pop_icon opens that post's menu.
        laidOutRow(page, ROW).findViewById(R.id.info_pop_icon).performClick();
        // Lets the dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(menu), menu instanceof MyPostActionDialog && menu.isShowing());
        menu.findViewById(R.id.my_post_delete_layout).performClick();

        List<ApiStubServer.Received> sent = LocalApi.await(DELETE, 1);
        assertEquals("POST", sent.get(0).method);
        // The request must name the post's item_id and carry a sign field.
        assertTrue(sent.get(0).body, sent.get(0).body.contains("\"item_id\":\"7002\"") && sent.get(0).body.contains("\"sign\":"));
        assertTrue(LocalApi.until(() -> laidOutRow(page, ROW) == null));
        // The other post stays, so only the deleted row was removed, not the whole list.
        assertNotNull(laidOutRow(page, "City council opens the new river park"));
    }
}

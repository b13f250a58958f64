package com.ss.android.application.article.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.application.article.notification.init.NotificationModuleRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification inbox, opened as the Me tab opens it (through the registry the start fills). */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {
    /**
     * The inbox's list route; only the inbox test requests it.
     */
    static final String LIST = "/api/830/notification/list";

    @BeforeClass
    public static void api() {
        LocalApi.server().serve(LIST, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"data\":["
                + "{\"msg_id\":11,\"type\":1,\"content\":\"Alice liked your post\",\"create_time\":1700000000,"
                + "\"link\":\"sslocal://detail?group_id=1\",\"user\":{\"name\":\"Alice\",\"id\":5}}]}}");
        // INFO is declared further down, but as a compile-time constant it already holds its value
        // when this runs.
        LocalApi.server().serve(INFO, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"data\":["
                + "{\"msg_id\":12,\"type\":111,\"content\":\"Bob followed you\",\"create_time\":1700000000,"
                + "\"user\":{\"screen_name\":\"Bob Follower\",\"user_id\":6}}]}}");
    }

    static final String INFO = "/api/830/notification/info";

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals text; "Bob" alone
     * would not match a row showing "Bob Follower".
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

    @Test
    public void newFollowersLinkOpensTheirList() throws Exception {
        // a "new followers" entry of the inbox links to notification_detail (UrlRouter)
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The router starts an activity from the plain host; the followers page is then built from
        // that intent alone, so only what the link carried reaches it.
        UrlRouter.getInstance().openUrl(from, "sslocal://notification_detail?msg_type=111&msg_id=12", new EventParams(NotificationInboxTest.class));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Activity followers = (Activity) Robolectric.buildActivity((Class) NotificationModuleRegistry.followListActivityClass, next).setup().get();
        // Waits for the first info request; its msg_id must be the 12 from the link.
        String sent = LocalApi.await(INFO, 1).get(0).pathAndQuery;
        assertEquals("12", Uri.parse(sent).getQueryParameter("msg_id"));
        View decor = followers.getWindow().getDecorView();
        // The decor is measured and laid out on every poll because RecyclerView creates item views
        // only during layout; without it shows finds no row.
        assertTrue(LocalApi.until(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 1600);
            return shows(decor, "Bob Follower");
        }));
    }

    @Test
    public void inboxShowsTheServersNotifications() throws Exception {
        assertNotNull(NotificationModuleRegistry.notificationActivityClass);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationModuleRegistry.notificationActivityClass)
                .putExtra("detail_source", "{}");
        // LocalApi's server is shared, so earlier list requests may already be recorded; the wait
        // asks for one beyond that count.
        int before = LocalApi.server().received(LIST).size();
        Activity activity = (Activity) Robolectric.buildActivity((Class) NotificationModuleRegistry.notificationActivityClass, intent).setup().get();
        LocalApi.await(LIST, before + 1);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Items appear only after the list response is parsed, hence the wait instead of an
        // immediate count.
        assertTrue(LocalApi.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
    }
}

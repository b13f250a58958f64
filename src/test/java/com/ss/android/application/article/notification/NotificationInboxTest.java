package com.ss.android.application.article.notification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.LocalApi;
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
    static final String LIST = "/api/830/notification/list";

    @BeforeClass
    public static void api() {
        LocalApi.server().serve(LIST, "{\"message\":\"success\",\"data\":{\"has_more\":false,\"data\":["
                + "{\"msg_id\":11,\"type\":1,\"content\":\"Alice liked your post\",\"create_time\":1700000000,"
                + "\"link\":\"sslocal://detail?group_id=1\",\"user\":{\"name\":\"Alice\",\"id\":5}}]}}");
    }

    @Test
    public void inboxShowsTheServersNotifications() throws Exception {
        assertNotNull(NotificationModuleRegistry.notificationActivityClass);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationModuleRegistry.notificationActivityClass)
                .putExtra("detail_source", "{}");
        int before = LocalApi.server().received(LIST).size();
        Activity activity = (Activity) Robolectric.buildActivity((Class) NotificationModuleRegistry.notificationActivityClass, intent).setup().get();
        LocalApi.await(LIST, before + 1);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(LocalApi.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
    }
}

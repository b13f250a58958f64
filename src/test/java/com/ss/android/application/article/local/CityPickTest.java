package com.ss.android.application.article.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.bus.CitySelectEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The city picker the local tab's web page opens: cities from the server; a tap picks one and closes. */
@RunWith(RobolectricTestRunner.class)
public class CityPickTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }
    static final String PATH = "/api/830/service/location_list";

    public static class Events {
        final List<CitySelectEvent> got = new ArrayList<>();

        @Subscribe
        public void onEvent(CitySelectEvent e) {
            got.add(e);
        }
    }

    @Test
    public void pickingACityPostsItAndCloses() throws Exception {
        LocalApi.server().serve(PATH, "{\"message\":\"success\",\"data\":{\"top\":[],\"state\":[],\"city\":["
                + "{\"channel_id\":101,\"channel_name\":\"Austin\",\"channel_list_name\":\"Austin\",\"channel_parameter\":\"austin\"},"
                + "{\"channel_id\":102,\"channel_name\":\"Boston\",\"channel_list_name\":\"Boston\",\"channel_parameter\":\"boston\"}]}}");
        Events events = new Events();
        EventBus.getDefault().register(events);
        assertNotNull(CityPickRegistry.activityClass); // set by CityModuleInit at the start
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityPickRegistry.activityClass)
                .putExtra("channel_detail_source", "{}").putExtra("current_tab", 0);
        Activity activity = (Activity) Robolectric.buildActivity((Class) CityPickRegistry.activityClass, intent).setup().get();
        LocalApi.await(PATH, 1);
        View root = activity.getWindow().getDecorView();
        assertTrue(LocalApi.until(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // layout frames
            return findText(root, "Boston") != null;
        }));
        View row = findText(root, "Boston");
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(1, events.got.size());
        assertEquals("102", events.got.get(0).item.category);
        assertTrue(activity.isFinishing());
        EventBus.getDefault().unregister(events);
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

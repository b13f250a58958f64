package com.ss.android.application.app.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.application.LocalApi;
import com.ss.android.application.article.favor.FavoriteActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiStubServer;

/** A resumed screen makes the alert manager send the usage counters and ask the server for alerts. */
@RunWith(RobolectricTestRunner.class)
public class AlertFetchTest {

    @BeforeClass
    public static void api() {
        LocalApi.server(); // before the application, which reads the API's base URL once
    }

    @Test
    public void resumeAsksTheServerForAlerts() throws Exception {
        // The answer is served before the screen starts, because resuming the screen sends the
        // request.
        LocalApi.server().serve("/api/830/service/check_alert", "{\"message\":\"success\",\"data\":{}}");
        Robolectric.buildActivity(FavoriteActivity.class, new Intent().putExtra("detail_source", "{}")).setup();
        // This waits up to 30 s. get(0) is the first request, the one the resume sent.
        ApiStubServer.Received sent = LocalApi.await("/api/830/service/check_alert", 1).get(0);
        assertEquals("POST", sent.method);
        // The body is the failure message, so a failing run shows what was sent.
        assertTrue(sent.body, new JSONObject(sent.body).has("app_active_count"));
    }
}

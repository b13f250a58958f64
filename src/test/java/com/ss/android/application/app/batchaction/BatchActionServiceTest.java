package com.ss.android.application.app.batchaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.application.LocalApi;
import com.ss.android.application.app.core.AppData;
import com.ss.android.detailaction.ActionLogger;
import com.ss.android.detailaction.DetailActionParams;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiStubServer;

/** Offline actions: the service the main page starts (MainPageExitController) sends the stored actions and drops them once sent. */
@RunWith(RobolectricTestRunner.class)
public class BatchActionServiceTest {
    static final String PATH = "/api/830/action/push";

    @BeforeClass
    public static void api() {
        // Started before the application, which reads the API's base URL once.
        LocalApi.server();
    }

    @Test
    public void storedActionsAreSentAndDropped() throws Exception {
        LocalApi.server().serve(PATH, "{\"message\":\"success\"}");
        AppData data = AppData.getInstance();
        long now = System.currentTimeMillis();
        // Action types 1 and 4 are sent as digg and favorite, as asserted below. The timestamps
        // differ by 1 ms.
        data.addDetailAction(new ActionLogger(new DetailActionParams(7001L, 7001L, 1), 1, 1, "{}", now));
        data.addDetailAction(new ActionLogger(new DetailActionParams(7002L, 7002L, 1), 4, 1, "{}", now + 1));
        // The actions are stored off the calling thread, so this waits until both rows can be
        // read.
        assertTrue(LocalApi.until(() -> data.queryDetailActions(0, 200).size() == 2));

        // create followed by one start command, with startId 1, runs one send.
        Robolectric.buildService(BatchActionService.class,
                new Intent(RuntimeEnvironment.getApplication(), BatchActionService.class)).create().startCommand(0, 1);
        List<ApiStubServer.Received> sent = LocalApi.await(PATH, 1);
        String body = sent.get(0).body;
        assertEquals("POST", sent.get(0).method);
        assertTrue(body, body.contains("\"action_type\":\"digg\"") && body.contains("\"group_id\":7001"));
        assertTrue(body, body.contains("\"action_type\":\"favorite\"") && body.contains("\"group_id\":7002"));
        // Sent actions are deleted only after the server answers success.
        assertTrue(LocalApi.until(() -> data.queryDetailActions(0, 200).isEmpty()));
    }

    @Test
    public void actionsTheServerRefusesStayStored() throws Exception {
        // An error message makes the server refuse the batch.
        LocalApi.server().serve(PATH, "{\"message\":\"error\"}");
        AppData data = AppData.getInstance();
        data.addDetailAction(new ActionLogger(new DetailActionParams(7003L, 7003L, 1), 2, 1, "{}", System.currentTimeMillis()));
        assertTrue(LocalApi.until(() -> data.queryDetailActions(0, 200).size() == 1));
        // Earlier tests may have sent to this path on the shared server, so the count is taken
        // first.
        int before = LocalApi.server().received(PATH).size();

        Robolectric.buildService(BatchActionService.class,
                new Intent(RuntimeEnvironment.getApplication(), BatchActionService.class)).create().startCommand(0, 1);
        LocalApi.await(PATH, before + 1);
        // the refused batch is kept for the next start
        long end = System.currentTimeMillis() + 1000;
        // The row must stay for a full second, so a late delete also fails the test.
        while (System.currentTimeMillis() < end) {
            assertEquals(1, data.queryDetailActions(0, 200).size());
            Thread.sleep(50);
        }
    }
}

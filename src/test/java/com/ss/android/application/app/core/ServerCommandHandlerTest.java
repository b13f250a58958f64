package com.ss.android.application.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** Commands and the server clock that API responses carry (the network stack's response interceptor hands them on). */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandHandlerTest {

    /**
     * Runs the handler on a worker thread and waits up to 10 s for it, then drains the main looper
     * so anything the handler posted back has run.
     */
    private static void handleOffTheMainThread(String payload) throws Exception {
        Thread t = new Thread(() -> new ServerCommandHandler().handlePayload(payload));
        t.start();
        t.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemCommandsAreAcknowledgedAndTheServerTimeSetsTheClockOffset() throws Exception {
        StandInServer.serve("/api/830/command/ack", "{\"message\":\"success\"}");
        // One hour ahead in seconds; the offset is kept in milliseconds, so it should come out
        // near 3 600 000.
        long serverSeconds = System.currentTimeMillis() / 1000 + 3600;
        handleOffTheMainThread("{\"commands\":[{\"command_type\":\"item_remove\",\"command_id\":\"c1\",\"item_id\":5},"
                + "{\"command_type\":\"item_update\",\"command_id\":\"c2\",\"item_id\":6},"
                + "{\"command_type\":\"unknown\",\"command_id\":\"c3\",\"item_id\":7}],"
                + "\"server_time\":" + serverSeconds + "}");

        // A single ack carries both item commands; the unknown type c3 is left out.
        List<String> acks = StandInServer.received("/api/830/command/ack");
        assertEquals(1, acks.size());
        assertTrue(acks.get(0), acks.get(0).contains("\"command_ids\":[\"c1\",\"c2\"]"));
        long diff = AppData.getInstance().getServerTimeDiff();
        // Allows 5 s for the time between reading the clock here and inside the handler.
        assertTrue(String.valueOf(diff), Math.abs(diff - 3600_000L) < 5_000L);
    }

    @Test
    public void commandsWithoutAnIdOrItemAreNotAcknowledged() throws Exception {
        // An empty command id or an item id of 0 excludes a command, so here no ack request is
        // sent at all.
        handleOffTheMainThread("{\"commands\":[{\"command_type\":\"item_remove\",\"command_id\":\"\",\"item_id\":5},"
                + "{\"command_type\":\"item_update\",\"command_id\":\"c9\",\"item_id\":0}]}");
        assertTrue(StandInServer.received("/api/830/command/ack").isEmpty());
    }
}

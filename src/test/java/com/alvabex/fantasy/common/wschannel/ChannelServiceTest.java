package com.alvabex.fantasy.common.wschannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alvabex.fantasy.common.wschannel.client.FantasyClientService;
import com.alvabex.fantasy.common.wschannel.manager.ChannelManager;
import com.alvabex.fantasy.common.wschannel.model.ChannelConfig;
import com.alvabex.fantasy.common.wschannel.model.FantasyChannelMsg;
import com.alvabex.fantasy.common.wschannel.model.FantasyConnectionState;
import com.alvabex.fantasy.common.wschannel.server.FantasyChannelService;
import com.alvabex.fantasy.server.GameChannelServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The channel: the service connects to the game server, forwards matching frames, the client service hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelServiceTest {
    private GameChannelServer server;
    private ServiceController<FantasyChannelService> channel;
    /**
     * Messages the manager handed to the listener, in arrival order.
     */
    private final List<FantasyChannelMsg> payloads = new ArrayList<>();
    private final ChannelManager.ChannelMessageListener listener = new ChannelManager.ChannelMessageListener() {
        @Override
        public void onConnectionState(FantasyConnectionState state, JSONObject info) {
        }

        @Override
        public void onPayload(FantasyChannelMsg message) {
            payloads.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0: a free port; getUrl gives the address the channel connects to.
        server = new GameChannelServer(0);
        server.start(5000, true);
        // The manager is shared by the process, so tearDown removes the listener before later
        // tests run.
        ChannelManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        ChannelManager.getInstance().removeListener(listener);
        if (channel != null) {
            // Unregisters through a new binder, as a client would, before the service is destroyed
            // and the server stopped.
            IChannelService.ChannelServiceStub.asInterface(channel.get().onBind(new Intent())).unregister();
            channel.destroy();
        }
        server.stop();
    }

    @Test
    public void registeredFrameReachesTheClientAndOthersAreDropped() throws Exception {
        channel = Robolectric.buildService(FantasyChannelService.class).create();
        IChannelService service = IChannelService.ChannelServiceStub.asInterface(channel.get().onBind(new Intent()));
        service.register(new ChannelConfig.Builder()
                .setAppKey("key").setDeviceId("dev1").setInstallId("iid1").setAppId(7)
                .addChannelApi(5, 1)
                .addFantasyUrl(server.getUrl())
                .build());

        // the connection is reported to the client service as connected
        Intent connection = waitForStartedService("com.alvabex.fantasy.action.RECEIVE_CONNECTION", 4);
        // Robolectric only records started services, so the client service is run by hand with the
        // intent.
        Robolectric.buildService(FantasyClientService.class, connection).create().startCommand(0, 1);
        assertEquals(FantasyConnectionState.CONNECTED, ChannelManager.getInstance().getConnectionState());
        // The config's device id reached the server in the handshake.
        assertEquals("dev1", server.getHandshakes().get(0).get("device_id"));

        // send gives the number of clients reached: 1 means the frame went out, so its absence
        // later comes from the channel's filter.
        assertEquals(1, server.send(9, 9, "pb", new byte[] {1}));
        assertEquals(1, server.send(5, 1, "pb", "question".getBytes(StandardCharsets.UTF_8)));
        // -1: any payload intent, with no connection state checked.
        Intent payload = waitForStartedService("com.alvabex.fantasy.action.RECEIVE_PAYLOAD", -1);
        Robolectric.buildService(FantasyClientService.class, payload).create().startCommand(0, 1);

        assertEquals(1, payloads.size());
        assertEquals(5, payloads.get(0).getService());
        assertArrayEquals("question".getBytes(StandardCharsets.UTF_8), payloads.get(0).getPayload());
        // the frame of the unregistered api was not forwarded
        assertNull(nextStartedService());
    }

    /**
     * Returns the first started service with the action and, when state is 0 or more, that state
     * in its connection JSON. Others are taken off the queue and dropped; gives up after 30 s.
     */
    private Intent waitForStartedService(String action, int state) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Intent intent = nextStartedService();
            if (intent != null && action.equals(intent.getAction())
                    && (state < 0 || new JSONObject(intent.getStringExtra("connection")).optInt("state") == state)) {
                return intent;
            }
            // Sleeps only when the queue is empty, so queued intents are drained without waiting.
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no " + action);
    }

    private static Intent nextStartedService() {
        return org.robolectric.Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}

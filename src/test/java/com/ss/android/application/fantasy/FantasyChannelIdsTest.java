package com.ss.android.application.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.alvabex.fantasy.common.wschannel.client.FantasyClientService;
import com.alvabex.fantasy.common.wschannel.manager.ChannelManager;
import com.alvabex.fantasy.common.wschannel.model.FantasyConnectionState;
import com.alvabex.fantasy.common.wschannel.server.FantasyChannelService;
import com.alvabex.fantasy.server.GameChannelServer;
import com.alvabex.feature.fantasy.FantasyActivity;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.sharedpref.ShadowMMKV;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubserver.ApiStandIn;
import stubserver.ApiStubServer;

/** The game's channel after the start: the waiting room connects it with the ids the device register gave. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class FantasyChannelIdsTest {
    private static ApiStubServer api;
    /**
     * The config is a process-wide singleton, so its starting values are captured here and put
     * back after each test.
     */
    private final FantasyConfig config = FantasyConfig.getInstance();
    private final String webHost = config.webHost.get();
    private final String channelUrl = config.channelUrl.get();
    private final boolean guideAvailable = config.guideAvailable.get();
    private final boolean policyEnabled = config.policyEnabled.get();

    @BeforeClass
    public static void startServer() throws Exception {
        // the start's register request goes to it
        api = ApiStandIn.get();
    }

    /**
     * Puts back the four settings changed below, so later tests see the config as it was before
     * this one.
     */
    @After
    public void restore() {
        config.webHost.set(webHost);
        config.channelUrl.set(channelUrl);
        config.guideAvailable.set(guideAvailable);
        config.policyEnabled.set(policyEnabled);
    }

    /**
     * Polls for up to 30 s and fails with the label. Each pass advances the main looper by 50 ms,
     * so posted and delayed tasks run while the condition is checked again.
     */
    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theWaitingRoomConnectsTheChannelWithTheRegisteredIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel's handshake carries the install id, so the register request at start has to
        // finish first.
        await(() -> !TextUtils.isEmpty(AppLog.getInstallId()), "the device's ids");
        GameChannelServer channelServer = new GameChannelServer(0);
        channelServer.start(5000, true);
        ServiceController<FantasyChannelService> channel = Robolectric.buildService(FantasyChannelService.class).create();
        ActivityController<FantasyActivity> room = null;
        try {
            // All four settings are set before the room is built below, so the room starts with
            // these values.
            config.channelUrl.set(channelServer.getUrl());
            config.webHost.set(System.getProperty(ApiStubServer.BASE_URL_PROPERTY));
            config.guideAvailable.set(false);
            config.policyEnabled.set(false);
            // the system binds the channel's service for the game
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FantasyChannelService.class),
                    new ComponentName(app, FantasyChannelService.class), channel.get().onBind(new Intent()));

            // The router needs a started activity to launch from. The room is then built from the
            // intent the router started, so it gets the route's extras.
            Activity from = Robolectric.setupActivity(Activity.class);
            assertTrue(UrlRouter.getInstance().openUrl(from, "sslocal://fantasy?enter_from=feed", null));
            room = Robolectric.buildActivity(FantasyActivity.class, shadowOf(from).getNextStartedActivity()).setup();

            await(() -> {
                Intent intent;
                // Robolectric only records started services and never runs them. Each pass drains
                // that record and runs every start of the client service by hand.
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    if (intent.getComponent() != null
                            && FantasyClientService.class.getName().equals(intent.getComponent().getClassName())) {
                        Robolectric.buildService(FantasyClientService.class, intent).create().startCommand(0, 1);
                    }
                }
                return ChannelManager.getInstance().getConnectionState() == FantasyConnectionState.CONNECTED;
            }, "the channel");
            Map<String, String> handshake = channelServer.getHandshakes().get(0);
            assertFalse(api.received(ApiStubServer.DEVICE_REGISTER_PATH).isEmpty());
            assertEquals(AppLog.getDeviceId(), handshake.get("device_id"));
            assertEquals(AppLog.getInstallId(), handshake.get("install_id"));
        } finally {
            // The room is null when the test fails before it is set up.
            if (room != null) {
                room.pause().stop().destroy();
            }
            channel.destroy();
            channelServer.stop();
        }
    }
}

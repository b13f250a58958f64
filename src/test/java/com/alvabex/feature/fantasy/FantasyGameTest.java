package com.alvabex.feature.fantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvabex.fantasy.common.wschannel.client.FantasyClientService;
import com.alvabex.fantasy.common.wschannel.manager.ChannelManager;
import com.alvabex.fantasy.common.wschannel.model.FantasyConnectionState;
import com.alvabex.fantasy.common.wschannel.server.FantasyChannelService;
import com.alvabex.fantasy.server.GameChannelServer;
import com.alvabex.fantasy.common.wschannel.model.FantasyChannelMsg;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.depend.TestHost;
import com.alvabex.feature.fantasy.feature.FantasyPolicyActivity;
import com.alvabex.feature.fantasy.feature.push.FantasyPushMessage;
import com.alvabex.feature.fantasy.feature.push.LocalPushReceiver;
import com.alvabex.feature.fantasy.pb.AnswerV1Init;
import com.alvabex.feature.fantasy.pb.AnswerV1Submit;
import com.alvabex.feature.fantasy.pb.ClientV1IndexInfo;
import com.alvabex.feature.fantasy.pb.Common;
import com.google.protobuf.nano.MessageNano;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.sharedpref.ShadowMMKV;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The live game through its route: the waiting room asks the game's API (a stand-in on 127.0.0.1
 * serving what each test gives it) for the round, sends the player on to the live room, whose
 * state follows the room's heartbeats; an answer is posted to the API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class)
public class FantasyGameTest {

    private HttpServer server;
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final List<ActivityController<?>> opened = new CopyOnWriteArrayList<>();
    private TestHost host;
    /** The stream address the round's entry answer names; none when null. */
    private String streamUrl;
    /** The player's id in the game that the round's entry answer gives. */
    private long playerId;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            bodies.put(path, body.toByteArray());
            paths.add(exchange.getRequestMethod() + " " + path);
            byte[] reply = replies.get(path);
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
            exchange.close();
        });
        server.start();
        FantasyConfig.getInstance().webHost.set("http://127.0.0.1:" + server.getAddress().getPort());
        // the round has no new-user guide or agreement to show first
        FantasyConfig.getInstance().guideAvailable.set(false);
        FantasyConfig.getInstance().policyEnabled.set(false);
    }

    @After
    public void tearDown() {
        closeAll();
        TestHost.uninstall();
        server.stop(0);
    }

    /** Closes the screens opened, the live room before its waiting room, as the player would. */
    private void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
    }

    private void serveRound(long activityId, long secondsToStart, int indexErrNo) {
        ClientV1IndexInfo.client_v1_index_info_response index = new ClientV1IndexInfo.client_v1_index_info_response();
        index.errNo = indexErrNo;
        ClientV1IndexInfo.ActivityInfo activity = new ClientV1IndexInfo.ActivityInfo();
        activity.activityId = activityId;
        activity.plannedTime = System.currentTimeMillis() / 1000L + secondsToStart;
        activity.prizeString = "$1,000";
        index.activityList = new ClientV1IndexInfo.ActivityInfo[] {activity};
        replies.put("/api/client/v1/index_info", MessageNano.toByteArray(index));
        AnswerV1Init.answer_v1_init_response init = new AnswerV1Init.answer_v1_init_response();
        init.user = new Common.UserStruct();
        init.user.lifes = 0;
        init.user.userId = playerId;
        if (streamUrl != null) {
            Common.LivingStreamUrlStruct stream = new Common.LivingStreamUrlStruct();
            stream.mainUrl = streamUrl;
            init.stream = new Common.LivingStreamUrlStruct[] {stream};
        }
        replies.put("/api/answer/v1/init", MessageNano.toByteArray(init));
        replies.put("/api/answer/v1/submit", MessageNano.toByteArray(new AnswerV1Submit.answer_v1_submit_response()));
    }

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the game's route and returns the waiting room it starts. */
    private ActivityController<FantasyActivity> openWaitingRoom() {
        Activity from = Robolectric.setupActivity(Activity.class);
        assertTrue(UrlRouter.getInstance().openUrl(from, "sslocal://fantasy?enter_from=debug", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FantasyActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FantasyActivity> controller = Robolectric.buildActivity(FantasyActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    @Test
    public void routeOpensWaitingRoomThatSendsThePlayerToTheLiveRoom() throws Exception {
        serveRound(41L, 100L, 0);
        FantasyActivity room = openWaitingRoom().get();

        await(() -> shadowOf(room).peekNextStartedActivity() != null, "the live room");
        Intent live = shadowOf(room).getNextStartedActivity();
        assertEquals(FantasyLiveActivity.class.getName(), live.getComponent().getClassName());
        long countDown = live.getLongExtra("count_down_time", -1L);
        assertTrue("count down " + countDown, countDown > 90L && countDown <= 100L);
        assertEquals("POST /api/client/v1/index_info", paths.get(0));
        assertEquals("POST /api/answer/v1/init", paths.get(1));
        assertEquals(41L, AnswerV1Init.answer_v1_init_request.parseFrom(bodies.get("/api/answer/v1/init")).activityId);
        assertEquals("$1,000", ((TextView) room.findViewById(R.id.fantasy_prize_text)).getText().toString());

        // the live room opens over the host services the route handed to the game
        ActivityController<FantasyLiveActivity> liveRoom = Robolectric.buildActivity(FantasyLiveActivity.class, live).setup();
        opened.add(liveRoom);
        assertEquals(View.VISIBLE, liveRoom.get().findViewById(R.id.fantasy_count_down_view).getVisibility());
    }

    @Test
    public void roundFarAheadWaitsWithItsCountdownAndAFailedAnswerKeepsLoading() throws Exception {
        serveRound(42L, 3600L, 0);
        FantasyActivity room = openWaitingRoom().get();
        await(() -> room.findViewById(R.id.fantasy_start_time).getVisibility() == View.VISIBLE, "the countdown");
        assertEquals(room.getString(R.string.fantasy_state_waiting),
                ((TextView) room.findViewById(R.id.fantasy_state_text)).getText().toString());
        assertEquals(View.VISIBLE, room.findViewById(R.id.fantasy_reminder).getVisibility());
        assertNull(shadowOf(room).getNextStartedActivity());
        closeAll();

        paths.clear();
        serveRound(43L, 100L, 1);
        FantasyActivity refused = openWaitingRoom().get();
        await(() -> paths.size() >= 1, "the index request");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(refused.getString(R.string.fantasy_state_loading),
                ((TextView) refused.findViewById(R.id.fantasy_state_text)).getText().toString());
        // a refused round is not entered: no init request for it follows
        byte[] init = bodies.get("/api/answer/v1/init");
        assertTrue(init == null || AnswerV1Init.answer_v1_init_request.parseFrom(init).activityId != 43L);
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void firstEntryAsksForTheAgreementThenOpensTheWaitingRoom() throws Exception {
        FantasyConfig.getInstance().policyEnabled.set(true);
        Activity from = Robolectric.setupActivity(Activity.class);
        assertTrue(UrlRouter.getInstance().openUrl(from, "sslocal://fantasy", null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FantasyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        FantasyPolicyActivity policy = Robolectric.buildActivity(FantasyPolicyActivity.class, intent).setup().get();
        policy.findViewById(R.id.agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(FantasyActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!DependManager.getAgreementCallback().isPolicyRequired());
    }

    private static void sendHeartbeat(Common.HeartBeatStruct heartbeat) {
        FantasyChannelMsg message = new FantasyChannelMsg();
        message.setService(5);
        message.setMethod(1);
        message.setPayload(MessageNano.toByteArray(heartbeat));
        Intent intent = new Intent("com.alvabex.fantasy.action.RECEIVE_PAYLOAD");
        intent.putExtra("payload", message);
        Robolectric.buildService(FantasyClientService.class, intent).create().startCommand(0, 1);
    }

    private static Common.OptionStruct option(long id, String text, boolean right, long users) {
        Common.OptionStruct option = new Common.OptionStruct();
        option.optionId = id;
        option.text = text;
        option.right = right;
        option.choosenUsers = users;
        return option;
    }

    /** Follows the route to the live room of round 42. */
    private FantasyLiveActivity openLiveRoom() throws Exception {
        if (host == null) {
            host = TestHost.install(RuntimeEnvironment.getApplication());
        }
        serveRound(42L, 100L, 0);
        FantasyActivity room = openWaitingRoom().get();
        await(() -> shadowOf(room).peekNextStartedActivity() != null, "the live room");
        ActivityController<FantasyLiveActivity> live =
                Robolectric.buildActivity(FantasyLiveActivity.class, shadowOf(room).getNextStartedActivity()).setup();
        opened.add(live);
        return live.get();
    }

    @Test
    public void heartbeatAsksAQuestionAndTheAnswerIsPosted() throws Exception {
        FantasyLiveActivity live = openLiveRoom();

        Common.HeartBeatStruct heartbeat = new Common.HeartBeatStruct();
        heartbeat.activityId = 42L;
        heartbeat.currentActivityStatus = 2;
        heartbeat.question = new Common.QuestionStruct();
        heartbeat.question.questionId = 7L;
        heartbeat.question.text = "How many seasons does a year have?";
        heartbeat.question.options = new Common.OptionStruct[] {option(70L, "2", false, 0), option(71L, "4", false, 0)};
        sendHeartbeat(heartbeat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        View question = live.findViewById(R.id.fantasy_question_view);
        assertEquals(View.VISIBLE, question.getVisibility());
        assertEquals(2, FantasyController_status());
        RecyclerView options = (RecyclerView) question.findViewById(R.id.option_list);
        options.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 720, options.getMeasuredHeight());
        assertEquals(2, options.getChildCount());
        options.getChildAt(1).performClick();

        await(() -> bodies.containsKey("/api/answer/v1/submit"), "the answer");
        AnswerV1Submit.answer_v1_submit_request sent =
                AnswerV1Submit.answer_v1_submit_request.parseFrom(bodies.get("/api/answer/v1/submit"));
        assertEquals(42L, sent.activityId);
        assertEquals(7L, sent.questionId);
        assertEquals(71L, sent.answers.options[0].optionId);
    }

    @Test
    public void leavingWhileStillInTheGameAsksFirst() throws Exception {
        FantasyLiveActivity live = openLiveRoom();
        live.finish();
        assertTrue(!live.isFinishing());
        assertTrue(host.calls.toString(), host.calls.stream().anyMatch(call -> call.startsWith("dialog: You are still in the game")));
    }

    @Test
    public void dueReminderShowsANotificationThatOpensTheGamesRoute() {
        // a process the route did not open: the app's start handed the game its services
        android.app.Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        FantasyPushMessage due = new FantasyPushMessage(5L, 1, "Live now", "Win $100", "$100", now, 0L, 7L, now, 0, 0, "{}");
        new LocalPushReceiver().onReceive(app, new Intent("com.alvabex.fantasy.action.LOCAL_POP")
                .putExtra("com.alvabex.fantasy.arg.MSG", due.message));

        List<android.app.Notification> shown = shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Live now", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("sslocal://fantasy?enter_from=local_pop", open.getDataString());
    }

    @Test
    public void theGamesLoginSignsInThroughTheAppAndTheLiveCommentCarriesThatPlayer() throws Exception {
        FantasyLiveActivity live = openLiveRoomSignedInAsAnn();
        ((android.widget.EditText) live.findViewById(R.id.edit_text)).setText("Go team");
        live.findViewById(R.id.submit).performClick();
        await(() -> bodies.containsKey("/api/client/v1/comment"), "the comment");
        com.alvabex.feature.fantasy.pb.ClientV1Comment.client_v1_comment_request sent = MessageNano.mergeFrom(
                new com.alvabex.feature.fantasy.pb.ClientV1Comment.client_v1_comment_request(), bodies.get("/api/client/v1/comment"));
        assertEquals("Go team", sent.content);
        assertEquals("Ann", sent.userName);
        assertEquals("http://127.0.0.1/ann.png", sent.avatarUrl);
    }

    /**
     * Opens the live room of round 42 over the app's own host and signs the player in through the
     * game's login, by e-mail on the app's sign-in page, as Ann (user 42).
     */
    private FantasyLiveActivity openLiveRoomSignedInAsAnn() throws Exception {
        // the app's account lives as long as the process: a player an earlier test signed in signs out
        com.ss.android.application.app.core.SocialAccountManager accounts =
                com.ss.android.application.app.core.SocialAccountManager.getInstance();
        if (accounts.isLoggedIn()) {
            stubserver.StandInServer.serve("/api/830/auth/logout", "{\"message\":\"success\"}");
            accounts.logout();
            await(() -> !accounts.isLoggedIn(), "the sign-out");
        }
        stubserver.StandInServer.serve("/api/830/login/email", "{\"message\":\"success\",\"data\":{\"name\":\"Ann\","
                + "\"user_id\":42,\"email\":\"ann@example.com\",\"avatar_url\":\"http://127.0.0.1/ann.png\"}}");
        com.ss.android.application.app.display.AccountSettingsModel.getInstance().loginPlatformOrder
                .setValue(java.util.Collections.singletonList("email"));
        replies.put("/api/client/v1/comment", new byte[0]);
        serveRound(42L, 100L, 0);
        FantasyActivity room = openWaitingRoom().get();
        await(() -> shadowOf(room).peekNextStartedActivity() != null, "the live room");
        ActivityController<FantasyLiveActivity> liveRoom =
                Robolectric.buildActivity(FantasyLiveActivity.class, shadowOf(room).getNextStartedActivity()).setup();
        opened.add(liveRoom);
        FantasyLiveActivity live = liveRoom.get();
        View countDown = live.findViewById(R.id.fantasy_count_down_view);
        assertEquals(View.VISIBLE, countDown.findViewById(R.id.login).getVisibility());

        // the game's login opens the app's sign-in page; the player signs in there by e-mail
        countDown.findViewById(R.id.login).performClick();
        // the game's pages hold a launch until 300 ms after they were created
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent signInIntent = shadowOf(live).getNextStartedActivity();
        assertEquals(com.ss.android.application.social.TopBuzzSignInActivity.class.getName(),
                signInIntent.getComponent().getClassName());
        ActivityController<com.ss.android.application.social.TopBuzzSignInActivity> signIn =
                Robolectric.buildActivity(com.ss.android.application.social.TopBuzzSignInActivity.class, signInIntent).setup();
        ((android.view.ViewGroup) signIn.get().findViewById(com.alvabex.buzzvideo.R.id.siginin_platform_layout))
                .getChildAt(0).performClick();
        ActivityController<com.ss.android.application.social.account.client.email.view.EmailLoginActivity> emailPage =
                Robolectric.buildActivity(com.ss.android.application.social.account.client.email.view.EmailLoginActivity.class,
                        shadowOf(signIn.get()).getNextStartedActivity()).setup();
        com.ss.android.application.social.account.client.email.view.EmailLoginActivity email = emailPage.get();
        ((com.google.android.material.textfield.TextInputLayout) email.findViewById(
                com.bv.android.sdk.social.account.R.id.input_email)).getEditText().setText("ann@example.com");
        ((com.google.android.material.textfield.TextInputLayout) email.findViewById(
                com.bv.android.sdk.social.account.R.id.input_password)).getEditText().setText("secret");
        email.findViewById(com.bv.android.sdk.social.account.R.id.login_button).performClick();
        // one task at a time: the login button's spinner repeats endlessly
        long end = System.currentTimeMillis() + 30000;
        while (!signIn.get().isFinishing() || !email.isFinishing()) {
            assertTrue("timed out waiting for the sign-in", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // the system closes the finished pages
        emailPage.pause().stop().destroy();
        signIn.pause().stop().destroy();

        // the game is told: it shows the signed-in player
        await(() -> countDown.findViewById(R.id.login).getVisibility() == View.GONE, "the signed-in player");
        return live;
    }

    private static Common.CommentItemStruct comment(long id, long userId, String name, int appId, String text) {
        Common.CommentItemStruct item = new Common.CommentItemStruct();
        item.commentId = id;
        item.userInfo = new Common.UserStruct();
        item.userInfo.userId = userId;
        item.userInfo.userName = name;
        item.appId = appId;
        item.content = text;
        return item;
    }

    private void serveComments(int errNo, Common.CommentItemStruct... comments) {
        com.alvabex.feature.fantasy.pb.CommentV1Brow.comment_v1_brow_response answer =
                new com.alvabex.feature.fantasy.pb.CommentV1Brow.comment_v1_brow_response();
        answer.errNo = errNo;
        answer.commentData = comments;
        replies.put("/api/comment/v1/brow", MessageNano.toByteArray(answer));
    }

    /** Waits for two more comment requests, so that an answer served before them has been taken. */
    private void awaitTwoCommentRequests() throws InterruptedException {
        long asked = paths.stream().filter("POST /api/comment/v1/brow"::equals).count();
        await(() -> paths.stream().filter("POST /api/comment/v1/brow"::equals).count() >= asked + 2, "the comment requests");
    }

    @Test
    public void otherPlayersCommentsComeAtTheHeartbeatsIntervalEachOnceBesideThePlayersOwn() throws Exception {
        int room = com.ss.android.framework.app.AppInfo.getAppId();
        Common.CommentItemStruct al = comment(501L, 61L, "Al", room, "Hi");
        Common.CommentItemStruct bo = comment(502L, 62L, "Bo", 9, "Yo");
        serveComments(3, comment(500L, 60L, "Zed", room, "Refused"));
        FantasyLiveActivity live = openLiveRoomSignedInAsAnn();
        Common.HeartBeatStruct heartbeat = new Common.HeartBeatStruct();
        heartbeat.activityId = 42L;
        heartbeat.currentActivityStatus = 2;
        heartbeat.generalControl = new Common.GeneralControlStruct();
        heartbeat.generalControl.commentIntervalMs = 200L;
        sendHeartbeat(heartbeat);
        com.alvabex.feature.fantasy.feature.comment.CommentWrapper list = live.findViewById(R.id.comment_view);

        // a refused answer adds nothing
        awaitTwoCommentRequests();
        assertEquals(42L, com.alvabex.feature.fantasy.pb.CommentV1Brow.comment_v1_brow_request
                .parseFrom(bodies.get("/api/comment/v1/brow")).activityId);
        serveComments(0, al, bo);
        await(() -> list.getListAdapter().getItemCount() == 2, "two comments");

        ((android.widget.EditText) live.findViewById(R.id.edit_text)).setText("Go team");
        live.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the API returns the player's own comment (Ann, user 42, in the app's room) with a later one
        serveComments(0, al, bo, comment(503L, 42L, "Ann", room, "Go team"), comment(504L, 63L, "Cy", room, "Late"));
        await(() -> list.getListAdapter().getItemCount() == 4, "the later comment");
        // answers that repeat them add nothing (the list takes queued comments every 500 ms)
        awaitTwoCommentRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView rows = list.getRecyclerView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 720, rows.getMeasuredHeight());
        assertEquals(4, rows.getChildCount());
        assertEquals("Al: Hi", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Bo: Yo", ((TextView) rows.getChildAt(1)).getText().toString());
        assertEquals("Go team", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals("Cy: Late", ((TextView) rows.getChildAt(3)).getText().toString());
    }

    private static Common.HeartBeatStruct showEnd(long... winnerIds) {
        Common.HeartBeatStruct end = new Common.HeartBeatStruct();
        end.activityId = 42L;
        end.currentActivityStatus = 5;
        end.ceremonyContent = new Common.CeremonyStruct();
        end.ceremonyContent.winnerNumber = winnerIds.length;
        end.ceremonyContent.prizeInCents = 125000L;
        end.ceremonyContent.winners = new Common.UserStruct[winnerIds.length];
        for (int i = 0; i < winnerIds.length; i++) {
            end.ceremonyContent.winners[i] = new Common.UserStruct();
            end.ceremonyContent.winners[i].userId = winnerIds[i];
        }
        return end;
    }

    @Test
    public void aShowsEndWhoseCeremonyNamesThePlayerShowsTheWinnersPanelWithTheirPrize() throws Exception {
        playerId = 7L;
        FantasyLiveActivity live = openLiveRoom();
        sendHeartbeat(showEnd(8L, 9L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, live.findViewById(R.id.success_view).getVisibility());

        // the next show: the ceremony names the player
        closeAll();
        FantasyLiveActivity next = openLiveRoom();
        sendHeartbeat(showEnd(8L, 7L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View panel = next.findViewById(R.id.success_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("You won! Your share: $1,250.00", ((TextView) ((android.view.ViewGroup) panel).getChildAt(0)).getText().toString());
    }

    /** Hands the services the channel started to the game's client service, as the system would. */
    private static void deliverChannelIntents() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (FantasyClientService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(FantasyClientService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void enteringTheLiveRoomOpensTheGamesChannelWhoseHeartbeatAsksAQuestion() throws Exception {
        GameChannelServer channelServer = new GameChannelServer(0);
        channelServer.start(5000, true);
        android.app.Application app = RuntimeEnvironment.getApplication();
        ServiceController<FantasyChannelService> channel = Robolectric.buildService(FantasyChannelService.class).create();
        try {
            FantasyConfig.getInstance().channelUrl.set(channelServer.getUrl());
            host = TestHost.install(app);
            host.params.put("device_id", "dev7");
            host.params.put("iid", "iid7");
            // the system binds the channel's service for the game
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FantasyChannelService.class),
                    new android.content.ComponentName(app, FantasyChannelService.class), channel.get().onBind(new Intent()));
            FantasyLiveActivity live = openLiveRoom();

            await(() -> {
                deliverChannelIntents();
                return ChannelManager.getInstance().getConnectionState() == FantasyConnectionState.CONNECTED;
            }, "the channel");
            assertEquals("dev7", channelServer.getHandshakes().get(0).get("device_id"));
            Common.HeartBeatStruct heartbeat = new Common.HeartBeatStruct();
            heartbeat.activityId = 42L;
            heartbeat.currentActivityStatus = 2;
            heartbeat.question = new Common.QuestionStruct();
            heartbeat.question.questionId = 9L;
            heartbeat.question.options = new Common.OptionStruct[] {option(90L, "a", false, 0), option(91L, "b", false, 0)};
            assertEquals(1, channelServer.send(5, 1, "pb", MessageNano.toByteArray(heartbeat)));

            await(() -> {
                deliverChannelIntents();
                return live.findViewById(R.id.fantasy_question_view).getVisibility() == View.VISIBLE;
            }, "the question");
            assertEquals(2, FantasyController_status());
            // leaving the game closes its channel
            closeAll();
            await(() -> channelServer.getClientCount() == 0, "the channel to close");
        } finally {
            closeAll();
            channel.destroy();
            channelServer.stop();
        }
    }

    @Test
    public void theLiveShowPlaysTheRoundsStreamInTheAppsPlayer() throws Exception {
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/42.flv";
        DataSource source = DataSource.toDataSource(streamUrl);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FantasyLiveActivity live = openLiveRoom();

        Common.HeartBeatStruct started = new Common.HeartBeatStruct();
        started.activityId = 42L;
        started.currentActivityStatus = 2;
        sendHeartbeat(started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the room's video view gets its surface
        TextureView video = live.findViewById(R.id.video_view);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ShadowMediaPlayer stream = players.stream().filter(p -> source.equals(p.getDataSource())).findFirst().orElse(null);
        assertNotNull("no player for " + streamUrl, stream);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
    }

    @Test
    public void clearingTheQueuedCommentsKeepsAnAnswerQueuedWithThem() throws Exception {
        replies.put("/api/answer/v1/submit", MessageNano.toByteArray(new AnswerV1Submit.answer_v1_submit_response()));
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicInteger comments = new java.util.concurrent.atomic.AtomicInteger();
        server.createContext("/api/client/v1/comment", exchange -> {
            comments.incrementAndGet();
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        com.alvabex.feature.fantasy.api.CommentReporter reporter = com.alvabex.feature.fantasy.api.CommentReporter.getInstance();
        // the first comment holds the worker while a second comment and an answer wait behind it
        reporter.reportComment("First", "1", "s1");
        await(() -> comments.get() == 1, "the first comment");
        reporter.reportComment("Second", "1", "s1");
        reporter.submitAnswer(42L, 7L, 71L);
        reporter.clear();
        held.countDown();

        await(() -> bodies.containsKey("/api/answer/v1/submit"), "the answer");
        assertEquals(1, comments.get());
    }

    private static int FantasyController_status() {
        return com.alvabex.feature.fantasy.feature.FantasyController.getInstance().getLiveStatus();
    }

    @Test
    public void wrongAnswerWithoutALifePutsThePlayerOutAndARefusedAnswerIsToldToThePlayer() throws Exception {
        FantasyLiveActivity live = openLiveRoom();
        Common.HeartBeatStruct asked = new Common.HeartBeatStruct();
        asked.activityId = 42L;
        asked.currentActivityStatus = 2;
        asked.question = new Common.QuestionStruct();
        asked.question.questionId = 8L;
        asked.question.options = new Common.OptionStruct[] {option(80L, "a", false, 0), option(81L, "b", false, 0)};
        sendHeartbeat(asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        AnswerV1Submit.answer_v1_submit_response refusal = new AnswerV1Submit.answer_v1_submit_response();
        refusal.errNo = 3;
        refusal.errTips = "Answer closed";
        replies.put("/api/answer/v1/submit", MessageNano.toByteArray(refusal));
        RecyclerView options = (RecyclerView) live.findViewById(R.id.option_list);
        options.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 720, options.getMeasuredHeight());
        options.getChildAt(0).performClick();
        await(() -> "Answer closed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), "the refusal toast");

        Common.HeartBeatStruct answered = new Common.HeartBeatStruct();
        answered.activityId = 42L;
        answered.currentActivityStatus = 2;
        answered.question = asked.question;
        answered.answer = new Common.AnswerStruct();
        answered.answer.questionId = 8L;
        answered.answer.options = new Common.OptionStruct[] {option(80L, "a", false, 30), option(81L, "b", true, 10)};
        sendHeartbeat(answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        com.alvabex.feature.fantasy.feature.FantasyController controller =
                com.alvabex.feature.fantasy.feature.FantasyController.getInstance();
        assertNotNull(controller.getQuestionBatch());
        assertEquals(0.75f, controller.getQuestionBatch().options.get(0).ratio, 0.001f);
        assertTrue(!controller.isWinner());
        assertTrue(!controller.isAlive());
        assertEquals(View.VISIBLE, live.findViewById(R.id.result_view).getVisibility());
    }
}

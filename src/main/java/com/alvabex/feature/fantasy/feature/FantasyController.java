package com.alvabex.feature.fantasy.feature;

import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.model.ActivityInfo;
import com.alvabex.feature.fantasy.model.AnswerItem;
import com.alvabex.feature.fantasy.model.GameState;
import com.alvabex.feature.fantasy.model.LiveRoomInfo;
import com.alvabex.feature.fantasy.model.QuestionBatch;
import com.alvabex.feature.fantasy.model.RankInfo;
import com.alvabex.feature.fantasy.model.RoomInfo;
import com.alvabex.feature.fantasy.model.UserInfo;
import com.alvabex.feature.fantasy.pb.ClientV1Invite;
import com.alvabex.feature.fantasy.utils.EventTracker;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * State of the game this process takes part in: how it was entered and where the live show stands.
 */
public class FantasyController {
    /**
     * reset swaps this object. A caller holding an earlier getInstance() result keeps reading the
     * old state, so fetch it anew.
     */
    private static volatile FantasyController INSTANCE = new FantasyController();

    private volatile boolean standaloneMode;
    private volatile boolean liveOn;
    private volatile int liveStatus;
    private volatile int answerState;
    private volatile QuestionBatch questionBatch;
    private volatile String inviteCode;
    private volatile RankInfo rankInfo;
    private volatile ActivityInfo activityInfo;
    private volatile long groupId;
    private volatile boolean feedbackEnabled;
    private volatile UserInfo userInfo;
    private volatile GameState gameState;
    private volatile AnswerItem selectedAnswer;
    private volatile boolean loggedIn;
    private volatile boolean inviteMode;
    private volatile int liveCount;
    private volatile RoomInfo roomInfo;
    private volatile boolean lifeAwarded;
    private volatile GuideRecord guideRecord;
    private volatile boolean questionActive;
    private volatile boolean developerMode;
    private volatile boolean foreground;
    private volatile com.alvabex.feature.fantasy.model.LiveEventInfo eventInfo;

    /** What the user did in the new-user guide's forecast part. */
    public static class GuideRecord {
        public int forecastCount;
        public boolean forecastViewed;
    }

    public static FantasyController getInstance() {
        return INSTANCE;
    }

    /** The waiting room closed: the next game starts from a fresh state. */
    public static void reset() {
        // No field is cleared in place. The fresh object starts from defaults: winnerPrize -1,
        // everything else 0, false or null.
        INSTANCE = new FantasyController();
    }

    private volatile LiveRoomInfo liveRoomInfo;
    private volatile boolean signedIn;
    private volatile boolean lateStage;
    private volatile boolean heartbeatSeen;
    private volatile long serverOffsetMillis;
    private volatile long resultEndTime;
    /** The player's id in the game, as the entry (init) request answered it. */
    private volatile long userId;
    /** The prize in cents the show's ceremony gives the player; -1 while it doesn't name the player. */
    private volatile long winnerPrize = -1L;

    /** What a heartbeat changed, as flags. */
    public static final int CHANGE_LIVE_START = 1;
    public static final int CHANGE_QUESTION = 2;
    public static final int CHANGE_RESULT = 4;
    public static final int CHANGE_LIVE_END = 8;

    /** The room the game's API answered for; it names the round on offer and its status. */
    public void setLiveRoomInfo(LiveRoomInfo info) {
        this.liveRoomInfo = info;
        // A room without a round keeps the round known before.
        if (info != null && info.roomActivity != null) {
            this.activityInfo = info.roomActivity;
        }
        // After the first heartbeat, the heartbeat owns the status. Room info only seeds the
        // status until then.
        if (info != null && info.liveStatus != null && !heartbeatSeen) {
            this.liveStatus = info.liveStatus.state;
            this.liveOn = info.liveStatus.state != 0;
        }
    }

    public LiveRoomInfo getLiveRoomInfo() {
        return liveRoomInfo;
    }

    /** The room's stream addresses; the same record getLiveRoomInfo gives. */
    public LiveRoomInfo getPlayInfo() {
        return liveRoomInfo;
    }

    /** The player's record in the round, as the game's API answered the entry (init) request. */
    public void setUser(com.alvabex.feature.fantasy.pb.Common.UserStruct user) {
        if (user == null) {
            return;
        }
        // the record is kept: whether the player is out of this round is known here, not from the server
        UserInfo info = userInfo == null ? new UserInfo() : userInfo;
        info.reliveCount = user.lifes;
        userInfo = info;
        RoomInfo room = new RoomInfo();
        room.lifeCount = user.lifes;
        // lifeAvailable tells whether any life may be used. lifeCount holds them all.
        room.lifeAvailable = user.lifesCanUse > 0;
        roomInfo = room;
        // An empty or missing code keeps the code known before.
        if (user.inviteCode != null && !user.inviteCode.isEmpty()) {
            inviteCode = user.inviteCode;
        }
        signedIn = true;
        // Id 0 names no account. The entry still counts (signedIn), but the player is not logged
        // in.
        loggedIn = user.userId != 0L;
        userId = user.userId;
    }

    /** The room may be entered: the round is known and its show is not over. */
    public boolean isEntranceOpen() {
        LiveRoomInfo info = liveRoomInfo;
        return info != null && info.isValid() && !isLiveOver();
    }

    /** The round on offer; null before the server told it. */
    public ActivityInfo getGameInfo() {
        return activityInfo;
    }

    public long getGameId() {
        ActivityInfo activity = activityInfo;
        return activity == null ? 0L : activity.id;
    }

    /** The show is on and not over. */
    public boolean isGameRunning() {
        // 0 means before the show and 5 means over. Any other status counts as running.
        return liveStatus != 0 && !isLiveOver();
    }

    /** 1 once the game's API took the player's entry to the round, else 0. */
    public int getLoginState() {
        return signedIn ? 1 : 0;
    }

    /** Status 5: the round is over. */
    public boolean isLiveOver() {
        return liveStatus == 5;
    }

    public boolean isGameOver() {
        return isLiveOver();
    }

    /** The player came in after the first question had been asked. */
    public boolean isLateStage() {
        return lateStage;
    }

    /** The server's clock, from the last heartbeat's time stamp. */
    public long getServerTime() {
        // The offset is 0 until a heartbeat brings a positive time stamp. Example: server
        // 1,000,500 ms and local 1,000,000 ms give an offset of 500, which is added to every later
        // local reading.
        return System.currentTimeMillis() + serverOffsetMillis;
    }

    /** When, on the server's clock, the last question's result stops showing. */
    public long getResultEndTime() {
        return resultEndTime;
    }

    /** The player's answer to the last question was the right one. */
    public boolean isWinner() {
        AnswerItem chosen = selectedAnswer;
        QuestionBatch batch = questionBatch;
        if (chosen == null || batch == null || batch.options == null) {
            return false;
        }
        for (AnswerItem option : batch.options) {
            // Matched by id, not by object. Heartbeats build new AnswerItem objects for the
            // result.
            if (option.id == chosen.id) {
                return option.correct;
            }
        }
        return false;
    }

    /** The player has not entered the round with an account yet. */
    public boolean needLoginPrompt() {
        return !loggedIn;
    }

    /** The relive task is offered once a round: its id is the round's. */
    public long getReliveId() {
        return getGameId();
    }

    public boolean isReliveDone() {
        UserInfo user = userInfo;
        return user != null && user.reliveTaskFinished;
    }

    /**
     * Takes one heartbeat of the live room (its status, the question asked and the answer's
     * counts) and tells which of the CHANGE_ flags it brings.
     */
    public synchronized int onHeartbeat(com.alvabex.feature.fantasy.pb.Common.HeartBeatStruct heartbeat) {
        int changes = 0;
        // Must be read before heartbeatSeen is set, or no heartbeat would count as the first.
        boolean first = !heartbeatSeen;
        heartbeatSeen = true;
        // A time stamp of 0 or less keeps the last offset.
        if (heartbeat.timestampMs > 0L) {
            serverOffsetMillis = heartbeat.timestampMs - System.currentTimeMillis();
        }
        liveCount = (int) heartbeat.currentUsers;
        int status = heartbeat.currentActivityStatus;
        // Flags rise only when the status changes. A repeated status 5 neither raises
        // CHANGE_LIVE_END again nor recomputes the prize.
        if (status != liveStatus) {
            // A jump straight from 0 to 5 raises both CHANGE_LIVE_START and CHANGE_LIVE_END.
            if (liveStatus == 0 && status != 0) {
                changes |= CHANGE_LIVE_START;
            }
            if (status == 5) {
                changes |= CHANGE_LIVE_END;
                winnerPrize = ceremonyPrize(heartbeat.ceremonyContent);
            }
            liveStatus = status;
            liveOn = status != 0;
        }
        com.alvabex.feature.fantasy.pb.Common.QuestionStruct question = heartbeat.question;
        GameState current = gameState;
        // A question is new only with a nonzero id that differs from the current one. Repeated
        // heartbeats of the same question change nothing.
        if (question != null && question.questionId != 0L && (current == null || current.questionId != question.questionId)) {
            GameState next = new GameState();
            next.questionId = question.questionId;
            // Counts the questions seen by this object. After a late entry, the first question
            // seen is 1 whatever its place in the show.
            next.questionIndex = current == null ? 1 : current.questionIndex + 1;
            next.questionTitle = question.text;
            next.options = new java.util.ArrayList<>();
            if (question.options != null) {
                for (com.alvabex.feature.fantasy.pb.Common.OptionStruct option : question.options) {
                    AnswerItem item = new AnswerItem();
                    item.id = option.optionId;
                    item.text = option.text;
                    next.options.add(item);
                }
            }
            // Only the first heartbeat can set lateStage, and nothing here clears it.
            if (first) {
                // the room was entered while a question was already being asked
                lateStage = true;
            }
            gameState = next;
            // Clearing the result lets this question's answer be taken once. answerState 0 marks
            // it unanswered.
            questionBatch = null;
            selectedAnswer = null;
            answerState = 0;
            changes |= CHANGE_QUESTION;
        }
        com.alvabex.feature.fantasy.pb.Common.AnswerStruct answer = heartbeat.answer;
        current = gameState;
        // The batch check takes each question's result once. Later heartbeats with the same answer
        // are ignored, so lives are not charged twice.
        if (answer != null && current != null && answer.questionId == current.questionId && questionBatch == null) {
            QuestionBatch batch = new QuestionBatch();
            batch.options = new java.util.ArrayList<>();
            long total = 0L;
            if (answer.options != null) {
                for (com.alvabex.feature.fantasy.pb.Common.OptionStruct option : answer.options) {
                    // Sums first so each ratio is a share. 30 and 70 choosers give 0.3 and 0.7.
                    // With no chooser every ratio is 0.
                    total += option.choosenUsers;
                }
                for (com.alvabex.feature.fantasy.pb.Common.OptionStruct option : answer.options) {
                    AnswerItem item = new AnswerItem();
                    item.id = option.optionId;
                    item.text = option.text;
                    item.correct = option.right;
                    item.count = option.choosenUsers;
                    item.ratio = total == 0L ? 0f : option.choosenUsers / (float) total;
                    batch.options.add(item);
                }
            }
            batch.resurgenceCount = answer.useLifeUsers;
            // The result shows for a fixed 10 s, so resultEndTime is the server time plus 10,000
            // ms.
            batch.durationSeconds = 10;
            questionBatch = batch;
            resultEndTime = getServerTime() + batch.durationSeconds * 1000L;
            UserInfo user = userInfo;
            // isWinner reads the batch stored just above, so the order matters. A wrong or missing
            // answer costs an extra life if one is held, else it eliminates the player. An
            // eliminated player or a missing record is not charged.
            if (user != null && !user.eliminated && !isWinner()) {
                if (user.reliveCount > 0) {
                    // Changes the shared record in place. The room record's lifeCount stays as the
                    // server gave it.
                    user.reliveCount--;
                } else {
                    user.eliminated = true;
                }
            }
            changes |= CHANGE_RESULT;
        }
        return changes;
    }

    /** The prize the ceremony gives each winner when it names the player among them, else -1. */
    private long ceremonyPrize(com.alvabex.feature.fantasy.pb.Common.CeremonyStruct ceremony) {
        // Without an id from the entry request (0) no winner can match, so the result is -1.
        if (ceremony != null && ceremony.winners != null && userId != 0L) {
            for (com.alvabex.feature.fantasy.pb.Common.UserStruct winner : ceremony.winners) {
                if (winner != null && winner.userId == userId) {
                    return ceremony.prizeInCents;
                }
            }
        }
        return -1L;
    }

    /** The prize in cents the show's ceremony gave the player; -1 when it named other winners only. */
    public long getWinnerPrize() {
        return winnerPrize;
    }

    /** The new-user guide is over: it is not shown again, and its record is kept from now on. */
    public synchronized void finishGuide() {
        // The done flag lives in the handler manager. The record lives only on this object, so a
        // reset drops it.
        com.alvabex.feature.fantasy.FantasyHandlerManager.getInstance().setGuideDone(true);
        // Repeated calls keep the first record.
        if (guideRecord == null) {
            guideRecord = new GuideRecord();
        }
    }

    /** The guide's record, or null while the guide has not finished. */
    public GuideRecord getGuideRecord() {
        return guideRecord;
    }

    /** The game runs as an app of its own rather than inside the host's screens. */
    public boolean isStandaloneMode() {
        return standaloneMode;
    }

    /** Set from the waiting room's intent (is_standalone_app). */
    public void setStandaloneApp(boolean standaloneApp) {
        this.standaloneMode = standaloneApp;
    }

    /** The standalone app was opened for debugging: the waiting room shows the developer entry. */
    public void setStandaloneDebugMode(boolean debugMode) {
        this.developerMode = debugMode;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    /** The waiting room is on screen (between its onStart and onStop). */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isLiveOn() {
        return liveOn;
    }

    /** The player waits on the countdown page: the live show is not on yet. */
    public boolean isCountDownPage() {
        // Any nonzero status, 5 included, means this is not the countdown page.
        return !liveOn;
    }

    /** 0 while the live show has not started. */
    public int getLiveStatus() {
        return liveStatus;
    }

    /** The player's invite code, null before the server gave one. */
    public String getInviteCode() {
        return inviteCode;
    }

    public RankInfo getRankInfo() {
        return rankInfo;
    }

    /** The round on offer, null before the server told it. */
    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    /** The help screen offers feedback (and the app law) in place of the legal notice. */
    public boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    /** Id of the live show's article in the host's feed. */
    public long getGroupId() {
        return groupId;
    }

    /** The result of the last question, null before the first. */
    public QuestionBatch getQuestionBatch() {
        return questionBatch;
    }

    /** 0 while the player has not answered the current question. */
    public int getAnswerState() {
        return answerState;
    }

    /** The player's lives in the current game, null before the server told them. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The relive task card was shown to the player. */
    public void onReliveTaskShown() {
        EventTracker.onEvent("relive_task_show");
    }

    /** The question being asked, null between questions. */
    public GameState getGameState() {
        return gameState;
    }

    /** The live show the game runs in, null before the server told it. */
    public com.alvabex.feature.fantasy.model.LiveEventInfo getEventInfo() {
        return eventInfo;
    }

    /** A question is open for answers (its countdown runs). */
    public void setQuestionActive(boolean questionActive) {
        this.questionActive = questionActive;
    }

    public boolean isQuestionActive() {
        return questionActive;
    }

    /** The player is still in the game (not eliminated). */
    public boolean isAlive() {
        UserInfo user = userInfo;
        // With no record yet, the player counts as alive.
        return user == null || !user.eliminated;
    }

    /** The player answered the current question with this option. */
    public void selectAnswer(AnswerItem answer) {
        this.selectedAnswer = answer;
        // answerState is set even for a null answer. No report is sent then.
        this.answerState = 1;
        GameState question = gameState;
        if (question != null && answer != null) {
            // Sent only with both a question and an answer. The round id is 0 when no round is
            // known.
            com.alvabex.feature.fantasy.api.CommentReporter.getInstance().submitAnswer(getGameId(), question.questionId, answer.id);
        }
    }

    /** The option the player chose for the current question, null without an answer. */
    public AnswerItem getSelectedAnswer() {
        return selectedAnswer;
    }

    /** The player is signed in to the game server. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** The player entered with an invite code. */
    public boolean isInviteMode() {
        return inviteMode;
    }

    /** How many people watch the live show now. */
    public int getLiveCount() {
        return liveCount;
    }

    /** The live room's life counter, null before the server told it. */
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /** The extra lives the player holds. */
    public int getLifeCount() {
        UserInfo user = userInfo;
        // The lives heartbeats count down, not the room record's lifeCount.
        return user == null ? 0 : user.reliveCount;
    }

    /** Whether a life was awarded that the screen has not yet shown. */
    public void setLifeAwarded(boolean lifeAwarded) {
        this.lifeAwarded = lifeAwarded;
    }

    /** The player's life counter in the live room; the same record getRoomInfo gives. */
    public RoomInfo getUserState() {
        return roomInfo;
    }

    /** Asks the game server again for the player's invite code, off the calling thread. */
    public void refreshUserState() {
        // Built on the caller's thread. Without a provider, appId keeps its default.
        final ClientV1Invite.client_v1_invite_request body = new ClientV1Invite.client_v1_invite_request();
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        // A new thread on each call. Calls may overlap, and the last reply to arrive wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClientV1Invite.client_v1_invite_response response = MessageNano.mergeFrom(
                            new ClientV1Invite.client_v1_invite_response(),
                            LiveEventDispatcher.post("client/v1/invite", body));
                    // Only errNo 0 replaces the code. The write lands on the object this method
                    // ran on, even after a reset.
                    if (response.errNo == 0) {
                        inviteCode = response.invitationCode;
                    }
                } catch (IOException e) {
                    // the code stays as it was
                }
            }
        }, "fantasy-user-state").start();
    }
}

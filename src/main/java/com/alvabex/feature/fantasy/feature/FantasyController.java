package com.alvabex.feature.fantasy.feature;

import com.alvabex.feature.fantasy.api.LiveEventDispatcher;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.model.ActivityInfo;
import com.alvabex.feature.fantasy.model.AnswerItem;
import com.alvabex.feature.fantasy.model.GameState;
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
    private static final FantasyController INSTANCE = new FantasyController();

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

    /** The new-user guide is over: it is not shown again, and its record is kept from now on. */
    public synchronized void finishGuide() {
        com.alvabex.feature.fantasy.FantasyHandlerManager.getInstance().setGuideDone(true);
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
        return user == null || !user.eliminated;
    }

    /** The player answered the current question with this option. */
    public void selectAnswer(AnswerItem answer) {
        this.selectedAnswer = answer;
        this.answerState = 1;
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
        final ClientV1Invite.client_v1_invite_request body = new ClientV1Invite.client_v1_invite_request();
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClientV1Invite.client_v1_invite_response response = MessageNano.mergeFrom(
                            new ClientV1Invite.client_v1_invite_response(),
                            LiveEventDispatcher.post("client/v1/invite", body));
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

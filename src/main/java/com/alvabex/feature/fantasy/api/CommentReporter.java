package com.alvabex.feature.fantasy.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvabex.fantasy.common.wschannel.manager.ChannelManager;
import com.alvabex.fantasy.common.wschannel.model.ChannelConfig;
import com.alvabex.fantasy.common.wschannel.model.FantasyChannelMsg;
import com.alvabex.fantasy.common.wschannel.model.FantasyConnectionState;
import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.depend.AccountService;
import com.alvabex.feature.fantasy.depend.AppInfoProvider;
import com.alvabex.feature.fantasy.depend.DependManager;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.model.ActivityInfo;
import com.alvabex.feature.fantasy.model.CommentItem;
import com.alvabex.feature.fantasy.model.CommentPage;
import com.alvabex.feature.fantasy.model.LiveRoomInfo;
import com.alvabex.feature.fantasy.model.SubmitError;
import com.alvabex.feature.fantasy.pb.AnswerV1Init;
import com.alvabex.feature.fantasy.pb.AnswerV1Leave;
import com.alvabex.feature.fantasy.pb.AnswerV1Submit;
import com.alvabex.feature.fantasy.pb.ClientV1Comment;
import com.alvabex.feature.fantasy.pb.ClientV1IndexInfo;
import com.alvabex.feature.fantasy.pb.CommentV1Brow;
import com.alvabex.feature.fantasy.pb.Common;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The game's client of its room: asks the game's HTTP API for the room (the round on offer, then
 * the player's entry and the stream), takes the room's heartbeats from the game's channel, sends
 * the player's answers and comments, asks for the round's comments while the live room is open,
 * and tells its listeners on the main thread.
 */
public class CommentReporter {

    /** Told what the game's server says of the room. */
    public interface RoomListener {
        void onRoomInfo(LiveRoomInfo info);

        void onHeartbeat(Common.HeartBeatStruct heartbeat);

        void onSubmitError(SubmitError error);

        void onCommentsLoaded(CommentPage page);
    }

    /** Service and method ids of the room's heartbeats on the game's channel. */
    static final int HEARTBEAT_SERVICE = 5;
    static final int HEARTBEAT_METHOD = 1;

    private static final CommentReporter INSTANCE = new CommentReporter();
    private final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<RoomListener> listeners = new CopyOnWriteArrayList<>();
    private volatile long roomId;
    private volatile boolean querying;
    /** Counts the rooms asked for: an answer for an earlier one is not told. */
    private volatile int generation;
    private volatile boolean liveSession;
    /** How often the round's comments are asked for, as the heartbeats give it; 0 until one does. */
    private volatile long commentInterval;
    /** Counts the live sessions (main thread): a comment page of an earlier one is not told. */
    private int commentSession;
    private boolean browseScheduled;
    /** The stamp each comment got when it first came, so that one coming again is not new. */
    private final Map<Long, Long> commentStamps = new ConcurrentHashMap<>();
    private long lastStamp;

    private final ChannelManager.ChannelMessageListener channelListener = new ChannelManager.ChannelMessageListener() {
        @Override
        public void onConnectionState(FantasyConnectionState state, JSONObject info) {
            if (state == FantasyConnectionState.CONNECTED) {
                requestUpdate();
            }
        }

        @Override
        public void onPayload(FantasyChannelMsg message) {
            if (message == null || message.getPayload() == null) {
                return;
            }
            final Common.HeartBeatStruct heartbeat;
            try {
                heartbeat = Common.HeartBeatStruct.parseFrom(message.getPayload());
            } catch (InvalidProtocolBufferNanoException e) {
                return; // not a heartbeat of the room
            }
            long gameId = FantasyController.getInstance().getGameId();
            if (gameId != 0L && heartbeat.activityId != 0L && heartbeat.activityId != gameId) {
                return; // another round's
            }
            if (heartbeat.generalControl != null && heartbeat.generalControl.commentIntervalMs > 0L) {
                commentInterval = heartbeat.generalControl.commentIntervalMs;
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (RoomListener listener : listeners) {
                        listener.onHeartbeat(heartbeat);
                    }
                    scheduleCommentBrowse();
                }
            });
        }
    };

    public static CommentReporter getInstance() {
        return INSTANCE;
    }

    public void addListener(RoomListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RoomListener listener) {
        listeners.remove(listener);
    }

    /** The room the player asked for; 0 takes the round the server offers first. */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /** Asks the game's API for the room now; the answer goes to the listeners. */
    public void startQuery() {
        querying = true;
        requestUpdate();
    }

    /** The answers of queries still running are no longer told. */
    public void stopQuery() {
        querying = false;
        generation++;
    }

    /** Asks for the room again (a screen came back, the channel reconnected). */
    public void requestUpdate() {
        if (!querying) {
            return;
        }
        final long wanted = roomId;
        final int asked = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final LiveRoomInfo info = queryRoom(wanted, asked);
                if (info == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!querying || asked != generation) {
                            return;
                        }
                        for (RoomListener listener : listeners) {
                            listener.onRoomInfo(info);
                        }
                    }
                });
            }
        });
    }

    /** The live room asks for the room's state again when it comes into view. */
    public void report() {
        requestUpdate();
    }

    /** Opens the game's channel and takes the room's heartbeats from it. */
    public void startHeartbeat() {
        ChannelManager.getInstance().addListener(channelListener);
        Context context = DependManager.getContext();
        ChannelConfig config = channelConfig();
        if (context != null && config != null) {
            ChannelManager.getInstance().connect(context, config);
        }
    }

    /** The channel's config with the host's ids; null while the host has no device or install id. */
    private static ChannelConfig channelConfig() {
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        info.putCommonParams(params, false);
        try {
            return new ChannelConfig.Builder()
                    .setAppKey(String.valueOf(info.getAppId()))
                    .setAppId(info.getAppId())
                    .setDeviceId(params.get("device_id"))
                    .setInstallId(params.get("iid"))
                    .addChannelApi(HEARTBEAT_SERVICE, HEARTBEAT_METHOD)
                    .addFantasyUrl(FantasyConfig.getInstance().channelUrl.get())
                    .build();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The waiting room closed: no more heartbeats or room answers are told. */
    public void release() {
        querying = false;
        generation++;
        ChannelManager.getInstance().removeListener(channelListener);
        Context context = DependManager.getContext();
        if (context != null) {
            ChannelManager.getInstance().disconnect(context);
        }
        listeners.clear();
    }

    /** The live room opened: the player takes part in the round from now on. */
    public void start() {
        liveSession = true;
        commentSession++;
        commentStamps.clear();
        scheduleCommentBrowse();
        startHeartbeat();
    }

    /** While the live room is open, asks for the round's comments once the heartbeats' interval has passed. */
    private void scheduleCommentBrowse() {
        if (liveSession && commentInterval > 0L && !browseScheduled) {
            browseScheduled = true;
            main.postDelayed(commentBrowse, commentInterval);
        }
    }

    private final Runnable commentBrowse = new Runnable() {
        @Override
        public void run() {
            final int session = commentSession;
            final long activityId = FantasyController.getInstance().getGameId();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final CommentPage page = browseComments(activityId);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (session != commentSession) {
                                return;
                            }
                            browseScheduled = false;
                            for (RoomListener listener : listeners) {
                                listener.onCommentsLoaded(page);
                            }
                            scheduleCommentBrowse();
                        }
                    });
                }
            });
        }
    };

    /** The round's comments (comment/v1/brow); not a success when the API refused or gave no answer. */
    private CommentPage browseComments(long activityId) {
        CommentPage page = new CommentPage();
        page.comments = new ArrayList<>();
        CommentV1Brow.comment_v1_brow_request body = new CommentV1Brow.comment_v1_brow_request();
        body.activityId = activityId;
        try {
            CommentV1Brow.comment_v1_brow_response response = MessageNano.mergeFrom(
                    new CommentV1Brow.comment_v1_brow_response(), LiveEventDispatcher.post("comment/v1/brow", body));
            page.success = response.errNo == 0;
            if (page.success && response.commentData != null) {
                for (Common.CommentItemStruct item : response.commentData) {
                    CommentItem comment = new CommentItem();
                    comment.user = item.userInfo;
                    comment.roomId = item.appId;
                    comment.content = item.content;
                    comment.timestamp = stamp(item.commentId);
                    page.comments.add(comment);
                }
            }
        } catch (IOException e) {
            page.success = false;
        }
        return page;
    }

    /** A comment keeps the stamp of its first coming; each new one is stamped later than all before. */
    private long stamp(long commentId) {
        Long stamp = commentStamps.get(commentId);
        if (stamp == null) {
            stamp = Math.max(System.currentTimeMillis(), lastStamp + 1L);
            lastStamp = stamp;
            commentStamps.put(commentId, stamp);
        }
        return stamp;
    }

    /** Drops the comments still waiting to be sent from an earlier session. */
    public void clear() {
        for (Runnable task : executor.getQueue()) {
            if (task instanceof CommentPost) {
                executor.remove(task);
            }
        }
    }

    /** A comment's post on the worker, the only task that clear() drops. */
    private abstract static class CommentPost implements Runnable {
    }

    /** The live room closed: tells the game's API that the player left the round. */
    public void stop(long gameId) {
        if (!liveSession) {
            return;
        }
        liveSession = false;
        commentSession++;
        browseScheduled = false;
        main.removeCallbacks(commentBrowse);
        final AnswerV1Leave.answer_v1_leave_request body = new AnswerV1Leave.answer_v1_leave_request();
        body.activityId = gameId;
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LiveEventDispatcher.post("answer/v1/leave", body);
                } catch (IOException e) {
                    // the server ends the player's part on its own
                }
            }
        });
    }

    /**
     * Sends the player's answer to the question; a refusal or no answer goes to the listeners as a
     * SubmitError (type 1 when no reply came).
     */
    public void submitAnswer(long activityId, long questionId, long optionId) {
        final AnswerV1Submit.answer_v1_submit_request body = new AnswerV1Submit.answer_v1_submit_request();
        body.activityId = activityId;
        body.questionId = questionId;
        body.answers = new Common.AnswerStruct();
        body.answers.activityId = activityId;
        body.answers.questionId = questionId;
        Common.OptionStruct option = new Common.OptionStruct();
        option.optionId = optionId;
        body.answers.options = new Common.OptionStruct[] {option};
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SubmitError error = new SubmitError();
                try {
                    AnswerV1Submit.answer_v1_submit_response response = MessageNano.mergeFrom(
                            new AnswerV1Submit.answer_v1_submit_response(), LiveEventDispatcher.post("answer/v1/submit", body));
                    if (response.errNo == 0) {
                        return;
                    }
                    error.errorType = response.errNo;
                    error.errorMessage = response.errTips;
                } catch (IOException e) {
                    error.errorType = 1;
                }
                final SubmitError delivered = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (RoomListener listener : listeners) {
                            listener.onSubmitError(delivered);
                        }
                    }
                });
            }
        });
    }

    /** The round asked for (or the first on offer) with the player's entry; null without an answer. */
    private LiveRoomInfo queryRoom(long wanted, int asked) {
        AppInfoProvider info = DependManager.getAppInfoProvider();
        try {
            ClientV1IndexInfo.client_v1_index_info_request indexBody = new ClientV1IndexInfo.client_v1_index_info_request();
            if (info != null) {
                indexBody.appId = info.getAppId();
            }
            ClientV1IndexInfo.client_v1_index_info_response index = MessageNano.mergeFrom(
                    new ClientV1IndexInfo.client_v1_index_info_response(), LiveEventDispatcher.post("client/v1/index_info", indexBody));
            if (index.errNo != 0 || index.activityList == null || index.activityList.length == 0) {
                return null;
            }
            ClientV1IndexInfo.ActivityInfo activity = index.activityList[0];
            for (ClientV1IndexInfo.ActivityInfo candidate : index.activityList) {
                if (candidate.activityId == wanted) {
                    activity = candidate;
                }
            }
            LiveRoomInfo room = new LiveRoomInfo();
            room.roomActivity = new ActivityInfo();
            room.roomActivity.id = activity.activityId;
            room.roomActivity.totalBonus = activity.prizeNumber;
            // plannedTime is the round's start in seconds since the epoch
            room.roomActivity.countdown = activity.plannedTime - System.currentTimeMillis() / 1000L;
            room.liveStatus = new LiveRoomInfo.LiveStatus();
            room.liveStatus.state = room.roomActivity.countdown > 0L ? 0 : FantasyController.getInstance().getLiveStatus();
            room.basicInfo = new LiveRoomInfo.BasicInfo();
            room.basicInfo.prizeText = activity.prizeString;
            room.basicInfo.prizeColor = activity.prizeColor;
            room.extraInfo = new LiveRoomInfo.ExtraInfo();
            room.extraInfo.bannerImage = index.bannerImage;
            room.extraInfo.warmupVideoUrl = index.warmupVideoAddr == null ? null : index.warmupVideoAddr.mainUrl;

            AnswerV1Init.answer_v1_init_request initBody = new AnswerV1Init.answer_v1_init_request();
            initBody.activityId = activity.activityId;
            if (info != null) {
                initBody.appId = info.getAppId();
            }
            AnswerV1Init.answer_v1_init_response init = MessageNano.mergeFrom(
                    new AnswerV1Init.answer_v1_init_response(), LiveEventDispatcher.post("answer/v1/init", initBody));
            if (init.errNo == 0 && asked == generation) {
                FantasyController.getInstance().setUser(init.user);
                if (init.stream != null) {
                    for (Common.LivingStreamUrlStruct stream : init.stream) {
                        if (stream.mainUrl != null && !stream.mainUrl.isEmpty()) {
                            room.streamUrls.add(stream.mainUrl);
                        }
                        if (stream.backupUrl != null) {
                            for (String backup : stream.backupUrl) {
                                room.streamUrls.add(backup);
                            }
                        }
                    }
                }
            }
            return room;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Posts the comment for the round on offer; the ids are those of the signed-in player. A
     * failed post is dropped: the comment has been shown locally already.
     */
    public void reportComment(String content, String userId, String userSecId) {
        final ClientV1Comment.client_v1_comment_request body = new ClientV1Comment.client_v1_comment_request();
        body.content = content;
        ActivityInfo activity = FantasyController.getInstance().getActivityInfo();
        if (activity != null) {
            body.activityId = activity.id;
        }
        AccountService account = DependManager.getAccountService();
        if (account != null) {
            body.userName = account.getUserName() == null ? "" : account.getUserName();
            body.avatarUrl = account.getAvatarUrl() == null ? "" : account.getAvatarUrl();
        }
        AppInfoProvider info = DependManager.getAppInfoProvider();
        if (info != null) {
            body.appId = info.getAppId();
        }
        executor.execute(new CommentPost() {
            @Override
            public void run() {
                try {
                    LiveEventDispatcher.post("client/v1/comment", body);
                } catch (IOException e) {
                    // dropped, see above
                }
            }
        });
    }
}

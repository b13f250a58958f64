package com.alvabex.feature.fantasy;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.alvabex.feature.fantasy.base.FantasyLiveCallback;
import com.alvabex.feature.fantasy.base.FantasyResultCallback;
import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's process-wide state shared between its screens: whether the new-user guide has run;
 * it takes what the game's server says of the room and tells the screens that follow it.
 */
public class FantasyHandlerManager implements com.alvabex.feature.fantasy.api.CommentReporter.RoomListener {

    /**
     * Not final, so that destroyInstance can swap it. Anyone still holding the old instance keeps
     * using it.
     */
    private static FantasyHandlerManager INSTANCE = new FantasyHandlerManager();

    private volatile boolean guideDone;
    private int guideQuestionCount;

    public static synchronized FantasyHandlerManager getInstance() {
        return INSTANCE;
    }

    /** The waiting room closed: the game's state starts afresh next time. */
    public static synchronized void destroyInstance() {
        // Clears the old instance's pending ticks, delayed refreshes and queued cues, and silences
        // its tone before the swap.
        INSTANCE.timerHandler.removeCallbacksAndMessages(null);
        INSTANCE.soundHandler.removeCallbacksAndMessages(null);
        INSTANCE.stopSound();
        INSTANCE = new FantasyHandlerManager();
    }

    private final List<FantasyLiveCallback> liveCallbacks = new CopyOnWriteArrayList<>();
    private volatile FantasyResultCallback resultCallback;
    private volatile boolean liveStarting;
    private volatile boolean canEnterLive = true;

    /** A screen that follows the game's channel (waiting room, live room). */
    public void addCallback(FantasyLiveCallback callback) {
        // Null and duplicates are ignored.
        if (callback != null && !liveCallbacks.contains(callback)) {
            liveCallbacks.add(callback);
        }
    }

    public void removeCallback(FantasyLiveCallback callback) {
        liveCallbacks.remove(callback);
    }

    /** The screens following the channel, in the order they came. */
    public List<FantasyLiveCallback> getCallbacks() {
        // The list itself, not a copy. Being copy-on-write, it can be iterated while screens add
        // or remove themselves.
        return liveCallbacks;
    }

    /** The live room's view that shows questions and results; null when it closes. */
    public void setResultCallback(FantasyResultCallback callback) {
        this.resultCallback = callback;
    }

    public FantasyResultCallback getResultCallback() {
        return resultCallback;
    }

    /** The show is about to start (the guide is closed and entry forced open). */
    public void setLiveStarting(boolean liveStarting) {
        this.liveStarting = liveStarting;
    }

    public boolean isLiveStarting() {
        return liveStarting;
    }

    /** Whether the player may enter the live room now (not while the guide holds the screen). */
    public void setCanEnterLive(boolean canEnterLive) {
        this.canEnterLive = canEnterLive;
    }

    public boolean canEnterLive() {
        return canEnterLive;
    }

    /** The guide ran (or was left) in this process, so it is not shown again. */
    public boolean isGuideDone() {
        return guideDone;
    }

    public void setGuideDone(boolean guideDone) {
        this.guideDone = guideDone;
    }

    /** The guide video stopped at one of its sample questions; reported with its number. */
    public synchronized void onGuideQuestion() {
        // The first call reports 1. The count lives in the instance, so destroyInstance resets it.
        guideQuestionCount++;
        JSONObject params = new JSONObject();
        try {
            params.put("question_index", guideQuestionCount);
            params.put("enter_from", CommonParams.getEnterFrom());
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_guide_question", params);
    }

    private ToneGenerator toneGenerator;

    /** Vibrates for the given milliseconds when the device has a vibrator. */
    public void vibrate(Context context, int millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * Plays the game's cue with the given id (1024 question shown, 1025 answer taken, 1027 options
     * ready, 1028 options not ready) as a short tone; the game ships no sound files.
     */
    public synchronized void playSound(int soundId) {
        if (toneGenerator == null) {
            try {
                // Volume 60 on ToneGenerator's 0 to 100 scale. If construction fails, nothing
                // plays and the next call tries again.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
            } catch (RuntimeException e) {
                return; // no audio output
            }
        }
        int tone;
        // 1027 and any unknown id play the prompt tone.
        switch (soundId) {
            case 1024: tone = ToneGenerator.TONE_PROP_BEEP; break;
            case 1025: tone = ToneGenerator.TONE_PROP_ACK; break;
            case 1028: tone = ToneGenerator.TONE_PROP_NACK; break;
            default: tone = ToneGenerator.TONE_PROP_PROMPT; break;
        }
        // A 200 ms tone. A new cue cuts off one still playing.
        toneGenerator.startTone(tone, 200);
    }

    public synchronized void stopSound() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    /** Told how much of the answer time is left while a question's countdown runs. */
    public interface TimerListener {
        void onTickMillis(long leftMillis);

        /** The share of the time left, 0 to 100. */
        void onProgress(float leftTime);

        void onTickSeconds(int leftSec);

        void onFinish();
    }

    private static final long TICK_MILLIS = 100L;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private TimerListener timerListener;
    private long timerEnd;
    private long timerTotal;
    private int lastSecond = -1;

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime is not moved by wall-clock changes. left is clamped at 0.
            long left = Math.max(0L, timerEnd - SystemClock.elapsedRealtime());
            TimerListener listener = timerListener;
            if (listener != null) {
                listener.onTickMillis(left);
                // For example, total 10000 and left 2500 give 25. A zero total gives 0 rather than
                // dividing by zero.
                listener.onProgress(timerTotal == 0 ? 0f : left * 100f / timerTotal);
                // Whole seconds, rounded down: 2500 ms gives 2. onTickSeconds(0) fires at 999 ms,
                // about a second before onFinish.
                int second = (int) (left / 1000L);
                if (second != lastSecond) {
                    lastSecond = second;
                    listener.onTickSeconds(second);
                }
                if (left == 0L) {
                    listener.onFinish();
                }
            }
            // Ticks stop once left reaches 0, so onFinish fires once per countdown. Ticks keep
            // running without a listener, so a listener set later still gets them.
            if (left > 0L) {
                timerHandler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    /** The view that shows the countdown; null stops telling the last one. */
    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    /** Starts the answer countdown of the given milliseconds, ending any that runs. */
    public void setResultTimeout(int millis) {
        // Removes only timerTick, so two countdowns never tick together and delayed refreshes stay
        // queued.
        timerHandler.removeCallbacks(timerTick);
        timerTotal = millis;
        timerEnd = SystemClock.elapsedRealtime() + millis;
        // -1 makes the first tick report its second, even if it equals the last countdown's.
        lastSecond = -1;
        // The first tick runs without waiting 100 ms.
        timerHandler.post(timerTick);
    }

    @Override
    public void onRoomInfo(com.alvabex.feature.fantasy.model.LiveRoomInfo info) {
        com.alvabex.feature.fantasy.feature.FantasyController.getInstance().setLiveRoomInfo(info);
        for (FantasyLiveCallback callback : liveCallbacks) {
            callback.onInfoUpdated(false, null);
        }
    }

    @Override
    public void onHeartbeat(com.alvabex.feature.fantasy.pb.Common.HeartBeatStruct heartbeat) {
        com.alvabex.feature.fantasy.feature.FantasyController controller =
                com.alvabex.feature.fantasy.feature.FantasyController.getInstance();
        // Read before controller.onHeartbeat, which can change it.
        boolean wasAlive = controller.isAlive();
        int changes = controller.onHeartbeat(heartbeat);
        // Read once, so a result view cleared midway still receives the whole heartbeat.
        FantasyResultCallback result = resultCallback;
        // Live start goes to every screen, even when no result view is set.
        if ((changes & com.alvabex.feature.fantasy.feature.FantasyController.CHANGE_LIVE_START) != 0) {
            for (FantasyLiveCallback callback : liveCallbacks) {
                callback.onLiveStart();
            }
        }
        if (result != null && (changes & com.alvabex.feature.fantasy.feature.FantasyController.CHANGE_QUESTION) != 0) {
            result.onRoomStart();
        }
        if (result != null && (changes & com.alvabex.feature.fantasy.feature.FantasyController.CHANGE_RESULT) != 0) {
            result.onResultReady();
            // Result failure is shown only when this heartbeat took the player from alive to not
            // alive.
            if (wasAlive && !controller.isAlive()) {
                result.onResultFailed();
            }
        }
        if (result != null && (changes & com.alvabex.feature.fantasy.feature.FantasyController.CHANGE_LIVE_END) != 0) {
            result.onLiveEnded();
            // A prize of 0 still counts as success.
            if (controller.getWinnerPrize() >= 0L) {
                result.onSuccessShown();
            }
        }
        // Every heartbeat tells every screen, whether or not anything changed.
        for (FantasyLiveCallback callback : liveCallbacks) {
            callback.onStateChanged();
        }
    }

    @Override
    public void onSubmitError(com.alvabex.feature.fantasy.model.SubmitError error) {
        FantasyResultCallback result = resultCallback;
        if (result != null) {
            result.onSubmitError(error);
        }
    }

    @Override
    public void onCommentsLoaded(com.alvabex.feature.fantasy.model.CommentPage page) {
        FantasyResultCallback result = resultCallback;
        if (result != null) {
            result.onCommentsLoaded(page);
        }
    }

    private volatile boolean loginPrompted;

    /** The login prompt of the live room shows once a session: true the first time only. */
    public boolean isPromptEnabled() {
        // Read, then set: true on the first call only, and false afterwards until destroyInstance
        // makes a fresh instance.
        boolean enabled = !loginPrompted;
        loginPrompted = true;
        return enabled;
    }

    /**
     * msg.what carries the sound id, and the cue plays on the main thread.
     */
    private final Handler soundHandler = new Handler(Looper.getMainLooper(), msg -> {
        playSound(msg.what);
        return true;
    });

    /** Plays the cue with the given id (see playSound) once the main thread gets to it. */
    public void sendMessage(int soundId) {
        // The same id queued twice plays twice, but getPendingCount still says 1.
        soundHandler.sendEmptyMessage(soundId);
    }

    /** Drops the cues not yet played. */
    public void cancelPending() {
        soundHandler.removeCallbacksAndMessages(null);
    }

    /** 1 while a cue with this id waits to be played, else 0. */
    public int getPendingCount(int soundId) {
        return soundHandler.hasMessages(soundId) ? 1 : 0;
    }

    /** Asks the game's server for the room again after the delay. */
    public void postDelayedRefresh(Context context, long delayMillis) {
        // Posted on timerHandler, so destroyInstance cancels it and setResultTimeout does not.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // requestUpdate does nothing unless a query is running.
                com.alvabex.feature.fantasy.api.CommentReporter.getInstance().requestUpdate();
            }
        }, delayMillis);
    }
}

package com.alvabex.feature.fantasy.utils;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters shared by the game's events: whether the game is in the foreground, and how long the
 * user stayed in the live room and watched the show.
 */
public class CommonParams {
    /**
     * All state is static and is read and written only under the class lock of the synchronized
     * methods.
     */
    private static boolean foreground;
    /**
     * Starts as an empty string, not null: JSONObject.put drops a key whose value is null, so
     * events would lose page or enter_from.
     */
    private static String enterFrom = "";
    private static String currentPage = "";
    private static int enterType;
    /**
     * A start of 0 means that timer is stopped. elapsedRealtime keeps counting through sleep and
     * is not moved by changes to the wall clock.
     */
    private static long stayStart;
    private static long stayDuration;
    private static long watchStart;
    private static long watchDuration;

    public static synchronized void setEnterFrom(String from) {
        enterFrom = from;
    }

    /** The page the user is on, carried by later events. */
    public static synchronized void setCurrentPage(String page) {
        currentPage = page;
    }

    public static synchronized String getCurrentPage() {
        return currentPage;
    }

    public static synchronized String getEnterFrom() {
        return enterFrom;
    }

    /** How the game was entered (1 from its waiting room). */
    public static synchronized void setEnterType(int type) {
        enterType = type;
    }

    /** The enter type as the events carry it. */
    public static synchronized String getOppo() {
        // The number is sent as a string, so the default 0 goes out as "0".
        return String.valueOf(enterType);
    }

    public static synchronized void onAppForeground() {
        foreground = true;
    }

    public static synchronized void onAppBackground() {
        foreground = false;
    }

    public static synchronized boolean isForeground() {
        return foreground;
    }

    public static synchronized void startStayTimer() {
        // A second start while the timer runs keeps the first start time.
        if (stayStart == 0) {
            stayStart = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void stopStayTimer() {
        if (stayStart != 0) {
            // Each run adds its span, so a 3000 ms stay and a later 2000 ms stay add up to 5000.
            stayDuration += SystemClock.elapsedRealtime() - stayStart;
            stayStart = 0;
        }
    }

    public static synchronized void startWatchTimer() {
        // A second start while the timer runs keeps the first start time.
        if (watchStart == 0) {
            watchStart = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void stopWatchTimer() {
        if (watchStart != 0) {
            watchDuration += SystemClock.elapsedRealtime() - watchStart;
            watchStart = 0;
        }
    }

    /** Milliseconds spent in the live room so far. */
    public static synchronized long getStayDuration() {
        // Includes the span still running without stopping the timer.
        return stayDuration + (stayStart == 0 ? 0 : SystemClock.elapsedRealtime() - stayStart);
    }

    /** Milliseconds of the live show watched so far. */
    public static synchronized long getWatchDuration() {
        return watchDuration + (watchStart == 0 ? 0 : SystemClock.elapsedRealtime() - watchStart);
    }

    /** The waiting room's countdown reached zero. */
    public static void onCountDownFinished() {
        // This event always names the count-down page, not the current page.
        EventTracker.onEvent("million_pound_count_down_finish", pageParams("count_down_page"));
    }

    /** The player got an extra life on the given page. */
    public static void logLifeAdded(String page) {
        EventTracker.onEvent("million_pound_life_added", pageParams(page));
    }

    /** The live show started while the player waited in the waiting room. */
    public static void logLiveStart() {
        // Like the other log methods, this is not synchronized. Each value it reads is taken under
        // the lock on its own.
        EventTracker.onEvent("million_pound_live_start", pageParams(getCurrentPage()));
    }

    /** The player left the waiting room with the back key. */
    public static void logBack() {
        EventTracker.onEvent("million_pound_back", pageParams(getCurrentPage()));
    }

    /** The player left the waiting room. */
    public static void logExit() {
        EventTracker.onEvent("million_pound_exit", pageParams(getCurrentPage()));
    }

    /** The game closed: the next game's events start from nothing. */
    public static synchronized void clear() {
        // Everything goes back to its start value; reset keeps enterFrom, the page and the enter
        // type.
        enterFrom = "";
        currentPage = "";
        enterType = 0;
        stayStart = 0;
        stayDuration = 0;
        watchStart = 0;
        watchDuration = 0;
    }

    /** The invite code dialog was shown on the given page. */
    public static void logHintDialogShow(String page) {
        EventTracker.onEvent("million_pound_hint_dialog_show", pageParams(page));
    }

    /** The player entered the live room when its countdown had run out. */
    public static void reportLiveEnter() {
        EventTracker.onEvent("million_pound_live_enter", pageParams(getCurrentPage()));
    }

    /** The live room's stream started. */
    public static void reportLiveStart() {
        EventTracker.onEvent("million_pound_live_play", pageParams(getCurrentPage()));
    }

    /** The live room came on screen. */
    public static void reportLiveShow() {
        EventTracker.onEvent("million_pound_live_show", pageParams(getCurrentPage()));
    }

    /** A question's result was shown. */
    public static void reportResultShow() {
        EventTracker.onEvent("million_pound_result_show", pageParams(getCurrentPage()));
    }

    /** The player was put out of the game by the last answer. */
    public static void reportResultFailed() {
        EventTracker.onEvent("million_pound_result_failed", pageParams(getCurrentPage()));
    }

    /** A question was asked: its id and number. */
    public static void reportGameState(com.alvabex.feature.fantasy.model.GameState gameState) {
        JSONObject params = pageParams(getCurrentPage());
        try {
            // gameState must not be null.
            params.put("question_id", gameState.questionId);
            params.put("question_index", gameState.questionIndex);
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_pound_question_show", params);
    }

    /** A question's answer came: the question and how many players used a life on it. */
    public static void reportQuestionBatch(com.alvabex.feature.fantasy.model.GameState gameState,
                                           com.alvabex.feature.fantasy.model.QuestionBatch batch) {
        JSONObject params = pageParams(getCurrentPage());
        try {
            params.put("question_id", gameState.questionId);
            // batch must not be null, and neither may gameState.
            params.put("resurgence_count", batch.resurgenceCount);
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_pound_answer_show", params);
    }

    /** An answer that the game's API did not take (null: none). */
    public static void reportSubmitError(com.alvabex.feature.fantasy.model.SubmitError error) {
        JSONObject params = pageParams(getCurrentPage());
        try {
            // A null error is reported as type 0, the same as no error.
            params.put("error_type", error == null ? 0 : error.errorType);
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_pound_submit_error", params);
    }

    /** The live room closed: the question events of its game are done. */
    public static void releaseQuestions() {
        EventTracker.onEvent("million_pound_questions_end", pageParams(getCurrentPage()));
    }

    /** The live room closed: its stay and watch times are reported and stop. */
    public static void releaseAnswers() {
        // Stopped before reading, so the reported time ends now and does not grow until
        // startWatchTimer runs again.
        stopWatchTimer();
        JSONObject params = pageParams(getCurrentPage());
        try {
            params.put("watch_duration", getWatchDuration());
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_pound_watch_end", params);
    }

    /** The live room closed: its stay time is reported. */
    public static void releaseComments() {
        // Stopped before reading, so the reported time ends now and does not grow until
        // startStayTimer runs again.
        stopStayTimer();
        JSONObject params = pageParams(getCurrentPage());
        try {
            params.put("stay_duration", getStayDuration());
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_pound_stay_end", params);
    }

    /** The live room closed: the page it set is cleared. */
    public static synchronized void releaseResources() {
        // Only the page is cleared; the timers and enter data stay until reset or clear.
        currentPage = "";
    }

    /** The player left the live room: the room's timers start afresh. */
    public static synchronized void reset() {
        // Unlike clear, this keeps enterFrom, the page and the enter type.
        stayStart = 0;
        stayDuration = 0;
        watchStart = 0;
        watchDuration = 0;
    }

    private static JSONObject pageParams(String page) {
        JSONObject params = new JSONObject();
        try {
            // The page is "" once releaseResources or clear has run.
            params.put("page", page);
            params.put("oppo", getOppo());
            params.put("enter_from", getEnterFrom());
        } catch (JSONException e) {
            // keys are never null
        }
        return params;
    }
}

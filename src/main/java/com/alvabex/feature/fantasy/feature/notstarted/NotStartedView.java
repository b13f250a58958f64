package com.alvabex.feature.fantasy.feature.notstarted;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.api.CommentReporter;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.model.LiveEventInfo;
import com.alvabex.feature.fantasy.model.LiveQuestionItem;
import com.alvabex.feature.fantasy.model.LiveRoomInfo;
import com.alvabex.feature.fantasy.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The waiting room's content before the show: the round's prize, the time left until the room
 * opens, the room's state, and the reminder and guide tips.
 */
public class NotStartedView {
    protected final Activity activity;
    protected final View root;
    protected final boolean showPrize;
    protected final TextView prizeText;
    protected final TextView timeText;
    protected final TextView stateText;
    protected final View reminderView;
    protected final View tipView;
    protected LiveEventInfo eventInfo;
    protected final List<LiveQuestionItem> questions = new ArrayList<>();
    /**
     * Wall-clock start; here it only tells whether a start time is set (above 0).
     */
    private long startMillis;
    /**
     * The countdown runs on the elapsed clock, so changing the device clock after setStartTime
     * does not shift it.
     */
    private long startElapsed;
    private boolean liveStarted;
    private boolean resumed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTime();
            // Re-posts only while resumed, before the live start and with a start time set.
            // Otherwise the tick updates once and stops. Reaching zero does not stop it.
            if (resumed && !liveStarted && startMillis > 0L) {
                root.postDelayed(this, 1000L);
            }
        }
    };

    public NotStartedView(Activity activity, View root, boolean showPrize) {
        this.activity = activity;
        this.root = root;
        this.showPrize = showPrize;
        this.prizeText = (TextView) root.findViewById(R.id.fantasy_prize_text);
        this.timeText = (TextView) root.findViewById(R.id.fantasy_start_time);
        this.stateText = (TextView) root.findViewById(R.id.fantasy_state_text);
        this.reminderView = root.findViewById(R.id.fantasy_reminder);
        this.tipView = root.findViewById(R.id.fantasy_tip);
    }

    /** The room's answer came: its prize is shown. */
    public void onDataReady() {
        LiveRoomInfo room = FantasyController.getInstance().getLiveRoomInfo();
        if (showPrize && room != null && room.basicInfo != null && !TextUtils.isEmpty(room.basicInfo.prizeText)) {
            prizeText.setText(room.basicInfo.prizeText);
            prizeText.setVisibility(View.VISIBLE);
        }
    }

    /** When the room opens, in this device's milliseconds. */
    public void setStartTime(long startMillis) {
        this.startMillis = startMillis;
        // Example: a start 90 s ahead gives elapsed now plus 90000 ms. A start already past gives
        // elapsed now, so the countdown shows zero.
        this.startElapsed = SystemClock.elapsedRealtime() + Math.max(0L, startMillis - System.currentTimeMillis());
        // A pending tick is dropped before one runs now, so only one repeating chain exists.
        root.removeCallbacks(tick);
        tick.run();
    }

    /** The player was sent on to the live room. */
    public void onLiveStarted() {
        liveStarted = true;
        root.removeCallbacks(tick);
        updateState();
    }

    public void showReminder() {
        reminderView.setVisibility(View.VISIBLE);
    }

    /** The guide holds the room: the tip says the player enters after it. */
    public void showTip() {
        tipView.setVisibility(View.VISIBLE);
    }

    /** The state line: waiting for the room's answer, the show to come, or the show on. */
    public void updateState() {
        FantasyController controller = FantasyController.getInstance();
        LiveRoomInfo room = controller.getLiveRoomInfo();
        if (room == null || !room.isValid()) {
            stateText.setText(R.string.fantasy_state_loading);
        } else if (liveStarted || controller.getLiveStatus() != 0) {
            stateText.setText(R.string.fantasy_state_live);
        } else {
            stateText.setText(R.string.fantasy_state_waiting);
        }
    }

    public void updateLayout() {
        // The time shows only with a start time set and before the live start.
        timeText.setVisibility(startMillis > 0L && !liveStarted ? View.VISIBLE : View.GONE);
    }

    public void updateViews() {
        updateLayout();
        updateTime();
    }

    public void setEventInfo(LiveEventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void setQuestions(List<LiveQuestionItem> questions) {
        this.questions.clear();
        // Copies the list, so later changes to the caller's list do not show here. A null list
        // throws.
        this.questions.addAll(questions);
    }

    /** Asks the game's server for the room again. */
    public void refreshData() {
        CommentReporter.getInstance().requestUpdate();
    }

    public void onResume(Activity activity) {
        resumed = true;
        // Drop any pending tick first so resuming twice does not start two chains.
        root.removeCallbacks(tick);
        tick.run();
    }

    public void onPause(Activity activity) {
        resumed = false;
        root.removeCallbacks(tick);
    }

    /**
     * As in onPause, the repeating tick is dropped so nothing posts to the view after destroy.
     */
    public void onDestroy(Activity activity) {
        resumed = false;
        root.removeCallbacks(tick);
    }

    private void updateTime() {
        if (startMillis > 0L) {
            // Clamped at zero, so a start already passed shows zero, not a negative time.
            timeText.setText(TimeFormatter.formatCountDown(Math.max(0L, startElapsed - SystemClock.elapsedRealtime())));
        }
    }
}

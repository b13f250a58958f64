/*
 * A small bubble that either counts down seconds or shows one of three result messages (time up,
 * correct, wrong), each on its own background. applyState chooses which of the two text views is
 * visible for the requested state and pops the bubble in with a scale-and-fade; an unknown state
 * changes nothing. animateOut shrinks the bubble away but keeps it visible, while hide stops any
 * animation and removes it from layout.
 */
package com.alvabex.feature.fantasy.feature.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.widget.utils.TensionInterpolator;

public class TipView extends FrameLayout {

    /**
     * Distinct state codes that are only compared in applyState; their values carry no other
     * meaning.
     */
    public static final int STATE_TIME_UP = 1024;

    public static final int STATE_ANSWER_RIGHT = 1025;
    public static final int STATE_ANSWER_WRONG = 1026;

    public static final int STATE_COUNTING = 1027;

    public static final int backgroundOrange = R.drawable.fantasy_tip_bg_orange;
    public static final int backgroundBlue = R.drawable.fantasy_tip_bg_blue;
    public static final int backgroundRed = R.drawable.fantasy_tip_bg_red;

    private TextView tipText;
    private TextView countdownText;

    public TipView(Context context) {
        super(context);
        init(context);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fantasy_view_question_tip, this);
        countdownText = (TextView) findViewById(R.id.countdown_text);
        tipText = (TextView) findViewById(R.id.tip_text);
    }

    public void showState(int state) {
        applyState(state, false);
    }

    public void applyState(int state, boolean forceAnswerState) {
        switch (state) {
            case STATE_TIME_UP:

                countdownText.setVisibility(View.GONE);


                // The time-up text is shown only when forced or when the answer state is 0.
                // Otherwise just the countdown is hidden, and the tip text and bubble stay as they
                // were.
                if (forceAnswerState || FantasyController.getInstance().getAnswerState() == 0) {
                    tipText.setBackgroundResource(backgroundOrange);
                    tipText.setText(R.string.fantasy_time_up);
                    tipText.setVisibility(View.VISIBLE);
                    animateIn();
                }
                break;
            case STATE_ANSWER_RIGHT:
                countdownText.setVisibility(View.GONE);

                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.fantasy_answer_correct);
                tipText.setBackgroundResource(backgroundBlue);
                animateIn();
                break;
            case STATE_ANSWER_WRONG:
                countdownText.setVisibility(View.GONE);

                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.fantasy_answer_incorrect);
                tipText.setBackgroundResource(backgroundRed);
                animateIn();
                break;
            // The digits come separately from setCountingText. Each call replays the pop-in, so a
            // tick every second restarts the animation every second.
            case STATE_COUNTING:
                tipText.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                animateIn();
                break;
            default:
                break;
        }
    }

    public void setCountingText(String text) {
        countdownText.setText(text);
    }

    /**
     * Always restarts from zero scale and alpha, so the pop-in runs again even if the bubble is
     * already showing.
     */
    private void animateIn() {

        UIUtils.setViewVisibility(this, VISIBLE);

        // 设置缩放/透明度
        setScaleX(0);
        setScaleY(0);
        setAlpha(0f);
        animate()
                .scaleX(1)
                .scaleY(1)
                .alpha(1)
                .setDuration(600)
                .setInterpolator(new TensionInterpolator(0.8f)).start();
    }

    public void animateOut() {

        // Does nothing once the bubble is not VISIBLE, for example after hide.
        if(this.getVisibility() != View.VISIBLE){
            return;
        }

        // 设置缩放/透明度
        setScaleX(1);
        setScaleY(1);
        setAlpha(1f);
        animate()
                .scaleX(0)
                .scaleY(0)
                .alpha(0)
                .setDuration(600)
                .setInterpolator(new TensionInterpolator(0.8f)).start();

    }

    public void hide() {
        // Cancelling first stops a running pop-in from carrying on while the view is gone. Scale
        // and alpha stay wherever the animation stopped until the next animateIn resets them.
        animate().cancel();
        setVisibility(GONE);
    }

}

package com.alvabex.feature.fantasy.feature.success;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.feature.FantasyController;
import com.alvabex.feature.fantasy.utils.MoneyFormatter;

/**
 * The panel a winner sees at the end of the show: the prize the show's ceremony gives each
 * winner. It hides itself after a while.
 */
public class SuccessView extends FrameLayout {
    /**
     * The panel stays up for 8 seconds after each refresh.
     */
    private static final long SHOW_MILLIS = 8000L;
    private final TextView textView;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public SuccessView(Context context) {
        this(context, null);
    }

    public SuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the panel with the player's prize. */
    public void refresh() {
        long prizeInCents = FantasyController.getInstance().getWinnerPrize();
        // The prize comes in cents, and a negative prize is shown as 0. For example, 12345 cents
        // is formatted as 123.45.
        String prize = MoneyFormatter.getInstance().format(Math.max(0L, prizeInCents) / 100.0);
        textView.setText(getContext().getString(R.string.fantasy_success_prize, prize));
        setVisibility(VISIBLE);
        // A pending hide is dropped first, so a second refresh restarts the 8 seconds instead of
        // hiding the panel early.
        removeCallbacks(hide);
        postDelayed(hide, SHOW_MILLIS);
    }

    /**
     * Only the pending hide is dropped; the panel keeps its current visibility.
     */
    public void cancelMessages() {
        removeCallbacks(hide);
    }
}

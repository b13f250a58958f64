package com.alvabex.feature.fantasy.feature.question;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alvabex.feature.fantasy.R;
import com.alvabex.feature.fantasy.utils.NumberFormatter;
import com.alvabex.feature.fantasy.widget.RoundCornerProgress;

/**
 * Fills one answer row (option_text, option_count, option_progress): its text, how many players
 * chose it and their share as a bar, coloured by the row's type.
 */
public class OptionBinder {
    /** The option the player chose, which was wrong. */
    public static final int TYPE_WRONG_CHOICE = 1028;
    /** The player gave no answer. */
    public static final int TYPE_NOT_ANSWERED = 1030;

    private final TextView textView;
    private final TextView countView;
    private final RoundCornerProgress progressView;

    public OptionBinder(View row) {
        textView = (TextView) row.findViewById(R.id.option_text);
        countView = (TextView) row.findViewById(R.id.option_count);
        progressView = (RoundCornerProgress) row.findViewById(R.id.option_progress);
    }

    public void setType(int type) {
        // Every type but TYPE_WRONG_CHOICE, TYPE_NOT_ANSWERED included, gives the grey bar. The
        // wrong choice gives red.
        progressView.setColor(type == TYPE_WRONG_CHOICE ? Color.parseColor("#F44336") : Color.parseColor("#9E9E9E"));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setCount(long count) {
        // The count's text comes from NumberFormatter, not the raw number.
        countView.setText(NumberFormatter.format(count));
    }

    public void setRatio(float ratio) {
        progressView.setProgress(ratio);
    }
}

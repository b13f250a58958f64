package com.alvabex.feature.fantasy.utils;

import java.util.Locale;

/**
 * Times of the game's screens.
 */
public class TimeFormatter {

    /** Milliseconds left, as minutes and seconds ("01:30"), rounded up to the next second. */
    public static String formatCountDown(long millisLeft) {
        // Rounds up: 1 ms shows "00:01", 90000 ms shows "01:30"; negative values show "00:00".
        long seconds = (Math.max(0L, millisLeft) + 999L) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}

package com.alvabex.feature.fantasy.utils;

import android.graphics.Typeface;

/**
 * Typeface of the game's counters; no font file of its own ships, so it is the system's bold
 * monospace face, which keeps the digits' width steady while they count.
 */
public class FontUtils {

    /**
     * Built from the system's monospace family, so the look follows the device's fonts.
     */
    public static Typeface getTypeface() {
        return Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
    }
}

package com.alvabex.feature.fantasy.utils;

import com.alvabex.feature.fantasy.base.locale.LocaleProvider;

import java.text.NumberFormat;

/**
 * Counts of players as the game's locale writes them (10,480).
 */
public class NumberFormatter {

    public static String format(long number) {
        // Groups thousands by locale: 10480 gives "10,480" in the US and "10.480" in German.
        return NumberFormat.getIntegerInstance(LocaleProvider.getLocale()).format(number);
    }
}

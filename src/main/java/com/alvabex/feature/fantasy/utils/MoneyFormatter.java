package com.alvabex.feature.fantasy.utils;

import com.alvabex.feature.fantasy.base.locale.LocaleProvider;

import java.text.NumberFormat;

/**
 * Prize money as the game's locale writes it.
 */
public class MoneyFormatter {
    private static final MoneyFormatter INSTANCE = new MoneyFormatter();

    public static MoneyFormatter getInstance() {
        return INSTANCE;
    }

    public String format(double amount) {
        // The locale is read on each call, so a locale change shows at once; 12.5 in the US locale
        // gives "$12.50".
        return NumberFormat.getCurrencyInstance(LocaleProvider.getLocale()).format(amount);
    }
}

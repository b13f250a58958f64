/*
 * Turns a count into a short display string, using the app's string resources for the suffixes
 * count_prefix_thousand, count_prefix_million and count_prefix_yi. Counts below 1000 pass through
 * as plain digits. Larger counts are divided down and printed with one decimal, and a trailing
 * ".0" is dropped. A ko_KR locale uses only the thousand and million steps, while every other
 * locale adds a third step at 100,000,000. A null context returns plain digits because the
 * resources cannot be read.
 */
package com.ss.android.utils.app;

import android.content.Context;
import android.text.TextUtils;

import com.bv.android.sdk.utillib.R;

import java.util.Locale;

public class CountFormatter {
    /**
     * Holds the Korean check from the first call; once it is set, every later call reuses it
     * whatever locale it passes.
     */
    public static Boolean koreanLocaleCache;

    public static final String formatCount(Context context, long count, Locale locale) {
        if (context == null) {
            return String.valueOf(count);
        }
        // Number formatting uses Locale.getDefault() rather than the passed locale, so the decimal
        // separator follows the device.
        if (count >= 1000L) {
            if (isKoreanLocale(locale)) {
                int countNumberStringResId = 0;
                if (count < 1000000L) {
                    countNumberStringResId = R.string.count_prefix_thousand;
                    countNumberStringResId = countNumberStringResId > 0 ? countNumberStringResId : 0;
                    // e.g. 1500 becomes "1.5", and 2000 becomes "2.0" and then "2", before the
                    // suffix is added.
                    String numberString = String.format(Locale.getDefault(), "%.1f", count * 1.0 / 1000.0);
                    if (!TextUtils.isEmpty(numberString) && numberString.endsWith(".0")) {
                        numberString = numberString.substring(0, numberString.length() - 2);
                    }
                    // The suffix is added only for a positive resource id; an id of 0 leaves the
                    // bare number.
                    return numberString + (countNumberStringResId > 0 ? context.getResources().getString(countNumberStringResId) : "");
                } else {
                    countNumberStringResId = R.string.count_prefix_million;
                    countNumberStringResId = countNumberStringResId > 0 ? countNumberStringResId : 0;
                    // The Korean path has no third step, so 250,000,000 prints as "250" plus the
                    // million suffix.
                    String numberString = String.format(Locale.getDefault(), "%.1f", count * 1.0 / 1000000.0);
                    if (!TextUtils.isEmpty(numberString) && numberString.endsWith(".0")) {
                        numberString = numberString.substring(0, numberString.length() - 2);
                    }
                    return numberString + (countNumberStringResId > 0 ? context.getResources().getString(countNumberStringResId) : "");
                }
            } else {
                String k = context.getString(R.string.count_prefix_thousand);
                String m = context.getString(R.string.count_prefix_million);
                String yi = context.getString(R.string.count_prefix_yi);
                if (count < 1000000L) {
                    String ret = String.format(
                            Locale.getDefault(), "%.1f", count * 1.0 / 1000.0);
                    // Only the last character is checked, and two characters are cut, so "1.0" and
                    // a comma-separated "1,0" both become "1"; e.g. 1,000,000 in the million
                    // branch gives "1" plus m.
                    if ('0' == ret.charAt(ret.length() - 1)) {
                        return ret.substring(0, ret.length() - 2) + k;
                    } else {
                        return ret + k;
                    }
                } else if (count < 100000000L) {
                    String ret = String.format(
                            Locale.getDefault(), "%.1f", count * 1.0 / 1000000.0);
                    if ('0' == ret.charAt(ret.length() - 1)) {
                        return ret.substring(0, ret.length() - 2) + m;
                    } else {
                        return ret + m;
                    }
                } else {
                    // From 100,000,000 upward the count is shown in units of 10^8 with the
                    // count_prefix_yi suffix, e.g. 150,000,000 gives "1.5" plus that suffix.
                    String ret = String.format(
                            Locale.getDefault(), "%.1f", count * 1.0 / 100000000.0);
                    if ('0' == ret.charAt(ret.length() - 1)) {
                        return ret.substring(0, ret.length() - 2) + yi;
                    } else {
                        return ret + yi;
                    }
                }
            }
        } else {
            return String.valueOf(count);
        }
    }

    private static boolean isKoreanLocale(Locale locale) {
        if (koreanLocaleCache == null) {
            String key = locale.getLanguage() + "_" + locale.getCountry();
            // The Locale constructor lower-cases the language and upper-cases the country, so this
            // equals a ko_KR locale with no variant.
            Locale KOREAN_LOCALE = new Locale("ko", "kr");
            koreanLocaleCache = !TextUtils.isEmpty(key) && locale.equals(KOREAN_LOCALE);
        }
        return koreanLocaleCache;
    }
}

package com.alvabex.feature.fantasy.utils;

import com.alvabex.feature.fantasy.config.FantasyConfig;
import com.alvabex.feature.fantasy.feature.share.FantasyShareContent;

import org.json.JSONObject;

/**
 * Share texts that the settings give per share moment, and the bonus as shared.
 */
public class ShareTextProvider {

    /**
     * The text under key ("title", "content") for the style in the setting shareTexts, a JSON
     * object of style name to texts; "" when it gives none.
     */
    public static String getText(FantasyShareContent.ShareStyle style, String key) {
        try {
            // The setting is parsed on every call; a missing or malformed value lands in the catch
            // and gives "".
            JSONObject texts = new JSONObject(FantasyConfig.getInstance().shareTexts.get());
            JSONObject styleTexts = texts.optJSONObject(style.name());
            return styleTexts == null ? "" : styleTexts.optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** A bonus in cents as money. */
    public static String formatBonus(long bonusCents) {
        // Divides by 100.0 to keep the fraction: 1999 cents gives 19.99, shown as "$19.99" in the
        // US locale.
        return MoneyFormatter.getInstance().format(bonusCents / 100.0);
    }
}

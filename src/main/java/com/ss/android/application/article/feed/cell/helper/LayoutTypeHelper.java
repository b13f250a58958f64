package com.ss.android.application.article.feed.cell.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which bottom layout the feed's video ad cell uses: 0 default, 1 and 2 the horizontal layouts,
 * 3 the vertical one with a source area. Kept in the app's preferences; 0 until one is set.
 */
public class LayoutTypeHelper {
    private static final String PREFS = "feed_cell_layout";
    private static final String KEY_LAYOUT_TYPE = "layout_type";

    private final SharedPreferences prefs;

    private LayoutTypeHelper(Context context) {
        // Application context, so a helper kept past an activity does not hold that activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static LayoutTypeHelper of(Context context) {
        return new LayoutTypeHelper(context);
    }

    public int getLayoutType() {
        // A stored value is returned as it is; nothing maps an unknown one back to 0.
        return prefs.getInt(KEY_LAYOUT_TYPE, 0);
    }
}

/*
 * Maps between tab category names and integer category types. It also maps a type to its display
 * title, lowercase key and server category id string. getCategoryIdByName turns a name into a
 * type, and the three other methods take that type. Types 8 and 9 have no case in any method.
 * Unknown values give -1 from the name lookup and an empty string from the others, so callers must
 * check for those results instead of expecting an exception.
 */
package com.ss.android.application.app.mainpage;

import android.content.Context;
import android.text.TextUtils;

import com.alvabex.buzzvideo.R;

public class CategoryUtils {
    /**
     * Matching is exact and case-sensitive. "Video" gives 1 but "video" gives -1, and "photo" and
     * "coupon" are the only lowercase names accepted. Null or empty input also gives -1.
     */
    public static int getCategoryIdByName(String category) {
        if (TextUtils.isEmpty(category)) {
            return -1;
        }

        int categoryId = -1;
        switch (category) {
            case "General":
                categoryId = 0;
                break;
            case "Video":
                categoryId = 1;
                break;
            case "Subscribe":
                categoryId = 2;
                break;
            case "Me":
                categoryId = 3;
                break;
            case "Gif":
                categoryId = 4;
                break;
            case "Local":
                categoryId = 5;
                break;
            case "Funny":
                categoryId = 6;
                break;
            case "Stories":
                categoryId = 7;
                break;
            case "Discovery":
                categoryId = 10;
                break;
            case "photo":
                categoryId = 11;
                break;
            case "coupon":
                categoryId = 12;
                break;
        }
        return categoryId;
    }

    public static String getCategoryTitle(Context context, int type) {
        String result = "";
        // Types 0 and 1 share the same "all" title. Type 3 and any unlisted type return "".
        switch (type) {
            case 0:
            case 1:
                result = context.getString(R.string.category_all);
                break;
            case 2:
                result = context.getString(R.string.subscribe_follow);
                break;
            case 3:
                // Type 3 has no title and falls through to "".
                break;
            case 4:
                result = context.getString(R.string.bottom_tab_gif_title);
                break;
            case 5:
                result = context.getString(R.string.bottom_tab_local_title);
                break;
            case 6:
                result = context.getString(R.string.bottom_tab_funny_title);
                break;
            case 7:
                result = context.getString(R.string.bottom_tab_stories_title);
                break;
            case 10:
                result = context.getString(R.string.bottom_tab_discovery_title);
                break;
            case 11:
                result = context.getString(R.string.bottom_tab_photos);
                break;
            case 12:
                result = context.getString(R.string.bottom_tab_coupon);
                break;
        }
        return result;
    }

    /**
     * Some keys differ from the names getCategoryIdByName accepts. For example, type 3 gives
     * "mine" while its name is "Me", and "video" is not accepted by the name lookup. A key
     * therefore cannot be passed back to recover its type.
     */
    public static String getCategoryKey(int type) {
        String result = "";
        switch (type) {
            case 0:
                result = "general";
                break;
            case 1:
                result = "video";
                break;
            case 2:
                result = "subscribe";
                break;
            case 3:
                result = "mine";
                break;
            case 4:
                result = "gif";
                break;
            case 5:
                result = "local";
                break;
            case 6:
                result = "funny";
                break;
            // Type 7 has no key and returns "".
            case 7:
                break;
            case 10:
                result = "discovery";
                break;
            case 11:
                result = "photo";
                break;
            case 12:
                result = "coupon";
                break;
        }
        return result;
    }

    /**
     * Returns the server category id for a type as a string. For example, 1 gives "13" and 10
     * gives "401", the same values VideoFragment and DiscoveryFragment return as default ids. Type
     * 0 gives "0", while type 3 and unknown types give "".
     */
    public static String getCategoryServerId(int type) {
        String result = "";
        switch (type) {
            case 0:
                result = "0";
                break;
            case 1:
                result = "13";
                break;
            case 2:
                result = "72";
                break;
            case 3:
                break;
            case 4:
                result = "52";
                break;
            case 5:
                result = "222";
                break;
            case 6:
                result = "71";
                break;
            case 7:
                result = "350";
                break;
            case 10:
                result = "401";
                break;
            case 11:
                result = "487";
                break;
            case 12:
                result = "494";
                break;
        }
        return result;
    }
}

package com.alvabex.feature.fantasy.widget.share;

import com.alvabex.feature.fantasy.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The share targets the game offers, in the order they are shown.
 */
public class SharePlatformManager {
    /**
     * List order is the button order in ShareLayout; names must be unique, since find returns the
     * first match.
     */
    private static final List<SharePlatform> PLATFORMS = Collections.unmodifiableList(Arrays.asList(
            new SharePlatform("whatsapp", "com.whatsapp", R.drawable.fantasy_share_whatsapp, R.string.fantasy_share_whatsapp),
            new SharePlatform("facebook", "com.facebook.katana", R.drawable.fantasy_share_facebook, R.string.fantasy_share_facebook),
            new SharePlatform("more", null, R.drawable.fantasy_share_more, R.string.fantasy_share_more)));

    public static List<SharePlatform> getPlatforms() {
        return PLATFORMS;
    }

    /**
     * Null for an unknown or null name; equals is called on the stored name, so a null argument is
     * fine.
     */
    static SharePlatform find(String platformName) {
        for (SharePlatform platform : PLATFORMS) {
            if (platform.getPlatformName().equals(platformName)) {
                return platform;
            }
        }
        return null;
    }
}

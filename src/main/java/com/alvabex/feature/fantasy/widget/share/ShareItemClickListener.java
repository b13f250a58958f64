package com.alvabex.feature.fantasy.widget.share;

/**
 * Told which share target the user tapped.
 */
public interface ShareItemClickListener {

    /**
     * platformName is a SharePlatform's name, the one SharePlatformManager looks targets up by.
     */
    void onShareItemClick(String platformName);
}

/*
 * An AdItem that also reads, in parseAd, the played percent at which preloading starts.
 */
package com.ss.android.application.article.ad.model2;

import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;

public class VideoAdItem extends AdItem {
    public int playedPercentToPreload;

    @Override
    public void parseAd(CellRef article, JSONObject json, boolean local, boolean shouldUpdate) {
        super.parseAd(article, json, local, shouldUpdate);
        // This runs after the base parse, and a missing key gives 0.
        playedPercentToPreload = json.optInt("played_percent_to_preload");
    }
}

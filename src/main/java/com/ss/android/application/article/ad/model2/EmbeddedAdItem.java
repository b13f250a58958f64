/*
 * An AdItem with three extra fields: display timeout, played percent to trigger preload, and
 * predicted duration. All three are read in parseAd after the base class parses the JSON. In
 * bindAdData only displayTimeout is refreshed, and only when the bound ad is an InhouseAd. A tag
 * string can be switched between "embeded_ad" and "detail_ad".
 */
package com.ss.android.application.article.ad.model2;

import com.ss.android.ad.core.Ad;
import com.ss.android.ad.AdSettings.PreloadedAd;
import com.ss.android.application.article.article.CellRef;

import org.json.JSONObject;

public class EmbeddedAdItem extends AdItem {
    public long displayTimeout = 0;
    public int preloadPercent = 0;
    public long predictDuration = 0;


    /**
     * It starts with the value useEmbeddedTag sets, so calling that method restores the default.
     */
    private String embeddedTag = "embeded_ad";


    @Override
    public void parseAd(CellRef article, JSONObject json, boolean local, boolean shouldUpdate) {
        super.parseAd(article, json, local, shouldUpdate);
        // Missing keys leave displayTimeout and preloadPercent at 0, while predictDuration falls
        // back to 3500.
        displayTimeout = json.optLong("display_timeout");
        preloadPercent = json.optInt("played_percent_to_preload");
        predictDuration = json.optLong("predict_duration", 3500L);
    }

    public String getEmbeddedTag() {
        return embeddedTag;
    }

    public void useEmbeddedTag() {
        embeddedTag = "embeded_ad";
    }

    public void useDetailTag() {
        embeddedTag = "detail_ad";
    }

    @Override
    public void bindAdData(Ad ad, PreloadedAd adParams, String requestParam) {
        super.bindAdData(ad, adParams, requestParam);
        if (ad instanceof InhouseAd) {
            InhouseAd adModel = (InhouseAd) ad;
            // preloadPercent and predictDuration keep their values from parseAd.
            displayTimeout = adModel.getDisplayTimeout();
        }
    }
}

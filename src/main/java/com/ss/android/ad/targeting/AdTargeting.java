package com.ss.android.ad.targeting;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Which ad providers may fill a placement, in the order they are asked (the "strategy" of an ad
 * item, as the server sends it).
 */
public class AdTargeting {
    @SerializedName("provider_ids")
    private List<Integer> providerIds;
    /** The user's gender for the ad request; 0 or less when unknown. */
    @SerializedName("gender")
    private int gender;
    @SerializedName("keywords")
    private List<String> keywords;
    /** Extra key/value targeting handed to the ad network as is. */
    @SerializedName("custom_targeting")
    public Map<String, String> mCustomTarget;

    /**
     * May be null when the server sent no provider_ids, unlike the keywords; mCustomTarget may be
     * null too.
     */
    public List<Integer> getProviderIds() {
        return providerIds;
    }

    public int getGender() {
        return gender;
    }

    /** The targeting keywords; empty when none were sent. */
    public List<String> getKeywords() {
        // The empty list cannot be added to.
        return keywords == null ? Collections.<String>emptyList() : keywords;
    }

    @Override
    public String toString() {
        return "AdTargeting{providerIds=" + providerIds + "}";
    }
}

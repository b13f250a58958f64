package com.ss.android.ad.targeting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Which ad providers may fill a placement, in the order they are asked (the "strategy" of an ad
 * item, as the server sends it).
 */
public class AdTargeting {
    @SerializedName("provider_ids")
    private List<Integer> providerIds;

    public List<Integer> getProviderIds() {
        return providerIds;
    }

    @Override
    public String toString() {
        return "AdTargeting{providerIds=" + providerIds + "}";
    }
}

package com.ss.android.ad.targeting;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The targeting of each placement type that the ads handed to the ad service carry.
 */
public class AdTargetingManager {
    private static AdTargetingManager instance;
    /**
     * ConcurrentHashMap takes no null keys or values, hence the null checks in put and get.
     */
    private final Map<String, AdTargeting> targetings = new ConcurrentHashMap<>();

    private AdTargetingManager() {
    }

    public static synchronized AdTargetingManager get(Context context) {
        if (instance == null) {
            instance = new AdTargetingManager();
        }
        return instance;
    }

    public void putTargeting(String placementType, AdTargeting targeting) {
        if (placementType != null && targeting != null) {
            // A later put for the same type replaces the earlier targeting.
            targetings.put(placementType, targeting);
        }
    }

    /** The targeting last given for the placement type, or null. */
    public AdTargeting getTargeting(String placementType) {
        return placementType == null ? null : targetings.get(placementType);
    }
}

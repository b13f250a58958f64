package com.ss.android.ad;

/**
 * Whether the ads asked for may be personalized (the user's choice, kept in the ad settings).
 */
public class AdPersonalizationSetter {
    /**
     * Volatile, so a change on one thread is seen by readers on others; true until set.
     */
    private static volatile boolean enabled = true;

    private AdPersonalizationSetter() {
    }

    public static void setEnabled(boolean enabled) {
        AdPersonalizationSetter.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}

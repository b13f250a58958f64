package com.ss.android.ad.loader;

/**
 * Loading of ads by the providers.
 */
public class AdLoader {

    /**
     * Hears how a provider's load for a placement type ended.
     */
    public interface AdLoadCallback {
        /**
         * Success is reported by placement type, failures by placement id.
         */
        void onAdAvailable(String placementType);

        void onLoadFailed(String placementId, String reason);

        void onError(String placementId, String reason);
    }
}

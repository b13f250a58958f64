// Stand-in for the outside ad mediation service (a plain one): keeps the settings and provider configs, reaches no ad network.
package com.ss.android.ad;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.targeting.AdTargeting;
import com.ss.android.application.article.ad.model2.AdItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The ad service (mediation over the ad networks). The networks are outside and are not reached
 * here: this plain stand-in keeps the settings and provider configs it is given, loads and preloads
 * nothing, and hands back only the in-house ad that the app's own server gave with an ad item.
 */
public class AdSettings {
    private static final String TAG = "AdSettings";
    private static volatile AdSettings instance;
    private static boolean testMode;

    private final Map<Integer, AdManager> providers = new LinkedHashMap<>();
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private Builder settings;
    private EventTracker eventTracker;

    private AdSettings() {
    }

    public static void init(Builder builder) {
        getInstance(builder.context).settings = builder;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static AdSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (AdSettings.class) {
                if (instance == null) {
                    instance = new AdSettings();
                }
            }
        }
        return instance;
    }

    public static AdSettings getAdManager(Context context) {
        return getInstance(context);
    }

    public void setEventTracker(EventTracker eventTracker) {
        this.eventTracker = eventTracker;
    }

    /** Replaces the provider configs; invalid ones are left out. */
    public synchronized void updateAds(List<AdManager> configs) {
        providers.clear();
        if (configs == null) {
            return;
        }
        for (AdManager config : configs) {
            if (config != null && config.isValid()) {
                providers.put(config.providerId, config);
            }
        }
    }

    public synchronized List<AdManager> getProviders() {
        return new ArrayList<>(providers.values());
    }

    /** No network is reached, so nothing is preloaded. */
    public void preload(String placementType) {
        Logger.debug(TAG, "preload " + placementType + ": no ad network here");
    }

    /** Returns the provider id of the ad that will fill the placement: the in-house one, or -1. */
    public int requestAd(AdTargeting strategy, String placementId, Ad inhouseAd) {
        return inhouseAd != null ? inhouseAd.getType() : -1;
    }

    /** The in-house ad given with the item, or null: no network ad is ever loaded. */
    public Ad fetchAd(AdTargeting strategy, String placementId, PreloadedAd preloadedAd, Ad inhouseAd) {
        return inhouseAd;
    }

    public Ad loadAd(int providerId, String placementId, PreloadedAd request) {
        return null;
    }

    public Ad getLoadedAd(int position, String placementId, PreloadedAd request) {
        return null;
    }

    public PreloadedAd getPreloadedAd(int providerId, String placementType) {
        return null;
    }

    public int getBidPlacement(String placementType, String excludedPlacementId, List<Integer> providerIds) {
        return -1;
    }

    public void cancelLoad(String placementId) {
    }

    public void onAdPicked(String placementType) {
        Logger.debug(TAG, "picked " + placementType);
    }

    /** A click on an ad: the ad service has nothing to open here. */
    public void handleClick(AdItem ad) {
        Logger.debug(TAG, "click on ad " + (ad == null ? null : ad.placementId));
    }

    public void log(String message) {
        Logger.debug(TAG, message);
    }

    public void addLoadListener(LoadListener listener) {
        if (listener != null && !loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    public Locale getLocale() {
        return settings == null ? null : settings.locale;
    }

    /**
     * Settings of the ad service.
     */
    public static class Builder {
        private final Context context;
        private boolean nativeAdPriority;
        private Executor executor;
        private Locale locale;
        private boolean devEnv;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNativeAdPriority(boolean nativeAdPriority) {
            this.nativeAdPriority = nativeAdPriority;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder setDevEnv(boolean devEnv) {
            this.devEnv = devEnv;
            return this;
        }
    }

    /**
     * Hears the result of each ad request, for the app's events.
     */
    public interface EventTracker {
        void reportAdRequestFailed(String adSlotType, String adSlot, int providerId, String message, double duration);

        void reportAdRequestSucceed(String adSlotType, String adSlot, int providerId, double duration);
    }

    /**
     * Hears that an ad for a placement was loaded after it was first asked for.
     */
    public interface LoadListener {
        boolean onLoadSuccess(String placementId, int providerId);

        default boolean onLoadFinish(String placementId) {
            return false;
        }
    }

    /**
     * One ad request's record: the ids, availability and price of an ad already loaded for a
     * placement, and the tag, priority and mode the service filled it with.
     */
    public static class PreloadedAd {
        public int placementId;
        public int providerId;
        public boolean available;
        public double price;
        public String adTag;
        public String priority;
        public String adMode;
    }
}

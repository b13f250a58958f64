/*
 * Abstract base for ad providers that keeps a per-placement pool of loaded ads and implements
 * every AdProvider method on top of it. tryPreloadAd checks the config, asks needPreload whether
 * the pool already has an unshown ad, and otherwise hands off to the subclass's loadAdAsync. That
 * load can be wrapped with startTimeoutCheck and cancelTimeoutCheck, and loaded ads enter through
 * addToPool. hasAvailableAd and pickOneAd prune dead ads as they scan, reporting each removal
 * through the onAdDiscard hook. In this class the pool lists change only while mLock is held, and
 * work is routed to the ad thread through mHandler.
 */
package com.ss.android.ad.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.AdManager.AdRequestCallback;
import com.ss.android.ad.AdSettings;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.ad.loader.AdLoader.AdLoadCallback;
import com.ss.android.ad.util.AdThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdProviderUtils implements AdProvider {
    private final static long DEFAULT_AD_REQUEST_TIME_OUT = 3;
    public static final String ADMOB_PROVIDER_NAME = "admob";
    public static final String FACEBOOK_PROVIDER_NAME = "facebook";
    public static final String MOPUB_PROVIDER_NAME = "mopub";
    public static final String HEADERBIDDING_PROVIDER_NAME = "header_bidding";
    public static final String TTAD_PROVIDER_NAME = "inhouse";
    public static final String INMOBI_PROVIDER_NAME = "inmobi";
    public static final String INMOBI_BANNER_PROVIDER_NAME = "inmobi_banner";
    public static final String IMA_PROVIDER_NAME = "ima";

    public static final int QUALITY_MASK = 100;
    /**
     * The static provider checks below divide by this same value, 1000.
     */
    public static final int PROVIDER_MASK = 1000;
    public static final int ADMOB_PROVIDER_ID = 2;
    public static final int FACEBOOK_PROVIDER_ID = 1;
    public static final int MOPUB_PROVIDER_ID = 5;
    public static final int HEADERBIDDING_PROVIDER_ID = 9;
    public static final int TTAD_PROVIDER_ID = 7;
    public static final int INMOBI_PROVIDER_ID = 10;
    public static final int INMOBI_BANNER_PROVIDER_ID = 12;
    public static final int IMA_PROVIDER_ID = 11;

    /**
     * Plain HashMap keyed by the provider number left after dividing a full id by 1000, filled
     * once by the static initializer.
     */
    public static final HashMap<Integer, ProviderInfo> PROVIDERS = new HashMap<>();

    protected Context mContext;
    protected AdManager mConfigItem;
    /**
     * Bound to the ad thread's Looper, so every runnable posted through it, timeout checks
     * included, runs on that thread.
     */
    protected Handler mHandler = new Handler(AdThread.getLooper());
    /**
     * Holds at most one pending timeout runnable per placement type; startTimeoutCheck replaces
     * entries, and either the runnable itself or cancelTimeoutCheck removes them.
     */
    private Map<String, Runnable> mRunableMap = new ConcurrentHashMap<>();
    /**
     * Maps placement type to its ad list. The map is concurrent, but each list is a plain
     * ArrayList, so the methods here touch list contents inside synchronized (mLock).
     */
    protected Map<String, List<Ad>> mAdPool = new ConcurrentHashMap<>();
    protected AdWrapper mCurrentClickedAd;
    protected final Object mLock = new Object();

    public AdProviderUtils(Context context, AdManager config) {
        this.mContext = context;
        this.mConfigItem = config;
    }

    /**
     * Requires mConfigItem to be non-null; returns null when the config has no placements, no slot
     * map, or no slot for the type.
     */
    protected AdRequestCallback.AdSlot getPlacementByType(String placementType) {
        AdRequestCallback placements = this.mConfigItem.placements;
        return placements != null && placements.slots != null ? placements.slots.get(placementType) : null;
    }

    @Override
    public String getPlacementId(String placementType) {
        AdRequestCallback.AdSlot config = getPlacementByType(placementType);
        return config == null ? null : config.placementId;
    }

    public void tryPreloadAd(final String placementType, final AdLoadCallback callback) {
        Logger.verbose(getTag(), "config:" + this.mConfigItem);
        // Checks run from broadest to narrowest: whole config, then pool state, then the slot.
        // Every exit reports to a non-null callback once, either as available, as failed, or
        // through loadAdAsync.
        if (this.mConfigItem != null && this.mConfigItem.isValid()) {
            // needPreload asserts the ad thread, so once the config is valid this method must run
            // on that thread. A pool that already holds an unshown ad is reported as available
            // without loading.
            if (!this.needPreload(placementType)) {
                Logger.debug(getTag(), "tryPreloadAdAsync, type-->" + placementType + ", needPreload false");
                if (callback != null) {
                    callback.onAdAvailable(placementType);
                }

            } else {
                AdRequestCallback.AdSlot placementConfig = this.getPlacementByType(placementType);
                if (placementConfig != null && placementConfig.isValid()) {
                    Logger.debug(getTag(), "loadAdAsync start,placement type:" + placementType + ",placement config:" + placementConfig.toString());
                    this.loadAdAsync(placementType, placementConfig, callback);
                } else {
                    Logger.debug(getTag(), "tryPreloadAdAsync, placementId invalid, type-->" + placementType);
                    if (callback != null) {
                        // A null placement id is passed because the slot itself is missing or
                        // invalid.
                        callback.onLoadFailed(null, "Placement Invalid");
                    }
                }
            }
        } else {
            Logger.debug(getTag(), "tryPreloadAdAsync, config is not valid, placementType:" + placementType);
            if (callback != null) {
                callback.onLoadFailed(null, "Config Invalid");
            }
        }
    }

    protected boolean needPreload(String placementType) {
        AdUtils.assertAdThread();
        return !this.hasUnShownAd(placementType);
    }

    /**
     * The runnable reports failure only when callback is non-null. When it fires, it reads
     * mConfigItem.placements.slots directly, so placements and slots must be present at that
     * point.
     */
    protected void startTimeoutCheck(final String placementType, final AdLoadCallback callback) {
        Runnable runnable = new Runnable() {
            public void run() {
                if (callback != null) {
                    AdUtils.assertAdThread();
                    Logger.debug(AdProviderUtils.this.getTag(), placementType + ":loadAdAsync load failed, timeout");
                    String placementId = "";
                    if (AdProviderUtils.this.mConfigItem.placements.slots.containsKey(placementType)) {
                        placementId = AdProviderUtils.this.mConfigItem.placements.slots.get(placementType).placementId;
                    }

                    callback.onLoadFailed(placementId, "Request Timeout");
                    AdProviderUtils.this.mRunableMap.remove(placementType);
                }
            }
        };
        // Storing a new runnable for the same type cancels the previous one, so repeated loads
        // leave only the latest deadline pending.
        Runnable previous = this.mRunableMap.put(placementType, runnable);
        if (previous != null) {
            this.mHandler.removeCallbacks(previous);
        }
        // adRequestTimeout is in seconds: 5 gives 5000 ms, while 0 or a negative value falls back
        // to 3000 ms.
        long timeOut = this.mConfigItem.adRequestTimeout * 1000L;
        if (timeOut <= 0L) {
            timeOut = 3000L;
        }

        this.mHandler.postDelayed(runnable, timeOut);
    }

    /**
     * Calling this once a load finishes stops the pending runnable from later reporting Request
     * Timeout; a type with no pending runnable is ignored.
     */
    protected void cancelTimeoutCheck(String placementType) {
        Runnable runnable = this.mRunableMap.get(placementType);
        if (runnable != null) {
            this.mHandler.removeCallbacks(runnable);
            this.mRunableMap.remove(placementType);
        }

    }

    /**
     * Makes two passes under mLock. The first drops null, invalid and over-limit ads and finds the
     * lowest show count; the second returns the first ad with that count after incrementing it.
     * Example with limit 3 and counts [4, 2, 1, 1]: the 4 is discarded, the minimum is 1, and the
     * third entry is returned with count 2 and stays pooled.
     */
    protected Ad pickOneAd(List<Ad> list, int limit) {
        AdUtils.assertMainThread();
        Iterator<Ad> iterator;
        if (list == null) {
            Logger.debug(this.getTag(), "pickOneAd, list is null, return");
            return null;
        } else {
            // The starting value acts as an upper bound; if the first pass empties the list, the
            // second loop finds nothing and null is returned.
            int minShowCount = 10000;
            Logger.debug(this.getTag(), "pickOneAd");
            synchronized (this.mLock) {
                iterator = list.iterator();

                Ad ad;
                int showCount;
                while (iterator.hasNext()) {
                    ad = iterator.next();
                    // This pass discards only counts above the limit, while the second pass
                    // discards an ad whose count reaches the limit.
                    if (ad == null || !ad.isValid() || ad.getShowCount() > limit) {
                        this.handleAdDiscard(iterator, ad);
                    } else {
                        showCount = ad.getShowCount();
                        if (showCount < minShowCount) {
                            minShowCount = showCount;
                        }
                    }
                }

                iterator = list.iterator();

                while (iterator.hasNext()) {
                    ad = iterator.next();
                    showCount = ad.getShowCount();
                    if (showCount == minShowCount) {
                        ad.incrementShowCount();
                        showCount = ad.getShowCount();
                        // An ad that reaches the limit with this pick is removed from the pool but
                        // still returned: with limit 3, count 2 becomes 3, the ad is discarded,
                        // and it is served one last time.
                        if (showCount >= limit) {
                            this.handleAdDiscard(iterator, ad);
                        }

                        Logger.debug(this.getTag(), "pickOneAd, success");
                        return ad;
                    }
                }

                Logger.debug(this.getTag(), "pickOneAd, no ad");
                return null;
            }
        }
    }

    /**
     * Logs each entry with its position; the list must be non-null.
     */
    protected void printAdMap(List<Ad> list) {
        int index = 0;
        Iterator<Ad> iterator = list.iterator();

        while (iterator.hasNext()) {
            Ad ad = iterator.next();
            Logger.debug(this.getTag(), "list[" + index++ + "]:" + ad);
        }

    }

    /**
     * Must run on the ad thread; the missing list is created and put into the pool before mLock is
     * taken.
     */
    protected void addToPool(String placementType, Ad ad, Map<String, List<Ad>> pool) {
        AdUtils.assertAdThread();
        List<Ad> list = pool.get(placementType);
        if (list == null) {
            list = new ArrayList<>(6);
            pool.put(placementType, list);
        }

        synchronized (this.mLock) {
            // The test is strictly greater than bufferSize, so a list grows to bufferSize + 1 ads
            // before replacement starts; with bufferSize 2, the third add still appends and the
            // fourth replaces.
            if (list.size() > this.mConfigItem.bufferSize && !list.isEmpty()) {
                // Pool is full: replace the oldest ad
                long minCreateTime = System.currentTimeMillis();
                int indexOfMin = 0;

                int i;
                // Because the search starts from the current time, only ads created earlier count
                // as older, and if none is, index 0 is overwritten. Example: create times 500,
                // 200, 300 make the second entry the one replaced.
                for (i = 0; i < list.size(); ++i) {
                    Ad temp = list.get(i);
                    long createTime = temp.getCreateTime();
                    if (createTime < minCreateTime) {
                        minCreateTime = createTime;
                        indexOfMin = i;
                    }
                }

                if (indexOfMin < list.size()) {
                    list.set(indexOfMin, ad);
                }
            } else {
                list.add(ad);
            }

            Logger.debug(this.getTag(), "addToPool");
        }
    }

    /**
     * Scans in order and discards each unusable ad it passes until one is non-null, valid, not
     * expired and shown at most maxImpressionCount times. For a click check any such ad counts;
     * for a show check it must never have been shown. So a list whose first usable ad has count 1
     * answers false even if a later ad has count 0.
     */
    protected boolean hasAvailableAd(String placementType, Map<String, List<Ad>> pool, boolean isClick) {
        List<Ad> list = pool.get(placementType);
        if (list == null) {
            return false;
        } else {
            synchronized (this.mLock) {
                Iterator<Ad> iterator = list.iterator();

                while (iterator.hasNext()) {
                    Ad ad = iterator.next();
                    if (ad != null && ad.isValid() && ad.getShowCount() <= this.mConfigItem.maxImpressionCount && !ad.isExpired()) {
                        // The first usable ad in the pool decides the result
                        return isClick || ad.getShowCount() == 0;
                    }
                    this.handleAdDiscard(iterator, ad);
                }

                return false;
            }
        }
    }

    public String getPlatformTag() {
        // Returns the numeric provider id as a decimal string, or an empty string when there is no
        // config.
        return this.mConfigItem == null ? "" : String.valueOf(this.mConfigItem.providerId);
    }

    protected abstract String getTag();

    public int getProviderId() {
        return this.mConfigItem == null ? 0 : this.mConfigItem.providerId;
    }

    public String getProvider() {
        return this.mConfigItem == null ? "" : this.mConfigItem.provider;
    }

    public String getStrategy() {
        return this.mConfigItem == null ? "" : this.mConfigItem.strategy;
    }

    public boolean hasUnClickedAd(String placementType) {
        return this.hasAvailableAd(placementType, this.mAdPool, true);
    }

    public boolean hasUnShownAd(String placementType) {
        return this.hasAvailableAd(placementType, this.mAdPool, false);
    }

    public Ad pickOneAd(String placementType) {
        // Uses maxImpressionCount as the pick limit. It calls onAdFill and AdSettings.onAdPicked
        // even when no ad was found and null is returned.
        Ad ad = this.pickOneAd(this.mAdPool.get(placementType), this.mConfigItem.maxImpressionCount);
        this.onAdFill(ad);
        AdSettings.getInstance(this.mContext).onAdPicked(placementType);
        return ad;
    }

    /**
     * Records the clicked wrapper. Only when the wrapper reports itself invalid, it looks up the
     * pool list under the wrapper's getLayoutUrl() value and removes every ad for which
     * ad.isDelegate(tmp) is true, reporting each removal as shown.
     */
    public void onAdClicked(AdWrapper ad) {
        this.mCurrentClickedAd = ad;
        if (!ad.isValid()) {
            List<Ad> adList = this.mAdPool.get(ad.getLayoutUrl());
            if (adList != null) {
                synchronized (this.mLock) {
                    Iterator<Ad> iterator = adList.iterator();

                    while (true) {
                        Ad tmp;
                        // The inner loop skips ads that do not match, and the outer loop repeats
                        // after each discard, so all matching ads are removed; the return ends the
                        // scan when the iterator is exhausted.
                        do {
                            if (!iterator.hasNext()) {
                                return;
                            }

                            tmp = iterator.next();
                        } while (!ad.isDelegate(tmp));

                        Logger.debug(this.getTag(), "onAdClicked, remove from pool");
                        this.handleAdDiscard(iterator, tmp, true);
                    }
                }
            }
        }
    }

    protected void runOnAdThread(Runnable runnable) {
        // Runs inline when already on the ad thread; otherwise it queues the runnable on mHandler
        // to run later on that thread.
        if (Looper.myLooper() == AdThread.getLooper()) {
            runnable.run();
        } else {
            this.mHandler.post(runnable);
        }

    }

    /**
     * Reads only the first pooled ad and returns its getVisibleRatio(). A missing or empty list,
     * or a null first entry, gives 0.0, and the list is read without mLock.
     */
    public double getMaxPrice(String placementType) {
        List<Ad> adList = this.mAdPool.get(placementType);
        if (adList != null && !adList.isEmpty()) {
            Ad ad = adList.get(0);
            return ad != null ? ad.getVisibleRatio() : 0.0D;
        } else {
            return 0.0D;
        }
    }

    protected abstract void loadAdAsync(String placementType, AdRequestCallback.AdSlot placementConfig, AdLoadCallback callback);

    protected void onAdFill(Ad ad) {
    }

    /**
     * An ad counts as shown when it is non-null and its show count is above zero.
     */
    private void handleAdDiscard(Iterator<Ad> iterator, Ad ad) {
        this.handleAdDiscard(iterator, ad, ad != null && ad.getShowCount() > 0);
    }

    /**
     * The hook runs before iterator.remove, so an override still sees the ad in the list; a null
     * iterator skips both the hook and the removal.
     */
    private void handleAdDiscard(Iterator<Ad> iterator, Ad discardAd, boolean shown) {
        if (iterator != null) {
            this.onAdDiscard(discardAd, shown);
            iterator.remove();
        }
    }

    /**
     * No-op hook for subclasses, called from both handleAdDiscard overloads; its second argument
     * is the shown flag computed there, or true for removals after a click.
     */
    protected void onAdDiscard(Ad ad, boolean clicked) {
    }

    @Override
    public String toString() {
        // Catches any exception from getTag or from formatting the pool, logs it and returns an
        // empty string.
        try {
            return this.getTag() + ":" + this.mAdPool;
        } catch (Exception e) {
            Logger.error("AbsAdprovider", "", e);
            return "";
        }
    }

    /**
     * Integer division drops the lowest three digits, so any id from 1000 to 1999 matches; each
     * check below applies the same rule with its own provider number.
     */
    public static boolean isFbProvider(int providerId) {
        providerId /= 1000;
        return providerId == 1;
    }

    public static boolean isAdmobProvider(int providerId) {
        providerId /= 1000;
        return providerId == 2;
    }

    public static boolean isMopubProvider(int providerId) {
        providerId /= 1000;
        return providerId == 5;
    }

    public static boolean isTTProvider(int providerId) {
        providerId /= 1000;
        return providerId == 7;
    }

    public static boolean isHbProvider(int providerId) {
        providerId /= 1000;
        return providerId == 9;
    }

    public static boolean isInmobiProvider(int providerId) {
        providerId /= 1000;
        return providerId == 10;
    }

    public static boolean isInmobiBannerProvider(int providerId) {
        providerId /= 1000;
        return providerId == 12;
    }

    public static boolean isImaProvider(int providerId) {
        providerId /= 1000;
        return providerId == 11;
    }

    /**
     * Returns the provider number alone, so 10523 gives 10; division truncates toward zero, so ids
     * from 0 to 999 give 0.
     */
    public static int getRealProviderId(int providerId) {
        providerId /= 1000;
        return providerId;
    }

    static {
        // Keys are the provider numbers that getRealProviderId returns; the entry keyed 7 is the
        // only one with an empty class name.
        PROVIDERS.put(1, new ProviderInfo(1, "facebook", "com.ss.android.ad.fb.FbAdProvider"));
        PROVIDERS.put(2, new ProviderInfo(2, "admob", "com.ss.android.ad.admob.AdMobAdProvider"));
        PROVIDERS.put(5, new ProviderInfo(5, "mopub", "com.ss.android.ad.mopub.MopubAdProvider"));
        PROVIDERS.put(7, new ProviderInfo(7, "inhouse", ""));
        PROVIDERS.put(9, new ProviderInfo(9, "header_bidding", "com.ss.android.ad.hb.HbAdProvider"));
        PROVIDERS.put(10, new ProviderInfo(10, "inmobi", "com.ss.android.ad.inmobi.InmobiProvider"));
        PROVIDERS.put(11, new ProviderInfo(11, "ima", "com.ss.android.ad.ima.ImaAdProvider"));
        PROVIDERS.put(12, new ProviderInfo(12, "inmobi_banner", "com.ss.android.ad.inmobi.banner.InmobiBannerAdProvider"));
    }

    /**
     * Public mutable record of a provider's number, name and class name, as stored in PROVIDERS.
     */
    public static class ProviderInfo {
        public int providerId;
        public String providerName;
        public String className;

        public ProviderInfo(int id, String name, String className) {
            this.providerId = id;
            this.providerName = name;
            this.className = className;
        }
    }
}

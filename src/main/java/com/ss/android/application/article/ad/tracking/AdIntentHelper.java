/*
 * Passes ad objects between screens by keeping the ad in AdManager under a generated key and
 * putting only that key into the intent as extra_ad_key. A store, a read and a release must use
 * the same isFromFeed value, since feed ads go to AdManager's instance store and other ads go to
 * its data store. Reading also takes the two continue-play extras from the intent, and releasing
 * removes the stored ad under its key.
 */
package com.ss.android.application.article.ad.tracking;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.ad.core.Ad;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.AdItem;

public class AdIntentHelper {
    /**
     * A random UUID is the key, so every stored ad gets its own entry in AdManager.
     */
    public static void storeAdInIntent(Context context, Intent intent, Ad ad, boolean isFromFeed) {
        if (intent == null || context == null || ad == null) {
            return;
        }
        String adKey = java.util.UUID.randomUUID().toString();
        // Outside the feed, only AdItem instances can be stored. Any other Ad returns before a key
        // is put into the intent.
        if (!isFromFeed) {
            if (!(ad instanceof AdItem)) {
                return;
            }
            AdManager.getInstance().putAdData(adKey, (AdItem) ad);
        } else {
            AdManager.getInstance().putAdInstance(adKey, ad);
        }
        intent.putExtra("extra_ad_key", adKey);
    }

    public static void storeAdInIntent(Context context, Intent intent, AdItem adItem) {
        storeAdInIntent(context, intent, adItem, false);
    }

    public static class AdIntentExtras {
        public String adKey;
        public Ad adModel;
        public boolean continueVideoPlay;
        public long continuePosition;
    }

    public static AdIntentExtras readAdFromIntent(Context context, Intent intent, boolean isFromFeed) {
        // A new extras object is always returned, never null. With a null intent or context its
        // fields keep their defaults.
        AdIntentExtras extras = new AdIntentExtras();
        if (intent == null || context == null) {
            return extras;
        }
        extras.adKey = intent.getStringExtra("extra_ad_key");
        extras.continueVideoPlay = intent.getBooleanExtra("extra_continue_video_play", false);
        // Missing continue-play extras default to false and to position 0.
        extras.continuePosition = intent.getLongExtra("extra_continue_play_position", 0);

        if (!isFromFeed) {
            extras.adModel = AdManager.getInstance().getAdData(extras.adKey);
        } else {
            extras.adModel = AdManager.getInstance().getAdInstance(extras.adKey);
        }

        return extras;
    }

    public static AdIntentExtras readAdFromIntent(Context context, Intent intent) {
        return readAdFromIntent(context, intent, false);
    }

    public static void releaseAdFromIntent(Context context, AdIntentExtras extras, boolean isFromFeed) {
        // Without a key there is nothing to remove, so extras read from an intent that has no
        // extra_ad_key are ignored.
        if (context == null || extras == null || TextUtils.isEmpty(extras.adKey)) {
            return;
        }

        if (!isFromFeed) {
            AdManager.getInstance().removeAdData(extras.adKey);
        } else {
            AdManager.getInstance().removeAdInstance(extras.adKey);
        }
    }

    public static void releaseAdFromIntent(Context context, AdIntentExtras adModel) {
        releaseAdFromIntent(context, adModel, false);
    }
}

/*
 * Binds a preloaded ad item into a view container, first fetching ad data when the item is not yet
 * preloaded, and returns whether the item was bound.
 */
package com.ss.android.application.article.ad.preroll;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.listener.AdActionListener;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.AdSettings.PreloadedAd;
import com.ss.android.ad.provider.AdProviderUtils;
import com.ss.android.application.article.ad.model.AdManager;
import com.ss.android.application.article.ad.model2.PreloadAdItem;
import com.ss.android.utils.kit.string.StringUtils;

public class PreVideoAdHelper {
    public static boolean bindAd(Context context, ViewGroup container, PreloadAdItem adItem, AdActionListener listener) {

        if (adItem == null || StringUtils.isEmpty(adItem.placementId)) {
            return false;
        }
        // -1 means no ad source was found. It stays -1 only when the item is not preloaded and
        // AdManager returns a null ad, and the method then returns false.
        int adSource = -1;
        if (adItem.isPreloaded()) {
            adSource = adItem.getType();
        } else {
            PreloadedAd result = new PreloadedAd();
            Ad ad = AdManager.getInstance().fetchAd(adItem, result);
            if (ad != null) {
                adItem.bindAdData(ad, result, "embeded_ad");
                adSource = ad.getType();
            }
            Logger.log("PreVideoAdHelper", "bindAd, Ad Source-->" + adSource);
        }

        if (adSource == -1) return false;

        Logger.log("PreVideoAdHelper", "container width:" + container.getWidth() + " height:" + container.getHeight());

        Logger.log("PreVideoAdHelper", adItem + "set played true");

        // Even with a source, binding happens only for a cached item whose source AdProviderUtils
        // reports as IMA. Every other case returns false without touching the container.
        if (adItem.isFromCache() && AdProviderUtils.isImaProvider(adSource)) {
            adItem.bindViewWithListener(container, true, listener);
            return true;
        } else {
            return false;
        }
    }
}

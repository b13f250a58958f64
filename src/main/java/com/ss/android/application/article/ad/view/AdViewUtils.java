/*
 * Static checks over an AdItem's adStyle and video info, used to pick ad layouts. resolveAdType
 * may rewrite adStyle and adSubstyle, so it affects the results of the other style checks
 * afterwards.
 */
package com.ss.android.application.article.ad.view;

import com.ss.android.ad.core.AdWrapper;
import com.ss.android.application.article.ad.model.AdConfigPrefModel;
import com.ss.android.application.article.ad.model2.AdItem;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.StatisticFlags;

public class AdViewUtils {

    /**
     * Needs a non-null ad, unlike isTypeOneAd; the same holds for isTypeSevenAd.
     */
    public static boolean isTypeSixAd(AdItem ad) {
        return ad.adStyle == 6;
    }

    public static boolean isTypeSevenAd(AdItem ad) {
        return ad.adStyle == 7;
    }

    /**
     * Requires video info. Then either the info is valid or the ad has a video.
     */
    public static boolean isDownloadable(AdItem ad) {
        return ad.getVideoInfo() != null && (ad.getVideoInfo().isValid() || ad.hasVideo());
    }

    /**
     * <strong>WARNING: This method has side effects</strong>
     *
     * @return Whether is large ad
     */
    public static boolean resolveAdType(AdItem ad) {
        // When StatisticFlags.isGpFlavor is true, a non-zero adStyle setting overrides the ad's
        // own style, and only styles 2 and 9 count as large. For example, setting 9 stores 9 and
        // returns true, while setting 4 stores 4 and returns false without the upgrade check.
        if (StatisticFlags.isGpFlavor() && SettingsManager.getInstance().getAdStyle() != 0) {
            ad.adStyle = SettingsManager.getInstance().getAdStyle();
            if (ad.adStyle == 2 || ad.adStyle == 9) {
                return true;
            } else {
                return false;
            }
        }
        //default
        if (ad.adStyle == 2 || ad.adStyle == 9) {
            return true;
        }

        //for automatic upgrade
        if (ad.shouldUpgradeToLarge()) {
            // An ad eligible for upgrade takes its auto-large substyle and becomes style 2, so
            // later style checks treat it as large.
            ad.adSubstyle = ad.autoLargeSubstyle;
            ad.adStyle = 2;
            return true;
        }
        return false;
    }

    public static boolean isTypeOneAd(AdItem ad) {
        if (ad != null) {
            return ad.adStyle == 1;
        }
        return false;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isVideoAdBlocked(AdWrapper ad) {
        // True for ads that AdItem.isAdmobAd accepts while enableGoogleAdMediaView is not enabled;
        // false for every other ad.
        return AdItem.isAdmobAd(ad) && !AdConfigPrefModel.getInstance().enableGoogleAdMediaView.isEnabled();
    }
}

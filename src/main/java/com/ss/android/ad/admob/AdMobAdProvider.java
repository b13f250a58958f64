/*
 * Requests one native ad through the Google Mobile Ads AdLoader for a given ad type and feeds the
 * result into the provider's shared pool. loadAdAsync gives the loader one listener for lifecycle
 * events and one for each native format (content and app install). It then builds a
 * PublisherAdRequest carrying the personalization flag and any targeting for the type, arms a
 * timeout check and sends the request. Each load result is handed to runOnAdThread, which cancels
 * the timeout for the type and reports to the AdLoadCallback. On success the ad is wrapped in
 * AdMobNativeAd and added to mAdPool before onAdAvailable; on failure onError is called.
 */
package com.ss.android.ad.admob;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.AdManager.AdRequestCallback;
import com.ss.android.ad.AdPersonalizationSetter;
import com.ss.android.ad.AdSettings;
import com.ss.android.ad.loader.AdLoader.AdLoadCallback;
import com.ss.android.ad.provider.AdProviderUtils;
import com.ss.android.ad.targeting.AdTargeting;
import com.ss.android.ad.targeting.AdTargetingManager;

import java.util.List;
import java.util.Map;

public class AdMobAdProvider extends AdProviderUtils
{
    public AdMobAdProvider(Context context, AdManager adManager)
    {
        super(context, adManager);
    }

    @Override
    protected void loadAdAsync(String type, AdRequestCallback.AdSlot slot, AdLoadCallback callback)
    {
        try
        {
            String codeId = slot.codeId;

            // In test mode a non-empty code id from mConfigItem replaces the slot's, forcing that
            // unit for every slot. The failure path still reports slot.codeId.
            if (AdSettings.isTestMode() && !StringUtils.isEmpty(mConfigItem.codeId))
            {
                codeId = mConfigItem.codeId;
            }

            final AdMobLoaderBuilder builder = new AdMobLoaderBuilder(mContext, codeId,
                    type);

            // Image assets come back as URLs rather than downloaded drawables, which AdMobNativeAd
            // reads through getUri. Landscape images are requested.
            builder.withNativeAdOptions(
                    new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).setImageOrientation(
                            NativeAdOptions.ORIENTATION_LANDSCAPE).build()).withAdListener(
                    new AdListener()
                    {
                        @Override
                        public void onAdOpened()
                        {
                            super.onAdOpened();

                            // Opening and clicking both mark the provider's current clicked ad, if
                            // one is set, so either SDK event records the click.
                            if(mCurrentClickedAd != null)
                            {
                                mCurrentClickedAd.clicked = true;
                            }

                            Logger.log(getTag(), getProviderId() + " onAdOpened");
                        }

                        @Override
                        public void onAdClicked()
                        {
                            super.onAdClicked();

                            if (mCurrentClickedAd != null)
                            {
                                mCurrentClickedAd.clicked = true;
                            }

                            Logger.log(getTag(), getProviderId() + " onAdClicked");
                        }

                        @Override
                        public void onAdLoaded()
                        {
                            super.onAdLoaded();

                            Logger.log(getTag(), getProviderId() + " onAdLoaded");
                        }

                        @Override
                        public void onAdImpression()
                        {
                            super.onAdImpression();

                            Logger.log(getTag(), getProviderId() + " onAdImpression");
                        }

                        @Override
                        public void onAdClosed()
                        {
                            super.onAdClosed();
                            Logger.log(getTag(), " onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(final int errorCode)
                        {
                            // Cancels the timeout for this type, then reports the numeric error
                            // code as a string against slot.codeId.
                            runOnAdThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Logger.log(getTag(), "Google Native Ad load failed, errorCode-->" + errorCode);
                                    cancelTimeoutCheck(type);

                                    if (callback != null)
                                    {
                                        callback.onError(slot.codeId, String.valueOf(errorCode));
                                    }
                                }
                            });
                        }
                    });

            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(final NativeAppInstallAd appInstallAd) {
                    runOnAdThread(new Runnable() {
                        @Override
                        public void run() {
                            // The app's package name becomes the ad's key, which
                            // AdMobNativeAd.getDeepLinkUrl returns later.
                            String key = AdMobInfoParser.getAppPackageName(appInstallAd);
                            Logger.log(getTag(),
                                    "onAppInstallAdLoaded, type-->" + builder.adType + ", body-->" + appInstallAd.getBody()
                                            + ", title-->" + appInstallAd.getHeadline());
                            // The ad goes in the app-install argument with the content argument
                            // null, so AdMobNativeAd takes its app-install binding path; the
                            // content listener does the reverse. The ad's lifetime comes from
                            // mConfigItem.expires.
                            AdMobNativeAd ld = new AdMobNativeAd(mContext.getApplicationContext(), null, appInstallAd,
                                    mConfigItem.expires, getProviderId(), key);
                            // builder.adType is the type string passed to loadAdAsync, so the
                            // pool, the timeout and the callback all use the same key.
                            addToPool(builder.adType, ld, mAdPool);
                            cancelTimeoutCheck(type);
                            if (callback != null) {
                                callback.onAdAvailable(type);
                            }
                        }
                    });
                }
            });

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(final NativeContentAd appInstallAd) {
                    runOnAdThread(new Runnable() {
                        @Override
                        public void run() {
                            // For content ads the key is the content URL instead of a package
                            // name.
                            String key = AdMobInfoParser.getContentUrl(appInstallAd);
                            Logger.log(getTag(),
                                    "onContentAdLoaded, type-->" + builder.adType + ", body-->" + appInstallAd.getBody()
                                            + ", title-->" + appInstallAd.getHeadline());
                            AdMobNativeAd ld = new AdMobNativeAd(mContext.getApplicationContext(), appInstallAd, null,
                                    mConfigItem.expires, getProviderId(), key);
                            addToPool(builder.adType, ld, mAdPool);
                            cancelTimeoutCheck(type);
                            if (callback != null) {
                                callback.onAdAvailable(type);
                            }
                        }
                    });
                }
            });

            AdLoader adLoader = null;
            Bundle extras = new Bundle();

            // The "npa" = "1" network extra asks AdMob for non-personalized ads. It is added only
            // when personalization is off, but the bundle is attached either way.
            if (!AdPersonalizationSetter.isEnabled()) {
                extras.putString("npa", "1");
            }

            adLoader = builder.build();
            PublisherAdRequest.Builder requestBuild = new PublisherAdRequest.Builder();

            requestBuild.addNetworkExtrasBundle(AdMobAdapter.class, extras);

            // Targeting is looked up per ad type and may be absent. Gender is sent only when
            // positive, so 0 means unset. Keywords are added one at a time, and custom key/value
            // pairs are copied as they are.
            AdTargeting targeting = AdTargetingManager.get(mContext).getTargeting(type);

            if (targeting != null)
            {
                if (targeting.getGender() > 0) {
                    requestBuild.setGender(targeting.getGender());
                }
                List<String> keywords = targeting.getKeywords();
                if (!keywords.isEmpty()) {
                    for (String keyword : keywords) {
                        requestBuild.addKeyword(keyword);
                    }
                    Logger.log(getTag(), "keywords-->" + keywords);
                }

                Map<String, String> customTargeting = targeting.mCustomTarget;

                if (customTargeting != null)
                {
                    for (Map.Entry<String, String> entry : customTargeting.entrySet())
                    {
                        requestBuild.addCustomTargeting(entry.getKey(), entry.getValue());
                    }
                }
            }

            // The timeout is armed before the request is sent. Each load callback above cancels it
            // for the same type.
            startTimeoutCheck(type, callback);
            adLoader.loadAd(requestBuild.build());

            Logger.log(getTag(), "loadAdAsync, type-->" + type);
        }
        catch (Throwable throwable)
        {
            // Any failure while setting up or sending the request is logged and reported as "GMS
            // Exception", keyed by type rather than by code id.
            Logger.log(getTag(), throwable.toString());

            if (callback != null)
            {
                callback.onError(type, "GMS Exception");
            }
        }
    }

    @Override
    public String getTag()
    {
        // The provider id in the tag tells apart log lines from several provider instances.
        return "AdMobAdProvider[" + getProviderId() + "]";
    }

    /**
     * A builder that also carries the requested ad type, so the format listeners can read
     * builder.adType. Both overrides only delegate to the parent.
     */
    static class AdMobLoaderBuilder extends AdLoader.Builder
    {

        public String adType;

        public AdMobLoaderBuilder(Context context, String adUnitId, String adType)
        {
            super(context, adUnitId);
            this.adType = adType;
        }

        @Override
        public AdLoader.Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return super.forContentAd(listener);
        }

        @Override
        public AdLoader.Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return super.forAppInstallAd(listener);
        }
    }
}

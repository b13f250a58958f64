/*
 * Wraps one feed ad. parseAd fills the fields from a JSON cell; where ad_data holds vast_info and
 * no video, it expands the VAST chain into the AdInfo video fields. bindAdData later attaches the
 * loaded Ad delegate and its request context. getType, requestAd, getAdLogId and handlesClicks
 * read the delegate, so they depend on bindAdData having run. Expiry moves one of two ways: a
 * local parse computes it and writes it into the CellRef's extraData, and other parses read it
 * back from "tt_ad_expire_time". The static helpers classify any AdWrapper by its provider type.
 */
package com.ss.android.application.article.ad.model2;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.ad.core.AdExtra;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail;
import com.ss.android.ad.core.AdWrapper;
import com.ss.android.ad.provider.AdProviderUtils;
import com.ss.android.ad.AdSettings.PreloadedAd;
import com.ss.android.ad.targeting.AdTargeting;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.ad.event.AdEvents;
import com.ss.android.application.article.ad.event.AdFlags;
import com.ss.android.application.article.ad.tracking.AdDetailHelper;
import com.ss.android.application.article.ad.tracking.AdEventReporter;
import com.ss.android.application.article.ad.vast.AdUtils;
import com.ss.android.application.article.ad.vast.VastMediaParser;
import com.ss.android.application.article.ad.vast.VastMediaParser.Dimension;
import com.ss.android.application.article.ad.vast.VastParser;
import com.ss.android.application.article.ad.vast.VastWrapperLoader;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.video.VideoUrlFetcher;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.setting.SettingsManager;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends AdWrapper {
    private static final String TAG = "b";

    /**
     * Filled by Gson from "ad_data". The VAST path replaces it with an empty AdInfo when no native
     * ad or no media URL is found, so a non-null value is not proof of complete data.
     */
    public AdInfo adData;
    public String adId;
    public String labelText;
    public String articleClass;
    public String imprId;
    public String logPb;
    /**
     * Provider type codes from "auto_large_providers". Each parse clears the list first, and
     * shouldUpgradeToLarge matches getType() against it.
     */
    public List<Integer> autoLargeProviders;
    public int autoLargeSubstyle;
    /**
     * Set only by the VAST path in parseAd. A non-null value makes hasVideo return true, and
     * getImages returns this list as is.
     */
    public List<AdExtra> vastList;
    public AdTargeting strategy;
    public String placementId;

    /**
     * To see if this ad should be popped out to top
     */
    public boolean shouldPopout;

    public boolean pendingFlag;

    public String textColor;
    public String borderColor;
    public String background;
    public String backgroundColor;

    /**
     * Created once per item and never replaced, so every caller of getCommonInfo shares the same
     * flags.
     */
    private AdFlags commonInfo = new AdFlags();

    public String adTag;

    /**
     * These defaults match parseAd's fallbacks: a missing "ad_substyle" also yields 1.
     */
    public int adStyle = 0;
    public int adSubstyle = 1;
    public int sourceType = 0;
    public int adType = 0;
    public String sourceName;
    public String logExtra;
    public String adMode;
    public String priority;
    public boolean autoPlay;

    /**
     * Stays null until setEventParamHelper runs. getEventParamHelper reports an exception if it is
     * read first.
     */
    private EventParams eventParamHelper = null;

    /**
     * Stored by bindAdData and passed as the first argument of every createEventWithExtra call in
     * requestAd.
     */
    private String requestParam;

    public String extraData = null;

    /**
     * Sets the same color defaults that parseAd uses for missing keys. An item parsed without a
     * "call_to_action_color" object therefore looks like an unparsed one.
     */
    public AdItem() {
        adId = "";
        labelText = "";
        autoPlay = true;
        adTag = "";
        textColor = "#262626";
        borderColor = "#c6c6c6";
        backgroundColor = "#00000000";
        background = "";
        autoLargeProviders = new ArrayList<>();
    }

    /**
     * In a local (cached) cell, "label" is a nested object; from the server it is a JSON string.
     * When shouldUpdate is set, a slot-receive event is reported. Any Exception that reaches the
     * outer catch leaves the fields set up to that point.
     */
    public void parseAd(CellRef article, JSONObject json, boolean local, boolean shouldUpdate) {
        try {
            // optInt gives 0 for missing keys. Only ad_substyle (1), auto_play (true) and
            // placement_id ("") have explicit fallbacks.
            adStyle = json.optInt("ad_style");
            adSubstyle = json.optInt("ad_substyle", 1);
            adType = json.optInt("ad_type");
            autoPlay = json.optBoolean("auto_play", true);
            adId = json.optString("ad_id");
            placementId = json.optString("placement_id", "");
            logPb = json.optString("log_pb");
            articleClass = json.optString("article_class");
            imprId = json.optString("impr_id");
            shouldPopout = json.optBoolean("should_popout");

            JSONObject colorJSON = json.optJSONObject("call_to_action_color");
            // The three colors are overwritten only when the object is present; otherwise they
            // keep the values from the constructor or an earlier parse.
            if (colorJSON != null) {
                textColor = colorJSON.optString("text", "#262626");
                borderColor = colorJSON.optString("border", "#c6c6c6");
                backgroundColor = colorJSON.optString("background", "#00000000");
                Logger.debug(TAG, "textColor-->" + textColor + ", frameColor-->" + borderColor + ", bgColor-->" + backgroundColor);
            }

            background = json.optString("background");

            if (local) {
                JSONObject labelObject = json.optJSONObject("label");
                if (labelObject != null) {
                    labelText = labelObject.optString("text", "");
                }
            } else {
                // The server label is JSON text that must be parsed a second time. For example,
                // "{\"text\":\"Ad\"}" gives labelText "Ad". If parsing fails, the failure is
                // ignored and labelText is unchanged.
                String label = json.optString("label");
                try {
                    JSONObject labelObject = new JSONObject(label);
                    labelText = labelObject.optString("text", "");
                } catch (Exception e) {
                }
            }

            // Cleared so that parsing again does not pile up entries. optInt(i) turns a
            // non-numeric entry into 0.
            autoLargeProviders.clear();
            JSONArray largeProviderArray = json.optJSONArray("auto_large_providers");
            if (largeProviderArray != null) {
                for (int i = 0; i < largeProviderArray.length(); i++) {
                    int providerType = largeProviderArray.optInt(i);
                    autoLargeProviders.add(providerType);
                }
            }

            autoLargeSubstyle = json.optInt("auto_large_substyle");

            JSONObject strategyObj = json.optJSONObject("fill_strategy");
            // Any failure here, including a missing fill_strategy object, is swallowed, and
            // strategy keeps its previous value.
            try {
                strategy = GsonHolder.getGson().fromJson(strategyObj.toString(), AdTargeting.class);
                Logger.debug(TAG, "strategy:" + strategy.toString());
            } catch (Throwable t) {
            }

            // Stays 0 unless a local parse yields adData. saveExpireTime writes the key only for
            // values above 0.
            long expire_time = 0;
            JSONObject ttJson = json.optJSONObject("ad_data");
            if (ttJson != null) {
                try {
                    adData = GsonHolder.getGson().fromJson(ttJson.toString(), AdInfo.class);
                    JSONObject vastJson = ttJson.optJSONObject("vast_info");
                    // The VAST path runs only when Gson left mVideoInfo null. An empty VideoInfo
                    // is created so the fields below can be filled.
                    if (vastJson != null && adData != null && adData.mVideoInfo == null) {
                        adData.mVideoInfo = new Ad.VideoInfo();
                        String content = vastJson.optString("content");
                        int warpCounts = vastJson.optInt("wrapper_count");
                        vastList = VastParser.parseVastChain(content, warpCounts);
                        // When the parsed chain carries no ad info, a loader is created and load()
                        // is called before a native ad is selected.
                        if (!AdUtils.hasAdInfo(vastList)) {
                            VastWrapperLoader loader = VastWrapperLoader.create(vastList);
                            loader.load();
                        }

                        AdExtra nativeAd = AdUtils.selectNativeAd(vastList);
                        if (nativeAd == null) {
                            // With no native ad, the Gson-parsed values are discarded in favour of
                            // an empty AdInfo.
                            adData = new AdInfo();
                        } else {
                            List<AssetDetail> allTitles = AdUtils.collectContents(vastList);
                            // Error 400 is reported once if there are no titles, and once more for
                            // every title whose text is null. Parsing goes on either way.
                            if (CollectionUtils.isEmpty(allTitles)) {
                                VastWrapperLoader loader = VastWrapperLoader.create(vastList);
                                loader.reportError(400);
                            } else {
                                for (int i = 0; i < allTitles.size(); i++) {
                                    AssetDetail title = allTitles.get(i);
                                    if (null != title && title.getText() == null) {
                                        VastWrapperLoader loader = VastWrapperLoader.create(vastList);
                                        loader.reportError(400);
                                    }
                                }
                            }

                            Dimension dimension = VastMediaParser.parseMediaFile(AdUtils.getLinks(nativeAd));
                            // A missing dimension or an empty media URL also resets adData to an
                            // empty AdInfo.
                            if (dimension == null || TextUtils.isEmpty(dimension.getUrl())) {
                                adData = new AdInfo();
                            } else {
                                try {
                                    AdInfo.AdImage icon = new AdInfo.AdImage();
                                    icon.mUrl = AdUtils.getIconUrl(nativeAd);
                                    adData.mIcon = icon;
                                    adData.mTitle = AdUtils.getCallToAction(nativeAd);
                                    adData.mSource = AdUtils.getAdvertiser(nativeAd);
                                    adData.mVideoInfo.localPath = dimension.getUrl();
                                    // parseInt throws on a non-numeric height or width, which the
                                    // catch below turns into an empty AdInfo.
                                    adData.mVideoInfo.mHeight = Integer.parseInt(dimension.getHeight());
                                    adData.mVideoInfo.mWidth = Integer.parseInt(dimension.getWidth());
                                    // The value from AdUtils.getTitle is parsed as a time in
                                    // milliseconds and divided down to whole seconds, so 15500 ms
                                    // becomes 15.
                                    adData.mVideoInfo.mDuration = (int) (AdUtils.parseTimeToMillis(AdUtils.getTitle(nativeAd)) / 1000);
                                    adData.mVideoInfo.mId = String.valueOf(adData.mId);
                                    adData.mWebUrl = AdUtils.getFirstContentText(nativeAd);
                                } catch (Exception e) {
                                    adData = new AdInfo();
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (adData != null && adData.mVideoInfo != null) {
                        // An ad that already has video info fetches its URL here. The subscriber
                        // only logs each emitted value and ignores errors, and the subscription is
                        // not kept.
                        VideoUrlFetcher.fetchVideoUrl(adData.mVideoInfo).subscribe(new rx.Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                logVideoUrl((String) o);
                            }

                            public void logVideoUrl(String url) {
                                Logger.debug(TAG, "video url-->" + url);
                            }
                        });
                    }


                    if (local && adData != null) {
                        // The multiplication is done in long, so large expiry values do not
                        // overflow int. For example, 3600 seconds gives now + 3,600,000 ms.
                        expire_time = System.currentTimeMillis() + adData.mExpireSeconds * 1000L;
                    }

                } catch (Throwable t) {
                    // Any failure in the ad_data block is only logged. adData may then hold the
                    // Gson result or a partly filled object, and parsing continues.
                    Logger.warn(TAG, "parse tt ad", t);
                }
            }

            logExtra = json.optString("log_extra");
            // log_extra is merged with the ad's tea extra only when both exist. If log_extra is
            // not valid JSON, the raw string is kept.
            if (!TextUtils.isEmpty(logExtra) && null != adData && null != adData.mTeaExtra) {
                try {
                    JSONObject log = new JSONObject(logExtra);
                    JSONObject teaExtra = IntentHelper.mergeTeaExtra(log, adData.mTeaExtra);
                    logExtra = teaExtra.toString();
                } catch (Exception e) {
                }
            }

            // A local parse stores the expiry into the cell's extraData. Any other parse with
            // adData reads the "tt_ad_expire_time" key that saveExpireTime writes. A local parse
            // without an article sets neither.
            if (local && article != null) {//local、fetch后的cellRef保存
                saveExpireTime(article, json, expire_time);
            } else if (adData != null) {
                adData.expireTime = json.optLong("tt_ad_expire_time", 0);
            }

            if (shouldUpdate) {
                trackAdShow();
            }

            // Runs at the end of every parse that reaches this point, whatever the value of
            // shouldUpdate.
            AdDetailHelper.markAdVisible(this);

        } catch (Exception e) {
            // Only Exceptions escaping the inner try blocks reach this point; they are logged to
            // Crashlytics and the method returns normally.
            Crashlytics.logException(e);
        }
    }

    /**
     * Reports the hide-app event only when a package name is set and that app is installed on the
     * device.
     */
    private void reportInstalledDownload(AdInfo adData) {

        if (adData != null && !StringUtils.isEmpty(adData.mPackageName)) {
            boolean isInstalled = IntentHelper.isAppInstalled(BaseApplication.getInstance(), adData.mPackageName);
            if (isInstalled) {
                AdEventReporter.reportHideApp(BaseApplication.getInstance(), this, "feed_download_ad");
            }

        }
    }


    private void trackAdShow() {
        // The slot type sent is placementId, which is "" when parseAd found no placement_id.
        AdEvents.AdSlotReceiveEvent event = new AdEvents.AdSlotReceiveEvent();
        event.adSlotType = placementId;
        EventReporter.reportEvent(event);

    }

    @Override
    public boolean isInteractive() {
        return autoPlay;
    }

    @Override
    public String getLayoutUrl() {
        return placementId;
    }

    @Override
    public int getType() {
        // Needs the delegate set by bindAdData.
        return delegate.getType();
    }

    /**
     * Starts from the article's existing extraData, or from an empty object when that is empty,
     * adds the expiry only when it is positive, then merges the ad JSON in. A JSONException, for
     * example extraData that is not JSON, leaves extraData unchanged.
     */
    protected void saveExpireTime(CellRef article, JSONObject json, long expire_time) {
        JSONObject extra = null;
        try {
            if (!StringUtils.isEmpty(article.extraData)) {
                extra = new JSONObject(article.extraData);
            }
            if (extra == null) {
                extra = new JSONObject();
            }
            if (expire_time > 0) {
                extra.put("tt_ad_expire_time", expire_time);
            }
            JSONObject json2 = IntentHelper.mergeJson(extra, json);
            article.extraData = json2.toString();
        } catch (JSONException e) {
        }
    }

    public void bindAdData(Ad ad, PreloadedAd adParams, String requestParam) {
        // Binding happens at most once: once isValid() reports true, later calls change nothing.
        if (isValid()) return;

        delegate = ad;
        this.requestParam = requestParam;
        // In-house ads take their display fields from the ad model. Other ads copy tag, priority
        // and mode from adParams, which must then be non-null.
        if (ad instanceof InhouseAd) {
            priority = "high";
            adMode = "inhouse";
            adStyle = ad.getPosition();
            InhouseAd adModel = (InhouseAd) ad;
            sourceType = adModel.getDisplayType();
            sourceName = adModel.getWebUrl2();
            autoPlay = adModel.isAutoPlay();
            adSubstyle = ad.getLayoutType();
            if (!TextUtils.isEmpty(ad.getSubtitle())) {
                labelText = ad.getSubtitle();
            }
            if (ad.getAppName() != null) {
                borderColor = ad.getAppName();
                textColor = ad.getButtonText();
            }
            // Checks the adData field set by parseAd, not the newly bound ad.
            reportInstalledDownload(adData);
        } else {
            adTag = adParams.adTag;
            priority = adParams.priority;
            adMode = adParams.adMode;
        }
    }

    /**
     * A setting above 0 overrides the item's own value. With settings 0 and 0 and an item of style
     * 2, substyle 10, the result is true; a setting substyle of 3 makes it false.
     */
    public boolean isLargeStyleSetting() {
        int adStyle = SettingsManager.getInstance().getAdStyle();
        if (adStyle <= 0) {
            adStyle = this.adStyle;
        }
        int adSubStyle = SettingsManager.getInstance().getAdSubstyle();
        if (adSubStyle <= 0) {
            adSubStyle = this.adSubstyle;
        }
        return adStyle == 2 &&
                adSubStyle == 10;
    }

    public String getAdTypeName() {
        switch (adType) {
            case 0:
                return "all";
            case 1:
                return "content";
            case 2:
                return "download";
            default:
                return "undefined";
        }
    }

    /**
     * 对广告所在位置做大分类
     */
    public String getPlacementCategory() {
        // placementId must be non-null, because a switch on a null String throws
        // NullPointerException. parseAd always sets it, to "" at minimum.
        switch (placementId) {
            case "feed_first_large":
            case "feed_first_small":
                return "feed_first";
            case "stream_large_image":
            case "stream_right_image":
            case "video_large":
            case "feed_post_video":
                return "feed_others";
            case "detail_large_image":
            case "detail_right_image":
            case "post_gallery":
            case "detail_post_video":
                return "detail";
            case "related_small":
                return "related";
            default:
                return "undefined";

        }
    }

    public boolean shouldUpgradeToLarge() {
        // getType() is boxed to Integer, so contains matches by value.
        if (autoLargeProviders != null && autoLargeProviders.contains(getType())) {
            Logger.debug(TAG, "shouldUpgradeToLargeAd, return true");
            return true;
        }
        Logger.debug(TAG, "shouldUpgradeToLargeAd, return false");
        return false;
    }

    public AdEvent requestAd(String tag, Map<String, Object> params) {
        // Returns null until bindAdData has set a delegate.
        if (null == delegate) return null;
        // 向AD添加Ad的Tag
        return delegate.createEventWithExtra(requestParam, tag, params);
    }

    public AdEvent requestAdDefault(String label) {
        return requestAd(label, null);
    }

    @Override
    public Ad getDelegate() {
        return delegate;
    }

    public String getAdLogId() {
        // Only in-house ads with video info get an id. For example, an mId of "123" gives
        // "ad_123"; all other ads give "".
        if (delegate instanceof InhouseAd && delegate.getVideoInfo() != null) {
            return "ad_" + delegate.getVideoInfo().mId;
        }
        return "";
    }

    public AdFlags getCommonInfo() {
        return commonInfo;
    }

    public EventParams getEventParamHelper() {
        if (eventParamHelper == null) {
            // Only reports the misuse; the method still returns null.
            CrashReporter.logException(new Exception("please set eventParamHelper before use it"));
        }
        return eventParamHelper;
    }

    public void setEventParamHelper(EventParams eventParamHelper) {
        // A null argument builds fresh params; otherwise new params are built from the given ones,
        // with AdItem.class.
        if (eventParamHelper == null) {
            this.eventParamHelper = new EventParams(AdItem.class);
        } else {
            this.eventParamHelper = new EventParams(eventParamHelper, AdItem.class);
        }
    }

    @Override
    public boolean isVideoAd() {
        return adData != null && adData.isDsp();
    }

    /** An app ad: a tap runs its action (store or install) at once. */
    public boolean opensDirectly() {
        return adData != null && adData.isApp();
    }

    /** A web ad with a video: a tap opens the video ad's detail page. */
    public boolean opensVideoDetail() {
        return adData != null && adData.isWeb() && adData.mVideoInfo != null;
    }

    /** Ads of the outside SDKs report their own clicks; in-house ads are tracked by the view. */
    public boolean handlesClicks() {
        // True for every delegate that is not an InhouseAd, including a null delegate.
        return !(delegate instanceof InhouseAd);
    }

    public static boolean isTtProvider(AdWrapper ad) {
        // Each static check requires a non-null wrapper that reports itself valid before its
        // provider type is tested.
        return ad != null && ad.isValid() && AdProviderUtils.isTTProvider(ad.getType());
    }

    public static boolean isTtRenderable(AdWrapper ad) {
        // In addition to the provider check, the video info must exist and be valid, or the
        // wrapper must report a video.
        return isTtProvider(ad) && ad.getVideoInfo() != null && (ad.getVideoInfo().isValid() || ad.hasVideo());
    }

    public static boolean isAdmobAd(AdWrapper ad) {
        return ad != null && ad.isValid() && AdProviderUtils.isAdmobProvider(ad.getType());
    }

    public static boolean isFbOrHbAd(AdWrapper ad) {
        return ad != null && ad.isValid() && (AdProviderUtils.isFbProvider(ad.getType()) || AdProviderUtils.isHbProvider(ad.getType()));
    }

    public static boolean isInmobiBannerAd(AdWrapper ad) {
        return ad != null && ad.isValid() && AdProviderUtils.isInmobiBannerProvider(ad.getType());
    }

    @Override
    public String getSubtitle() {
        return labelText;
    }

    @Override
    public boolean hasVideo() {
        // True only after the VAST path in parseAd set vastList, even if adData was later reset to
        // an empty AdInfo.
        return vastList != null;
    }

    @Override
    public List<AdExtra> getImages() {
        return vastList;
    }

    @Override
    public String getCoverUrl() {
        // Returns the URL of the first AdChoice logo entry only for video ads with a non-empty
        // logo list; every other case returns null.
        if (null == adData || null == adData.mAdChoiceLogo || CollectionUtils.isEmpty(adData.mAdChoiceLogo.mUrlList)) {
            return null;
        }
        if (isVideoAd()) {
            AdInfo.UrlItem urlItem = adData.mAdChoiceLogo.mUrlList.get(0);
            return null != urlItem ? urlItem.mUrl : null;
        } else {
            return null;
        }
    }
}

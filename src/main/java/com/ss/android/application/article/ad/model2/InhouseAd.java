/*
 * Adapts a parsed AdInfo to the AbstractAd interface used by the ad views, exposing its fields
 * through getters and driving clicks and tracking. Binding a container through bindAdView or
 * bindAdViewWithViews installs click listeners and marks the ad bound. Each click then fires the
 * show listener and the click trackers, and opens a destination picked from the DSP flag and the
 * ad type. setAdViewVisible undoes the binding, and recycle sends impression trackers only while
 * the ad is still bound, so recycle must run before the view is hidden for them to go out.
 * Tracking requests run as background GETs whose failures are only logged.
 */
package com.ss.android.application.article.ad.model2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.core.AbstractAd;
import com.ss.android.ad.core.Ad;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.ad.core.AdExtra;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.application.article.ad.tracking.AdIntentHelper;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.app.ListUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InhouseAd extends AbstractAd {
    private static final String TAG = "g";
    /**
     * The constructor dereferences this, so it must be non-null, even though several getters still
     * guard against null.
     */
    private AdInfo ad;
    /**
     * Set on binding and cleared in setAdViewVisible; recycle sends impression trackers only while
     * it is true.
     */
    private boolean bound;
    /**
     * Filled once in the constructor, so later changes to the image list are not reflected; null
     * images are skipped, but a null URL inside an image is kept.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Container the ad is currently bound to; the open paths do nothing while it is null.
     */
    private AdContainer boundAd;
    private Ad.ShowListener eventListener;

    /**
     * The lifetime in seconds is the time left until expireTime, or one day when expireTime is
     * unset or already past. With expireTime 90,000 ms ahead the super call gets 90; with 0 it
     * gets 86,400.
     */
    public InhouseAd(Context context, AdInfo ad) {
        super(context, ad.expireTime > System.currentTimeMillis() ? (ad.expireTime - System.currentTimeMillis()) / 1000 : TimeUnit.DAYS.toSeconds(1), 7000);
        this.ad = ad;
        if (ad.mImageList != null) {
            for (AdInfo.AdImage image : ad.mImageList) {
                if (image != null) {
                    imageUrls.add(image.mUrl);
                }
            }
        }
    }

    @Override
    public String getAdId() {
        return ad.mTitle;
    }

    /**
     * Returns an empty string rather than null when there is no usable first image; getWidth and
     * getHeight use the same guard and return 0.
     */
    @Override
    public String getCreativeId() {
        if (ad.mImageList == null || ad.mImageList.isEmpty() || ad.mImageList.get(0) == null) {
            return "";
        }

        return ad.mImageList.get(0).mUrl;
    }

    @Override
    public String getSourceName() {
        if (ad.mIcon != null) {
            return ad.mIcon.mUrl;
        }

        return "";
    }

    @Override
    public String getCoverUrl() {
        return null;
    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    @Override
    public List<AdExtra> getImages() {
        return null;
    }

    @Override
    public List<String> getTrackUrls() {
        return imageUrls;
    }

    @Override
    public String getWebUrl() {
        return ad.mSource;
    }

    @Override
    public String getImageUrl() {
        return ad.mButtonText;
    }

    @Override
    public Ad.VideoInfo getVideoInfo() {
        return ad.mVideoInfo;
    }

    @Override
    public boolean isFromCache() {
        return false;
    }

    @Override
    public void bindView(ViewGroup adView, boolean openType) {

    }

    @Override
    public void bindAdView(AdContainer adView) {
        super.bindAdView(adView);
        bindAdViewWithViews(adView, null);
    }

    @Override
    public void bindAdViewWithViews(AdContainer adView, List<View> clickViews) {
        super.bindAdViewWithViews(adView, clickViews);
        this.views = clickViews;
        bound = true;
        boundAd = adView;

        if (!ListUtils.isEmpty(clickViews)) {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug(TAG, "OnClick");
                        reportClick();
                        performClickAction();
                    }
                });
            }
        } else {
            if (adView instanceof View) {
                Logger.debug(TAG, "bindAdView");
                View v = (View) adView;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug(TAG, "OnClick");
                        reportClick();
                        performClickAction();
                    }
                });
            }
        }
    }

    /**
     * Notifies the show listener first, then sends one background request per click-track URL;
     * empty URLs are dropped in sendTrackRequest.
     */
    public void reportClick() {
        if (eventListener != null) {
            eventListener.onShow();
        }

        if (ad != null && ad.mClickTrackUrlList != null) {
            for (String url : ad.mClickTrackUrlList) {
                sendTrackRequest(url);
            }
        }
    }

    /**
     * DSP is checked first, so a DSP ad uses its web URL whatever its type; a non-DSP ad whose
     * type is neither web nor app does nothing.
     */
    public void performClickAction() {
        if (ad == null) {
            return;
        }

        if (ad.isDsp()) {
            openDspLink();
        } else if (ad.isWeb()) {
            openWebPage();
        } else if (ad.isApp()) {
            openAppOrDownload();
        }
    }

    @Override
    public void setAdViewVisible(AdContainer adView, boolean visible) {
        super.setAdViewVisible(adView, visible);
        bound = false;
        boundAd = null;
        if (!ListUtils.isEmpty(views)) {
            for (View v : views) {
                v.setOnClickListener(null);
            }
        } else {
            if (adView instanceof View) {
                View v = (View) adView;
                v.setOnClickListener(null);
            }
        }
    }

    @Override
    public boolean isVideoAd() {
        return ad.isDsp();
    }

    @Override
    public int getPosition() {
        return ad.mStyle;
    }

    @Override
    public int getLayoutType() {
        return ad.mSubstyle;
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getButtonText() {
        return ad.mCallToActionColor == null ? null : ad.mCallToActionColor.mText;
    }

    @Override
    public String getAppName() {
        return ad.mCallToActionColor == null ? null : ad.mCallToActionColor.mBorder;
    }

    @Override
    public String getSubtitle() {
        return ad.mLabel;
    }

    @Override
    public float getRating() {
        return 0;
    }

    @Override
    public int getWidth() {
        if (ad.mImageList == null || ad.mImageList.isEmpty() || ad.mImageList.get(0) == null) {
            return 0;
        }

        return ad.mImageList.get(0).mWidth;
    }

    @Override
    public int getHeight() {
        if (ad.mImageList == null || ad.mImageList.isEmpty() || ad.mImageList.get(0) == null) {
            return 0;
        }

        return ad.mImageList.get(0).mHeight;
    }

    @Override
    public boolean isValid() {
        return ad != null && ad.mTitle != null;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    /**
     * Sends impression trackers only when bound, and sends them again on every call while the ad
     * stays bound.
     */
    @Override
    public void recycle() {
        if (!bound) {
            return;
        }

        if (ad.mTrackUrlList != null) {
            for (String url : ad.mTrackUrlList) {
                sendTrackRequest(url);
            }
        }
        Logger.debug(TAG, "onAdShow");
    }

    @Override
    public String getTemplateType() {
        return "inhouse";
    }

    @Override
    public void setShowListener(Ad.ShowListener eventTracker) {
        this.eventListener = eventTracker;
    }

    @Override
    public boolean isDownloadAd() {
        return ad.isApp();
    }

    @Override
    public long getDuration() {
        return ad.mId;
    }

    /**
     * The ad id goes in as the event value together with the log extra, and the id argument
     * becomes the category.
     */
    @Override
    public AdEvent createEvent(String id, String tag) {

        return new AdEvent.Builder().setValue(ad.mId).setLogExtra(ad.mLogExtra).setCategory(id).setTag(tag).build();
    }

    @Override
    public AdEvent createEventWithExtra(String id, String tag, Map<String, Object> extra) {
        return new AdEvent.Builder().setValue(ad.mId).setLogExtra(ad.mLogExtra).setCategory(id).setExtraMap(extra).setTag(tag).build();
    }

    /**
     * Each URL gets its own background task issuing a GET; any exception is logged and dropped
     * with no retry, and the caller never learns the result.
     */
    private void sendTrackRequest(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new com.ss.android.network.task.BackgroundTask() {
            @Override
            public void run() {
                try {
                    NetApiClient.getInstance().get(url, true);
                    Logger.debug(TAG, "sendHttpRequest, url-->" + url);
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            }
        }.start();
    }

    private boolean openInBrowser(String url, String webTitle) {
        // Only web (http/https) URLs are opened in the in-app browser; any other URL returns false
        // with nothing started.
        if (!TextUtils.isEmpty(url) && IntentHelper.isWebUrl(url)) {
            // Any failure while building or starting the intent makes the method return false, and
            // notifyOpenUrlH5 runs only after a successful start.
            try {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.setData(Uri.parse(url));
                if (!TextUtils.isEmpty(webTitle)) {
                    intent.putExtra("title", webTitle);
                }
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (boundAd != null && boundAd.getAdListener() != null) {
                    String eventTag = boundAd.getAdListener().getEventTagFeedOrDetail();
                    if (eventTag != null) {
                        intent.putExtra("bundle_ad_event_tag", eventTag);
                    }
                }

                AdIntentHelper.storeAdInIntent(context, intent, this, true);

                context.startActivity(intent);
            } catch (Throwable e) {
                return false;
            }

            if (boundAd != null) {
                boundAd.notifyOpenUrlH5();
            }

            return true;
        }

        return false;
    }

    /**
     * Tries the open URL through the app's router, then as an external URI, and only if both fail
     * opens the web URL in the in-app browser; a null bound container stops everything.
     */
    private void openWebPage() {
        final AdContainer adContainer = this.boundAd;
        if (adContainer == null || ad == null) {
            return;
        }

        if (openSchema(ad.mOpenUrl)) {
            return;
        }

        if (openExternal(ad.mOpenUrl, adContainer)) {
            return;
        }

        openInBrowser(ad.mWebUrl, ad.mWebTitle);
    }

    /**
     * Same chain as openWebPage, with a package step before the browser. openAppByPackage reports
     * success whenever a package name is present, so the download URL is opened only when the
     * package name is empty.
     */
    private void openAppOrDownload() {
        final AdContainer adContainer = this.boundAd;
        if (adContainer == null || ad == null) {
            return;
        }
        if (openSchema(ad.mOpenUrl)) {
            return;
        }

        if (openExternal(ad.mOpenUrl, adContainer)) {
            return;
        }

        if (openAppByPackage(ad.mPackageName)) {
            return;
        }

        openInBrowser(ad.mDownloadUrl, null);
    }

    /**
     * Opens the web URL through AdUtils.openLink and notifies the container of an app open unless
     * it is a Play Store URL. If that fails, the same URL goes to the in-app browser, which
     * accepts only http or https.
     */
    private void openDspLink() {
        final AdContainer adContainer = this.boundAd;
        if (adContainer == null || ad == null) {
            return;
        }
        if (AdUtils.openLink(context, ad.mWebUrl)) {
            if (!AdUtils.isPlayStoreUrl(ad.mWebUrl)) {
                adContainer.notifyOpenUrlApp();
            }
        } else {
            openInBrowser(ad.mWebUrl, null);
        }
    }

    /**
     * An empty schema returns false without routing, letting the caller fall through to the next
     * option.
     */
    private boolean openSchema(final String schema) {
        return !TextUtils.isEmpty(schema) && UrlRouter.getInstance().openUrl(context, schema, (EventParams) null);
    }

    /**
     * Play Store links count as success but do not trigger notifyOpenUrlApp.
     */
    private boolean openExternal(final String schema, final AdContainer adContainer) {
        if (TextUtils.isEmpty(schema)) {
            return false;
        }
        boolean succ = AdUtils.openUri(context, schema);
        if (succ && !AdUtils.isPlayStoreUrl(schema)) {
            adContainer.notifyOpenUrlApp();
        }
        return succ;
    }

    /**
     * Returns true once the market is asked for, without checking whether it opened.
     */
    private boolean openAppByPackage(String appPkg) {
        if (StringUtils.isEmpty(appPkg)) {
            return false;
        }

        AdUtils.openAppMarket(context, appPkg);
        return true;
    }

    public int getDisplayType() {
        return ad == null ? 0 : ad.mDisplayType;
    }

    /**
     * A missing ad counts as auto-play, matching the field's default.
     */
    public boolean isAutoPlay() {
        return ad == null || ad.mAutoPlay;
    }

    public boolean shouldShowAutoPlayTip() {
        return ad != null && ad.mShowAutoPlayTip;
    }

    public int getShowTitleTimeOnPlayer() {
        return ad == null ? 0 : ad.mShowTitleTimeOnPlayer;
    }

    public String getWebUrl2() {
        return ad == null ? "" : ad.mWebUrl;
    }

    public String getLogExtra() {
        return ad == null ? "" : ad.mLogExtra;
    }

    public long getDisplayTimeout() {
        return ad.mDisplayTimeout;
    }

    public int getLocalStyle() {
        return ad.mLocalStyle;
    }

    public boolean isVideoShouldPlayback() {
        return ad != null && ad.mAbExtra != null && ad.mAbExtra.mVideoShouldPlayback;
    }

    public boolean isVideoCompleteLayerTransparencyInc() {
        return ad != null && ad.mAbExtra != null && ad.mAbExtra.mIsVideoCompleteLayerTransparencyInc;
    }

    /**
     * Returns the icon URL through getSourceName when the flag is on. The result is empty when the
     * flag is off, the experiment block is missing or the ad has no icon.
     */
    public String getVideoCompleteIcon() {
        return ad != null && ad.mAbExtra != null && ad.mAbExtra.mIsVideoCompleteIconDisplay ? getSourceName() : "";
    }

}

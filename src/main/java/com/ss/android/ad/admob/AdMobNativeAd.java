/*
 * Adapts one Google Mobile Ads native ad, either a content ad or an app-install ad, to AbstractAd;
 * when both are given, the content ad wins. The constructor copies the ad's text, image URLs,
 * rating and video state into fields, which the getters hand out under AbstractAd's names. Display
 * runs in a fixed order. bindView may first record a video container. bindAdViewWithViews then
 * finds or creates the SDK's native ad view in the AdContainer, registers asset views, sets the ad
 * and attaches a MediaView if one is pending. setAdViewVisible later removes the media view and
 * either destroys the ad view or hides it and clears click listeners.
 */
package com.ss.android.ad.admob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.bytedance.common.utility.Logger;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ss.android.ad.AdContainer;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.core.AbstractAd;
import com.ss.android.ad.core.AdEvent;
import com.ss.android.ad.core.AdExtra;
import com.ss.android.ad.util.AdTextUtils;

import java.util.List;

public class AdMobNativeAd extends AbstractAd
{
    private static final String TAG = "a";
    private String headline, body;
    private String imageUrl;
    private String iconUrl;
    private String advertiser;
    private float starRating;
    private String callToAction;
    private int aspectRatio;
    private boolean hasVideoContent;
    private VideoController videoController;
    private String adKey;
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    /**
     * Set by bindView and cleared by setAdViewVisible. The media view is attached during binding
     * only while this is true and mVideoContainer is non-null.
     */
    private boolean pendingBindVideo;
    private ViewGroup mVideoContainer;

    /**
     * View ids used to find an existing ad view or media view in a container, so that rebinding
     * reuses it instead of adding another.
     */
    private static final int APP_AD_VIEW_ID;
    private static final int CONTENT_AD_VIEW_ID;
    private static final int MEDIA_VIEW_ID;

    static
    {
        APP_AD_VIEW_ID = R.id.native_app_ad_view;
        CONTENT_AD_VIEW_ID = R.id.native_content_ad_view;
        MEDIA_VIEW_ID = R.id.admob_media_view;
    }

    public AdMobNativeAd(Context context, NativeContentAd contentAd, NativeAppInstallAd appInstallAd, long ttl, int providerID, String key)
    {
        super(context, ttl, providerID);
        this.appInstallAd = appInstallAd;
        this.contentAd = contentAd;
        adKey = key;
        // fillFields reads both ad fields, so it must run after they are assigned.
        fillFields();
    }

    /**
     * Only the first image of each ad is used. App-install ads leave advertiser empty and read an
     * icon and star rating; content ads leave iconUrl null and starRating at 0.
     */
    private void fillFields()
    {
        if (hasContentAd())
        {
            headline = AdTextUtils.asString(contentAd.getHeadline());
            body = AdTextUtils.asString(contentAd.getBody());
            advertiser = contentAd.getAdvertiser() == null ? "" : contentAd.getAdvertiser().toString();

            if (contentAd.getImages() != null && !contentAd.getImages().isEmpty() && contentAd.getImages().get(0) != null)
            {
                imageUrl = contentAd.getImages().get(0).getUri().toString();
            }

            callToAction = AdTextUtils.asString(contentAd.getCallToAction());

            videoController = contentAd.getVideoController();
            updateVideoState();
        }
        else if (hasAppInstallAd())
        {
            headline = AdTextUtils.asString(appInstallAd.getHeadline());
            body = AdTextUtils.asString(appInstallAd.getBody());
            advertiser = "";

            if (appInstallAd.getImages() != null && !appInstallAd.getImages().isEmpty() && appInstallAd.getImages().get(0) != null)
            {
                imageUrl = appInstallAd.getImages().get(0).getUri().toString();
            }

            if (appInstallAd.getIcon() != null &&
                    appInstallAd.getIcon() != null &&
                    appInstallAd.getIcon().getUri() != null)
            {
                iconUrl = appInstallAd.getIcon().getUri().toString();
            }

            // the star rating is absent for some ads
            starRating = appInstallAd.getStarRating() == null ? 0 : (float)appInstallAd.getStarRating().doubleValue();
            callToAction = AdTextUtils.asString(appInstallAd.getCallToAction());

            videoController = appInstallAd.getVideoController();
            updateVideoState();
        }

        // Runs after updateVideoState so that isVideoAd reflects this ad. The ratio is scaled by
        // 1000 and truncated: a 16:9 video gives 1.777... * 1000 = 1777. Paired with getHeight's
        // 1000, the size 1777x1000 keeps that shape.
        if (isVideoAd() && videoController != null)
        {
            aspectRatio = (int)(1000 * videoController.getAspectRatio());
        }
    }

    private void updateVideoState()
    {
        // True only when a controller exists and reports video content; no controller means no
        // video.
        hasVideoContent = videoController != null && videoController.hasVideoContent();
    }

    /**
     * The getters map fields to AbstractAd's names as they stand: getAdId gives the headline,
     * getLabel the body, getCreativeId the image URL, getSourceName the icon URL, getWebUrl the
     * advertiser and getImageUrl the call to action.
     */
    @Override
    public String getAdId()
    {
        return headline;
    }

    @Override
    public String getLabel()
    {
        return body;
    }

    @Override
    public String getCreativeId()
    {
        return imageUrl;
    }

    @Override
    public String getSourceName()
    {
        return iconUrl;
    }

    @Override
    public String getWebUrl()
    {
        return advertiser;
    }

    @Override
    public float getRating()
    {
        return starRating;
    }

    @Override
    public String getCoverUrl()
    {
        return null;
    }

    @Override
    public String getImageUrl()
    {
        return callToAction;
    }

    @Override
    public List<AdExtra> getImages()
    {
        return null;
    }

    public boolean hasAppInstallAd()
    {
        return appInstallAd != null;
    }

    public boolean hasContentAd()
    {
        return contentAd != null;
    }

    @Override
    public boolean hasVideo()
    {
        return false;
    }

    @Override
    public boolean isVideoAd()
    {
        return hasVideoContent;
    }

    @Override
    public void bindView(ViewGroup videoContainer, boolean isPortrait)
    {
        // Only records the container and marks a pending video bind. Nothing is attached until the
        // next bindAdViewWithViews.
        mVideoContainer = videoContainer;
        pendingBindVideo = true;
    }

    @Override
    public void bindAdView(AdContainer adView)
    {
        super.bindAdView(adView);
        // Passes null views, so the bind helpers use their default registration.
        bindAdViewWithViews(adView, null);
    }

    @Override
    public void bindAdViewWithViews(AdContainer adView, List<View> views)
    {
        // The container must be a ViewGroup so SDK views can be added to it; otherwise the method
        // logs and returns before calling super.
        if (!(adView instanceof ViewGroup))
        {
            Logger.warn(TAG, "bindAdView, IAdView is not a viewGroup, return");
            return;
        }

        super.bindAdViewWithViews(adView, views);
        // Kept so setAdViewVisible can clear click listeners on these same views.
        this.views = views;

        if (hasContentAd())
        {
            bindContentAdView(adView, views);
        }
        else if (hasAppInstallAd())
        {
            bindAppAdView(adView, views);
        }

        Logger.log(TAG, "AdMobNativeAd.bindAdView");
    }

    private void bindContentAdView(AdContainer adView, List<View> views)
    {
        ViewGroup adContainer = (ViewGroup)adView;
        Context context = adContainer.getContext();
        NativeContentAdView contentAdView = null;

        // Reuses the ad view from an earlier bind, found by id. Otherwise it creates one, asks for
        // match-parent width and wrap-content height, and appends it to the container.
        if (adContainer.findViewById(CONTENT_AD_VIEW_ID) != null)
        {
            contentAdView = (NativeContentAdView)adContainer.findViewById(CONTENT_AD_VIEW_ID);
        }
        else
        {
            contentAdView = new NativeContentAdView(context);
            contentAdView.setId(CONTENT_AD_VIEW_ID);
            AdUtils.setLayoutSize(contentAdView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            adContainer.addView(contentAdView);
        }

        if (views != null && !views.isEmpty())
        {
            setContentAdViews(contentAdView, views);
        }
        else
        {
            // With no views, the inner view is registered as call to action and the whole
            // container as headline, so taps on either reach the SDK.
            contentAdView.setCallToActionView(adView.getInnerView());
            contentAdView.setHeadlineView(adContainer);
        }

        contentAdView.setVisibility(View.VISIBLE);
        Logger.log(TAG, "bindContentAdView, mPendingBindVideo-->" + pendingBindVideo + ", mVideoContainer != null-->" + (mVideoContainer != null));
        // The ad is set after the asset views are registered. A media view follows only when
        // bindView ran before this bind.
        contentAdView.setNativeAd(contentAd);
        contentAdView.setClickable(false);

        if (pendingBindVideo && mVideoContainer != null)
        {
            MediaView mediaView = getMediaView();

            if (mediaView != null)
            {
                contentAdView.setMediaView(mediaView);
            }
        }
    }

    /**
     * Same steps as bindContentAdView, for the app-install format and its own view id.
     */
    private void bindAppAdView(AdContainer adView, List<View> views)
    {
        ViewGroup adContainer = (ViewGroup)adView;
        Context context = adContainer.getContext();
        NativeAppInstallAdView appInstallAdView = null;

        if (adContainer.findViewById(APP_AD_VIEW_ID) != null)
        {
            appInstallAdView = (NativeAppInstallAdView)adContainer.findViewById(APP_AD_VIEW_ID);
        }
        else
        {
            appInstallAdView = new NativeAppInstallAdView(context);
            appInstallAdView.setId(APP_AD_VIEW_ID);
            AdUtils.setLayoutSize(appInstallAdView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            adContainer.addView(appInstallAdView);
        }

        if (views != null && !views.isEmpty())
        {
            setAppInstallAdViews(appInstallAdView, views);
        }
        else
        {
            appInstallAdView.setCallToActionView(adView.getInnerView());
            appInstallAdView.setHeadlineView(adContainer);
        }

        appInstallAdView.setVisibility(View.VISIBLE);
        Logger.log(TAG, "bindAppAdView, mPendingBindVideo-->" + pendingBindVideo + ", mVideoContainer != null-->" + (mVideoContainer != null));
        appInstallAdView.setNativeAd(appInstallAd);
        appInstallAdView.setClickable(false);

        if (pendingBindVideo && mVideoContainer != null)
        {
            MediaView mediaView = getMediaView();

            if (mediaView != null)
            {
                appInstallAdView.setMediaView(mediaView);
            }
        }
    }

    /**
     * Views map to assets by position: 0 headline, 1 body, 2 advertiser, 3 image, 4 logo, 5 call
     * to action. A list of three registers only headline, body and advertiser; entries past index
     * 5 are ignored.
     */
    private void setContentAdViews(NativeContentAdView adView, List<View> views)
    {
        if (adView == null || views == null)
        {
            return;
        }

        // 根据规则添加要点击的View
        if (views.size() > 0)
        {
            adView.setHeadlineView(views.get(0));
        }

        if (views.size() > 1)
        {
            adView.setBodyView(views.get(1));
        }

        if (views.size() > 2)
        {
            adView.setAdvertiserView(views.get(2));
        }

        if (views.size() > 3)
        {
            adView.setImageView(views.get(3));
        }

        if (views.size() > 4)
        {
            adView.setLogoView(views.get(4));
        }

        if (views.size() > 5)
        {
            adView.setCallToActionView(views.get(5));
        }
    }

    /**
     * Positional like setContentAdViews, except that index 2 is the icon and index 4 the star
     * rating.
     */
    private void setAppInstallAdViews(NativeAppInstallAdView adView, List<View> views)
    {
        if (adView == null || views == null)
        {
            return;
        }

        // 根据规则添加要点击的View

        if (views.size() > 0)
        {
            adView.setHeadlineView(views.get(0));
        }

        if (views.size() > 1)
        {
            adView.setBodyView(views.get(1));
        }

        if (views.size() > 2)
        {
            adView.setIconView(views.get(2));
        }

        if (views.size() > 3)
        {
            adView.setImageView(views.get(3));
        }

        if (views.size() > 4)
        {
            adView.setStarRatingView(views.get(4));
        }

        if (views.size() > 5)
        {
            adView.setCallToActionView(views.get(5));
        }
    }

    /**
     * Needs mVideoContainer to be non-null, which both callers check. A view with MEDIA_VIEW_ID is
     * reused only if it is a MediaView; otherwise a new MediaView filling the container is added
     * with FrameLayout params.
     */
    private MediaView getMediaView()
    {
        ViewGroup videoContainer = mVideoContainer;
        MediaView mediaView;

        if (!(videoContainer.findViewById(MEDIA_VIEW_ID) instanceof MediaView))
        {
            mediaView = new MediaView(videoContainer.getContext());
            mediaView.setId(MEDIA_VIEW_ID);
            videoContainer.addView(mediaView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            Logger.log(TAG, "getMediaView, add mediaView");
        }
        else
        {
            mediaView = (MediaView)videoContainer.findViewById(MEDIA_VIEW_ID);
        }

        Logger.log(TAG, "getMediaView");
        return mediaView;
    }

    @Override
    public void setAdViewVisible(AdContainer adView, boolean isVisible)
    {
        // With isVisible false the native ad view is destroyed. With true it is set to GONE and
        // the click listeners are removed: from the inner view and container when no views were
        // passed, or from each given view otherwise.
        super.setAdViewVisible(adView, isVisible);
        Logger.log(TAG, "unbindAdView");

        if (!(adView instanceof ViewGroup))
        {
            Logger.warn(TAG, "unbindAdView, IAdView is not a viewGroup, return");
            return;
        }

        // Once cleared, the next bind attaches no media view unless bindView runs again.
        pendingBindVideo = false;
        ViewGroup adContainer = (ViewGroup)adView;

        if (hasContentAd())
        {
            if (adContainer.findViewById(CONTENT_AD_VIEW_ID) != null)
            {
                NativeContentAdView contentAdView = (NativeContentAdView)adContainer.findViewById(CONTENT_AD_VIEW_ID);

                if (!isVisible)
                {
                    contentAdView.destroy();
                }
                else
                {
                    contentAdView.setVisibility(View.GONE);

                    if (views == null || views.isEmpty())
                    {
                        View innerView = adView.getInnerView();

                        if (innerView != null)
                        {
                            innerView.setOnClickListener(null);
                            innerView.setClickable(false);
                            adContainer.setOnClickListener(null);
                        }
                    }
                    else
                    {
                        for (View view : views)
                        {
                            view.setOnClickListener(null);
                        }
                    }
                }
            }
        }
        else if (hasAppInstallAd())
        {
            if (adContainer.findViewById(APP_AD_VIEW_ID) != null)
            {
                NativeAppInstallAdView contentAdView = (NativeAppInstallAdView)adContainer.findViewById(APP_AD_VIEW_ID);

                if (!isVisible)
                {
                    contentAdView.destroy();
                }
                else
                {
                    contentAdView.setVisibility(View.GONE);

                    if (views == null || views.isEmpty())
                    {
                        View innerView = adView.getInnerView();

                        if (innerView != null)
                        {
                            innerView.setOnClickListener(null);
                            innerView.setClickable(false);
                            adContainer.setOnClickListener(null);
                        }
                    }
                    else
                    {
                        for (View view : views)
                        {
                            view.setOnClickListener(null);
                        }
                    }
                }
            }
        }

        // The media view is looked up inside the ad container only, then removed from whatever
        // parent holds it so that a later bind can add it again.
        View mediaView = adContainer.findViewById(MEDIA_VIEW_ID);

        if (mediaView != null && mediaView.getParent() instanceof ViewGroup)
        {
            ViewGroup mediaParent = (ViewGroup)mediaView.getParent();
            mediaParent.removeView(mediaView);
        }

        // Cleared so the next bind starts from its own view list.
        views = null;
    }

    @Override
    public int getWidth()
    {
        return aspectRatio;
    }

    @Override
    public int getHeight()
    {
        // 1000 is the fixed denominator for getWidth's scaled ratio; ads without video report 0.
        return hasVideoContent ? 1000 : 0;
    }

    @Override
    public String getDeepLinkUrl()
    {
        // Returns the key chosen by the provider: the package name for app-install ads, the
        // content URL for content ads.
        return adKey;
    }

    @Override
    public AdEvent createEvent(String label, String layer)
    {
        return null;
    }

    @Override
    public List<String> getTrackUrls()
    {
        return null;
    }

    @Override
    public boolean isFromCache()
    {
        return false;
    }

    @Override
    public String getTemplateType()
    {
        return "admob";
    }

    @Override
    public boolean isValid()
    {
        return true;
    }
}

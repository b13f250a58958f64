/*
 * Groups the typed tracking events that the splash code reports. Each subclass only names its
 * event tag; the shared base holds the ad position and ad id, which Gson writes as ad_position and
 * aid.
 */
package com.ss.android.application.app.splash;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.article.ad.event.AdEvents;

public class SplashAdEvents {

  /**
   * Fields are public so SplashAdManagerHolder.sendAdEvent can fill them just before reporting.
   */
  public abstract static class AdTrackEvent extends AdEvents.AbstractAdEvent {
    @SerializedName("ad_position")
    public String mAdPosition;
    @SerializedName("aid")
    public String mAdId;
  }

  /**
   * Built for the SDK label show; onAdEvent maps click, skip, not_showing_reason and should_show
   * to the next classes in the same way.
   */
  public static class AdShowEvent extends AdTrackEvent {
    public AdShowEvent() {
    }

    @Override
    public String getTagName() {
      return "ad_show";
    }
  }

  public static class AdClickEvent extends AdTrackEvent {
    public AdClickEvent() {
    }

    @Override
    public String getTagName() {
      return "ad_click";
    }
  }

  public static class AdSkipEvent extends AdTrackEvent {
    public AdSkipEvent() {
    }

    @Override
    public String getTagName() {
      return "ad_skip";
    }
  }

  public static class SplashNotShowingReasonEvent extends AdTrackEvent {
    public SplashNotShowingReasonEvent() {
    }

    @Override
    public String getTagName() {
      return "splash_not_showing_reason";
    }
  }

  public static class SplashShouldShowEvent extends AdTrackEvent {
    public SplashShouldShowEvent() {
    }

    @Override
    public String getTagName() {
      return "splash_should_show";
    }
  }

  /**
   * The two download events use their SDK label unchanged as the tag name.
   */
  public static class DownloadImageSucceedEvent extends AdTrackEvent {
    public DownloadImageSucceedEvent() {
    }

    @Override
    public String getTagName() {
      return "download_image_succeed";
    }
  }

  public static class DownloadImageFailedEvent extends AdTrackEvent {
    public DownloadImageFailedEvent() {
    }

    @Override
    public String getTagName() {
      return "download_image_failed";
    }
  }

}

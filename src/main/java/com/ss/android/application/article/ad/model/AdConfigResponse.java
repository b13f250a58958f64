/*
 * Gson model of the ad configuration response: an optional intensive-style flag and a list of
 * interstitial settings, one per scene. getInterstitialConfigByScene scans the list in order and
 * returns the first entry whose scene id matches, or null.
 */
package com.ss.android.application.article.ad.model;

import com.google.gson.annotations.SerializedName;
import com.bytedance.common.utility.collection.CollectionUtils;

import java.util.List;

public class AdConfigResponse {
  /**
   * Boxed, so it stays null when the key is absent from the JSON.
   */
  @SerializedName("fb_ad_enable_intensive_style")
  public Integer fbAdEnableIntensiveStyle;

  @SerializedName("interstitial_ad_config")
  public List<InterstitialAdConfig> mInterstitialAdConfigs;

  public InterstitialAdConfig getInterstitialConfigByScene(int sceneId) {
    // A null or empty list returns null.
    if (!CollectionUtils.isEmpty(mInterstitialAdConfigs)) {
      for (InterstitialAdConfig item : mInterstitialAdConfigs) {
        if (item.mSceneId == sceneId) {
          return item;
        }
      }
    }
    return null;
  }

  public static class InterstitialAdConfig {
    @SerializedName("display_interval")
    public int mDisplayInterval;

    @SerializedName("display_start")
    public int mDisplayStart;

    @SerializedName("scene_id")
    public int mSceneId;

    @SerializedName("scene_name")
    public String mSceneName;
  }
}

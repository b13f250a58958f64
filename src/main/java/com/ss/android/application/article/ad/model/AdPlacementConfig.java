/*
 * Gson model pairing an api_type with the placement types it covers, matched by
 * AdManager.fillHeaderBiddingInfo.
 */
package com.ss.android.application.article.ad.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdPlacementConfig {
  @SerializedName("api_type")
  public String mApiType;

  @SerializedName("contain_placement_types")
  public List<String> mContainPlacementTypes;
}

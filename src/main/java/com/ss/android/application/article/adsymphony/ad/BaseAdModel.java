/*
 * Holds one ad's common data, parsed from the "common_data" JSON object, and turns it into
 * tracking calls. parse fills the id, fill strategy, placement types and log extra.
 * buildEventParams merges the tracker's category with the subclass's createParams map. trackShow
 * and reportEvent each send their event at most once per instance, guarded by eventFlags. parse
 * should run first, because the placement types and log extra it sets feed both events.
 */
package com.ss.android.application.article.adsymphony.ad;

import com.bytedance.ad.symphony.ad.ProxyAd;
import com.bytedance.ad.symphony.event.AdEventTracker;
import com.bytedance.ad.symphony.strategy.FillStrategy;
import com.bytedance.common.utility.Logger;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.article.adsymphony.event.AdEventFlags;
import com.ss.android.framework.statistic.context.EventParamUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.GsonHolder;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseAdModel<PROXYAD extends ProxyAd> {
  public List<String> placementTypes;
  public FillStrategy fillStrategy;
  public String adId = "";
  protected Map<String, Object> extraParams;
  protected AdEventFlags eventFlags = new AdEventFlags();
  protected EventParams statisticTracker = null;
  private String logExtra;
  private PROXYAD proxyAd = null;

  protected abstract PROXYAD createProxyAd();

  public void parse(JSONObject rawData, boolean reportEvent) {
    // A missing key or bad value throws into the catch below, which only logs. Fields set before
    // the failing step keep their new values and the rest keep their old ones. For example, a
    // missing fill_strategy leaves placementTypes null on a new model.
    try {
      // parse common params
      JSONObject commData = rawData.getJSONObject("common_data");
      adId = commData.optString("ad_id");
      fillStrategy = FillStrategy.fromJson(
          commData.getJSONObject("fill_strategy").toString());
      placementTypes = new ArrayList<>();
      JSONArray typesArr = commData.getJSONArray("placement_type");
      if (typesArr != null) {
        for (int i = 0; i < typesArr.length(); i++) {
          placementTypes.add(typesArr.optString(i));
        }
      }
      logExtra = commData.optJSONObject("log_extra").toString();
    } catch (Exception e) {
      Logger.error("BaseAd", "parse error", e);
    }
  }

  public EventParams getStatisticTracker() {
    if (statisticTracker == null) {
      statisticTracker = new EventParams(BaseAdModel.class);
    }
    return statisticTracker;
  }

  /**
   * Guarded by the back-switch-front flag, so a second call on the same model sends nothing.
   */
  public void trackShow() {
    // 判断当前点是否消费过
    if (getEventFlags().isBackSwitchFrontReported()) {
      return;
    }

    getEventFlags().markBackSwitchFrontReported();
    AdEventTracker.trackShow(placementTypes, buildEventParams());
  }

  public AdEventFlags getEventFlags() {
    return eventFlags;
  }

  protected void appendLogExtra(Map<String, Object> params) {
    if (params == null) {
      params = new HashMap<>(20);
    }

    // A null or empty log extra adds nothing. Text that is not a JSON object is logged, and the
    // map keeps what it already had.
    if (!StringUtils.isEmpty(logExtra)) {
      try {
        params.putAll(GsonHolder.getGson().fromJson(logExtra,
            new TypeToken<HashMap<String, Object>>() {
            }.getType()));
      } catch (Exception e) {
        Logger.error("BaseAd", logExtra, e);
      }
    }
  }

  protected abstract Map<String, Object> createParams();

  public Map<String, Object> buildEventParams() {
    return EventParamUtils.categoryOnlyParams(getStatisticTracker(), createParams());
  }

  protected void reportEvent(boolean reportEvent) {
    if (!eventFlags.isDetailBackFeedReported() && reportEvent) {
      eventFlags.markDetailBackFeedReported();
      AdEventTracker.trackFetch(placementTypes, buildEventParams());
    }
  }

  public void setProxyAd(PROXYAD proxyAd) {
    if (proxyAd != null) {
      this.proxyAd = proxyAd;
    }
  }

  public PROXYAD getProxyAd() {
    // The result of createProxyAd is not stored, so it is called again on every read until
    // setProxyAd receives a non-null ad.
    return proxyAd != null ? proxyAd : createProxyAd();
  }
}

/*
 * Event types for ad reporting, each serialized with an "_ad_flag" of 1 from the shared base
 * class. Two types carry dwell-time intervals under fixed tag names. The third takes its tag name
 * and parameters at runtime.
 */
package com.ss.android.application.article.adsymphony.event;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import com.ss.android.framework.statistic.event.BaseV3Event;

public class AdStateEvents {

  public static abstract class BaseStateEvent extends BaseV3Event {
    @SerializedName("_ad_flag")
    public final int mAdFlag = 1;
  }

  public static class BackSwitchFrontState extends BaseStateEvent {
    /**
     * In seconds; callers pass elapsed milliseconds divided by 1000.
     */
    @SerializedName("interval")
    private long interval = 0;

    public BackSwitchFrontState(long interval) {
      super();
      this.interval = interval;
    }

    @Override
    public String getTagName() {
      return "backswitchfront_state";
    }
  }

  public static class DetailBackFeedState extends BaseStateEvent {
    @SerializedName("interval")
    private long interval = 0;

    /**
     * Ordinal of this return to the feed, which callers compute as the stored count plus one.
     */
    @SerializedName("times")
    private int times;

    public DetailBackFeedState(long interval, int times) {
      super();
      this.interval = interval;
      this.times = times;
    }

    @Override
    public String getTagName() {
      return "detailbackfeed_state";
    }
  }

  public static class CustomTagEvent extends BaseStateEvent {
    /**
     * Transient, so Gson leaves it out of the serialized body; it is only returned as the tag
     * name.
     */
    private transient String tagName;

    public CustomTagEvent(String tagName, Map<String, Object> eventsParam) {
      this.tagName = tagName;
      super.combineMapV3(eventsParam);
    }

    @Override
    public String getTagName() {
      return tagName;
    }
  }
}

/*
 * A Gson-mapped model of one source in the subscription list that AbsSubscribeManager parses. Each
 * field is bound to its JSON key with @SerializedName. The subscription flag is an int: the
 * manager sets it to 1 when a source is subscribed or loaded, to 0 when it is unsubscribed, and
 * treats only 1 as subscribed.
 */
package com.ss.android.application.subscribe;

import com.google.gson.annotations.SerializedName;

public class SourceSubscription {

  @SerializedName("description")
  private String description;

  @SerializedName("icon_url")
  private String icon_url;

  @SerializedName("profile_url")
  public String profileUrl;

  @SerializedName("source_id")
  private long source_id;

  @SerializedName("source_name")
  private String source_name;

  /**
   * Filled from the JSON key "user_subscription"; getSubscribed and setSubscribed read and write
   * this value.
   */
  @SerializedName("user_subscription")
  private int has_subscribed;

  @SerializedName("user_auth_info")
  private String authInfos;

  @SerializedName("post_count")
  private long postCount;

  @SerializedName("follow_count")
  private long followCount;

  /**
   * Kept as the raw int from "hide_follow_button"; the getter returns it unchanged.
   */
  @SerializedName("hide_follow_button")
  private int hide_follow_button;

  /**
   * A no-argument constructor that Gson can use when it builds instances while parsing.
   */
  public SourceSubscription() {
  }

  public void setSubscribed(int subscribed) {
    has_subscribed = subscribed;
  }

  public int getSubscribed() {
    return has_subscribed;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public String getIconUrl() {
    return icon_url;
  }

  public void setIconUrl(final String url) {
    this.icon_url = url;
  }

  public long getSourceId() {
    return source_id;
  }

  public void setSourceId(final long id) {
    this.source_id = id;
  }

  public String getSourceName() {
    return source_name;
  }

  public void setSourceName(final String name) {
    this.source_name = name;
  }

  public void setAuthInfo(String authInfo) {
    this.authInfos = authInfo;
  }

  public String getAuthInfo() {
    return authInfos;
  }

  public long getPostCount() {
    return postCount;
  }

  public void setPostCount(long count) {
    this.postCount = count;
  }

  public long getFollowCount() {
    return followCount;
  }

  public void setFollowCount(long count) {
    this.followCount = count;
  }

  @Override
  public String toString() {
    // Includes only five fields; profile URL, auth info, counts and the hide flag are left out.
    return "[" + "description: " + description + ", iconUrl: " + icon_url +
        ", sourceId: " + source_id + ", sourceName: " + source_name + ", hasSubscribed: " +
        has_subscribed + "]";
  }

  public int getHideFollowButton() {
    return hide_follow_button;
  }

  public void setHideFollowButton(int hide_follow_button) {
    this.hide_follow_button = hide_follow_button;
  }
}

/*
 * Holds one feed item's link record, built through parse from a JSON object. parse accepts just
 * the "app" and "web" types and copies the remaining fields with opt lookups, so absent keys
 * become "" for strings and 0 for longs instead of failing.
 */
package com.ss.android.application.article.feed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * link info of a feed item, parsed from json
 */
public class FeedLinkInfo {
  public final String type;
  public String displayInfo;
  public String displayTemplate;
  public String openUrl;
  public String downloadUrl;
  public String webUrl;
  public String appName;
  public String reserved;
  public String packageName;
  public long displayDuration;
  public long itemId;

  public FeedLinkInfo(String linkType) {
    type = linkType;
  }

  /**
   * parse json object, if type is not "app" or "web", returns null
   */
  public static FeedLinkInfo parse(JSONObject json) throws JSONException {
    // getString throws JSONException when "type" is missing, so it is the only required key. A
    // record such as {"type":"ad"} returns null rather than throwing.
    String type = json.getString("type");
    if (!"app".equals(type) && !"web".equals(type)) return null;

    FeedLinkInfo linkInfo = new FeedLinkInfo(type);
    linkInfo.displayInfo = json.optString("display_info");
    linkInfo.displayTemplate = json.optString("display_template");
    linkInfo.openUrl = json.optString("open_url");
    linkInfo.downloadUrl = json.optString("download_url");
    linkInfo.webUrl = json.optString("web_url");
    linkInfo.appName = json.optString("app_name");
    linkInfo.packageName = json.optString("package_name");
    linkInfo.displayDuration = json.optLong("display_duration");
    linkInfo.itemId = json.optLong("id");
    // always null
    linkInfo.reserved = (new String[1])[0];

    return linkInfo;
  }
}

/*
 * Holds one recorded item action and, on construction, reads optional fields from its JSON extra
 * string. Filter words are read only for dislike actions and the nested extra only for action
 * types 1 or 2; ad id and clicked are read only when their keys are present. A parse failure is
 * logged, and the fields not yet reached keep their defaults.
 */
package com.ss.android.application.app.batchaction;

import com.bytedance.common.utility.Logger;
import com.ss.android.coremodel.ItemIdInfo;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemActionExtra {
  public final long createTime;
  public final String action;
  public final ItemIdInfo itemIdInfo;
  public int actionType;
  public JSONArray filterWords;
  public String extra;
  public long adId;
  public boolean clicked;
  public String extraJson;

  public ItemActionExtra(
      String action, long groupId, int actionType, long createTime, String extra) {
    this(action, new ItemIdInfo(groupId), actionType, createTime, extra);
  }

  public ItemActionExtra(
      String action, ItemIdInfo itemIdInfo, int actionType, long createTime, String extra) {
    this.action = action;
    this.createTime = createTime;
    this.itemIdInfo = itemIdInfo;
    this.actionType = actionType;
    this.extraJson = extra;

    // Runs last because isDislike and isDiggOrBury read action and actionType, which must already
    // be set.
    parseExtra();
  }

  private void parseExtra() {
    if (StringUtils.isEmpty(extraJson)) {
      return;
    }
    try {
      JSONObject extraObj = new JSONObject(extraJson);
      if (isDislike()) {
        String wordsStr = extraObj.optString("filter_words");
        // filter_words holds an array encoded as a string; if the key is missing, optString gives
        // an empty string, the JSONArray constructor throws, and the catch below skips reading
        // extra, ad_id and clicked.
        filterWords = new JSONArray(wordsStr);
      }

      if (isDiggOrBury()) {
        extra = extraObj.optString("extra");
      }
      if (extraObj.has("ad_id")) {
        adId = extraObj.optLong("ad_id");
      }
      if (extraObj.has("clicked")) {
        clicked = extraObj.optBoolean("clicked");
      }

    } catch (Exception ignored) {
      Logger.e("ItemActionV3", "exception in extractExtra : " + ignored.toString());
    }
  }

  public boolean isDislike() {
    return "dislike".equals(action);
  }

  public boolean isDiggOrBury() {
    return (actionType == 1) || (actionType == 2);
  }
}

/*
 * Gson-mapped holder for notification counters, each kept as the raw string from the JSON, plus a
 * list of category names. It has no logic apart from a debug dump in toString.
 */
package com.ss.android.application.article.notification;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationCounts {
  @SerializedName("update_count")
  public String mUpdateCount;

  @SerializedName("message")
  public String mMessageCount;

  @SerializedName("mentioned")
  public String mMentionCount;

  @SerializedName("digg")
  public String mDiggCount;

  @SerializedName("income")
  public String mIncomeCount;

  @SerializedName("other")
  public String mOtherCount;

  @SerializedName("tpoint_count")
  public String tpoinitAmount;

  @SerializedName("category")
  public ArrayList<String> categories;

  @Override
  public String toString() {
    // The dump includes only the update, message (shown as "comment"), digg, income and tpoint
    // counts. The mentioned and other counts and the categories are left out.
    return this.getClass().getSimpleName() + " = {\n"
        + "update_count = " + mUpdateCount + ",\n"
        + "comment = " + mMessageCount + ",\n"
        + "digg = " + mDiggCount + ",\n"
        + "income = " + mIncomeCount
        + "tpoint_count = " + tpoinitAmount
        + "}";
  }
}

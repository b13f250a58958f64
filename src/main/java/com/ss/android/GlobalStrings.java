/*
 * Holds three process-wide strings in static fields. Each setter rejects any value that
 * StringUtils.isEmpty reports as empty, so a stored string cannot be cleared back through its
 * setter.
 */
package com.ss.android;

import com.bytedance.common.utility.StringUtils;

public class GlobalStrings {

  private static String firstString;
  private static String secondString;
  private static String thirdString;

  public static void setFirstString(String value) {
    // The equality check only skips a redundant assignment. For example, setting "a" twice leaves
    // firstString as "a" either way.
    if (!StringUtils.isEmpty(value) && !value.equals(firstString)) {
      firstString = value;
    }
  }

  public static void setSecondString(String value) {
    if (!StringUtils.isEmpty(value) && !value.equals(secondString)) {
      secondString = value;
    }
  }

  public static void setThirdString(String value) {
    if (!StringUtils.isEmpty(value) && !value.equals(thirdString)) {
      thirdString = value;
    }
  }

  public static String getFirstString() {
    return firstString;
  }

  public static String getSecondString() {
    return secondString;
  }

  public static String getThirdString() {
    return thirdString;
  }
}

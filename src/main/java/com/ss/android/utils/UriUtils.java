package com.ss.android.utils;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {
  /**
   * parse the boolean value from the param key of the uri.
   * @return if the param key not given, the return will be the param defaultValue,
   *   if the param key was given and valued as 1 or String.ValueOf(true), the return will be true,
   *   or the return will be false.
   */
  public static Boolean parseBooleanParam(Uri uri, String key, boolean defaultValue) {
    // A null uri or empty key short-circuits to the default without reading the query.
    if ( uri == null || TextUtils.isEmpty(key) )
      return defaultValue;

    try {
      final String value = uri.getQueryParameter(key);
      // A present key is true only for "1" or a case-insensitive "true"; an absent key yields a
      // null value, so this returns defaultValue.
      if ( value == null )
        return defaultValue;
      return "1".equals(value) || Boolean.parseBoolean(value);
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  /**
   * see UriUtils.parseBooleanParam(uri, key, defaultValue)
   */
  public static Boolean parseBooleanParam(Uri uri, String key) {
    return parseBooleanParam(uri, key, false);
  }
}

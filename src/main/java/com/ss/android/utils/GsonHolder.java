/*
 * Holds one shared Gson instance, created when the class loads, for any caller that needs JSON
 * conversion.
 */
package com.ss.android.utils;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

public class GsonHolder {
  @SuppressLint("GGLGsonDetector")
  private static Gson gson = new Gson();

  public static Gson getGson() {
    return gson;
  }
}

/*
 * Hooks ThumbAdapter calls to log clicks and events and fetch detail-source JSON.
 */
package com.ss.android.application.app.thumbnail;

import org.json.JSONObject;

public interface ThumbActions {

  void refreshDetailSource();

  void trackClick(String label);

  void trackEvent(String label);

  JSONObject getDetailSource(boolean force);

}

package com.ss.android.application.article.detail.helper;

import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;

import java.net.URL;

/**
 * Helper class to check if it's an url of amp page.
 */
public class AmpUrlChecker {

  /**
   * Check if the given url is an url of amp page.
   *
   * @param url the url to check
   *
   * @return true if this is an url of amp page
   */
  public static boolean isAmpUrl(String url) {
    // Invalid urls are rejected before parsing, so only valid ones can throw here.
    if (!IntentHelper.isValidUrl(url)) {
      return false;
    }
    try {
      URL urlObj = new URL(url);
      String host = urlObj.getHost();
      // Only hosts ending in ".ampproject.org" match; the bare host "ampproject.org" does not.
      return host != null && host.endsWith(".ampproject.org");
    } catch (Exception e) {
      e.printStackTrace();
      CrashReporter.logException(e);
    }
    return false;
  }
}

/*
 * Groups URL helpers: environment flags, a StrictMode switch, rewriting of debug hosts and
 * comparison of paths. rewriteDebugUrl keeps everything after the host of an http or https URL and
 * swaps the host according to the statistics flags.
 */
package com.ss.android.utils;

import android.os.StrictMode;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.framework.statistic.StatisticFlags;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

  private static final Pattern URL_PATTERN = Pattern.compile("http[s]*://([^/]+)/(.*)");

  public static boolean isDevEnv() {
    return false;
  }

  public static boolean isBetaEnv() {
    return false;
  }

  /**
   * 在beta环境下开启StrictMode检测。
   */
  public static void enableStrictMode() {
    // Runs only when isBetaEnv returns true on API 16 or later. Both policies only log or flash
    // the screen, so a violation is reported without crashing the app.
    if (UrlUtils.isBetaEnv() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
          .detectDiskReads()
          .detectDiskWrites()
          .detectNetwork()
          .penaltyLog()
          .penaltyFlashScreen()
          .build());
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
          .detectActivityLeaks()
          .detectLeakedSqlLiteObjects()
          .detectLeakedClosableObjects()
          .detectLeakedRegistrationObjects()
          .penaltyLog()
          .build());
    }
  }

  public static String rewriteDebugUrl(String url) {
    final Matcher matcher = URL_PATTERN.matcher(url);
    // A URL with no slash after the host does not match and is returned unchanged. Tracing takes
    // priority over stats when both flags are on.
    if (matcher.find()) {
      if (StatisticFlags.isTracingEnabled()) {
        return "http://10.110.218.199:8783/" + matcher.group(2);
      } else if (StatisticFlags.isStatsEnabled()) {
        return "http://10.115.105.28:8783/" + matcher.group(2);
      } else {
        return url;
      }
    }
    return url;
  }

  public static boolean isSamePath(String urlStr, String otherUrlStr) {
    try {
      URL url = new URL(urlStr);
      URL otherUrl = new URL(otherUrlStr);
      String path = url.getPath();
      // Only the paths are compared, so the host, scheme and query may differ. An empty path never
      // counts as a match. A malformed URL prints its stack trace and gives false.
      if (!StringUtils.isEmpty(path)
          && path.equals(otherUrl.getPath())) {
        return true;
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return false;
  }
}

package com.ss.android.application.app.url.check;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.framework.retrofit.util.UrlUtils;

public class ExternalUrlChecker {

  // A URL is external when it does not match the app's own base URL.
  public static boolean isExternalUrl(String url) {
    // Null and empty input count as not external, so callers never treat a missing URL as leaving
    // the app.
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    Uri baseUrlUri = Uri.parse(AppApiUrls.postMessageUrl);
    final Uri stringUri = Uri.parse(url);

    // Only the host is compared; scheme, path and query do not affect the result.
    return !UrlUtils.isSameHost(stringUri, baseUrlUri);
  }
}

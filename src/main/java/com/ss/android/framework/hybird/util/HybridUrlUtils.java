package com.ss.android.framework.hybird.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells which page URLs are left out of the page-leave handling.
 */
public class HybridUrlUtils {
    /** Blank and local pages (about:, file:, data:) have nothing to report when left. */
    public static boolean isExemptUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        // A url with no scheme, such as "/a" or "page.html", is exempt too; schemes are matched
        // case-sensitively.
        String scheme = Uri.parse(url).getScheme();
        return scheme == null || "about".equals(scheme) || "file".equals(scheme) || "data".equals(scheme);
    }
}

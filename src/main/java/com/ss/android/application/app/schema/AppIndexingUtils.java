package com.ss.android.application.app.schema;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.core.BaseApplication;

import java.util.List;
import java.util.Set;

public class AppIndexingUtils {
    public static String stripScheme(String url) {
        String scheme = "";
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("https://")) {
                scheme = "https://";
            } else if (url.startsWith("http://")) {
                scheme = "http://";
            }
        }
        return url.substring(scheme.length());
    }

    public static String getAppIndexingDeepLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (BaseApplication.getInstance().getString(R.string.app_indexing_host).equals(uri.getHost()) || BaseApplication.getInstance().getString(R.string.app_indexing_host_1).equals(uri.getHost())) {
            List pathSegments = uri.getPathSegments();
            // A host-only link has no segments, so it stops here before get(0) is reached.
            if (pathSegments == null || pathSegments.size() == 0) {
                return null;
            }
            String firstSegment = (String) pathSegments.get(0);
            StringBuilder prefixBuilder = new StringBuilder();
            prefixBuilder.append("/");
            prefixBuilder.append(firstSegment);
            prefixBuilder.append("/");
            if (!BaseApplication.getInstance().getString(R.string.app_indexing_prefix).equals(prefixBuilder.toString())) {
                return null;
            }
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null && lastPathSegment.startsWith("i")) {
                // Drops only the leading "i", so the rest of the segment becomes the item_id.
                lastPathSegment = lastPathSegment.substring(1);
                Set queryParameterNames = uri.getQueryParameterNames();
                if (queryParameterNames.contains("app_id") && queryParameterNames.contains("gid")) {
                    if ("1211".equals(uri.getQueryParameter("app_id"))) {
                        StringBuilder deepLinkBuilder = new StringBuilder();
                        deepLinkBuilder.append("snssdk1211://detail?item_id=");
                        deepLinkBuilder.append(lastPathSegment);
                        deepLinkBuilder.append("&group_id=");
                        deepLinkBuilder.append(uri.getQueryParameter("gid"));
                        return deepLinkBuilder.toString();
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a schema.org ViewAction that is already marked completed, with name as the name and
     * url as the url.
     */
    public static Action buildViewAction(String name, String url) {
        return new Action.Builder("http://schema.org/ViewAction").setObject(new Thing.Builder().setName(name).setUrl(Uri.parse(url)).build()).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }
}

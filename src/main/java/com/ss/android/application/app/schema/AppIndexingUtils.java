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
    /**
     * A null argument throws a NullPointerException at substring, because the length of an empty
     * prefix is still applied to the null string.
     */
    public static String stripScheme(String str) {
        String str3 = "";
        if (!TextUtils.isEmpty(str)) {
            if (str.startsWith("https://")) {
                str3 = "https://";
            } else if (str.startsWith("http://")) {
                str3 = "http://";
            }
        }
        return str.substring(str3.length());
    }

    public static String getAppIndexingDeepLink(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Uri parse = Uri.parse(str);
        if (BaseApplication.getInstance().getString(R.string.app_indexing_host).equals(parse.getHost()) || BaseApplication.getInstance().getString(R.string.app_indexing_host_1).equals(parse.getHost())) {
            List pathSegments = parse.getPathSegments();
            if (pathSegments == null || pathSegments.size() == 0) {
                return null;
            }
            String str2 = (String) pathSegments.get(0);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("/");
            stringBuilder.append(str2);
            stringBuilder.append("/");
            // The prefix resource is compared against the first segment wrapped in slashes, such
            // as "/x/".
            if (!BaseApplication.getInstance().getString(R.string.app_indexing_prefix).equals(stringBuilder.toString())) {
                return null;
            }
            String lastPathSegment = parse.getLastPathSegment();
            if (lastPathSegment != null && lastPathSegment.startsWith("i")) {
                lastPathSegment = lastPathSegment.substring(1);
                Set queryParameterNames = parse.getQueryParameterNames();
                if (queryParameterNames.contains("app_id") && queryParameterNames.contains("gid")) {
                    if ("1211".equals(parse.getQueryParameter("app_id"))) {
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("snssdk1211://detail?item_id=");
                        stringBuilder2.append(lastPathSegment);
                        stringBuilder2.append("&group_id=");
                        stringBuilder2.append(parse.getQueryParameter("gid"));
                        return stringBuilder2.toString();
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a schema.org ViewAction that is already marked completed, with str as the name and
     * str2 as the url.
     */
    public static Action buildViewAction(String str, String str2) {
        return new Action.Builder("http://schema.org/ViewAction").setObject(new Thing.Builder().setName(str).setUrl(Uri.parse(str2)).build()).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }
}

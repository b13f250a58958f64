package com.ss.android.application.app.schema;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger2;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.init.AppClock;
import com.ss.android.application.app.display.AppLocalSettingModel;
import com.ss.android.application.app.event.AppEvents;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.app.UrlBuilder;
import com.ss.android.utils.app.UrlUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CampaignSchemaHelper {
    public static transient boolean sEnabled;
    /**
     * Maps the display status passed to logCampaignEvent to the snake_case event name;
     * getEventName returns null for a status that is not a key here.
     */
    public static final Map<String, String> EVENT_NAMES = new HashMap();
    private static String campaignSource;

    static {
        EVENT_NAMES.put("Fetch Deferred App Link Start", "fetch_deferred_app_link_start");
        EVENT_NAMES.put("Fetch Deferred App Link Success", "fetch_deferred_app_link_success");
        EVENT_NAMES.put("Fetch Deferred App Link Failure", "fetch_deferred_app_link_failure");
        EVENT_NAMES.put("Fetch Deferred App Link Empty", "fetch_deferred_app_link_empty");
        EVENT_NAMES.put("Stream Refresh Success", "stream_refresh_success");
        EVENT_NAMES.put("Stream Refresh Failure", "stream_refresh_failure");
        EVENT_NAMES.put("Parse Deferred App Link Params", "parse_deferred_app_link_params");
    }

    public static void logFetchStart(Context context, String str) {
        logEvent(context, "Fetch Deferred App Link Start", str);
    }

    public static void logFetchSuccess(Context context, String str, String str2) {
        logEventWithOpenUrl(context, "Fetch Deferred App Link Success", str, str2);
    }

    public static void logFetchFailure(Context context, String str, String str2) {
        logEventWithOpenUrl(context, "Fetch Deferred App Link Failure", str, str2);
    }

    public static void logFetchEmpty(Context context, String str) {
        logEvent(context, "Fetch Deferred App Link Empty", str);
    }

    public static void logParseParams(Context context, String str, CampaignParams campaignParams) {
        logCampaignEvent(context, "Parse Deferred App Link Params", str, null, campaignParams);
    }

    public static void logStreamRefreshSuccess(Context context, CampaignParams campaignParams) {
        logCampaignEvent(context, "Stream Refresh Success", getCampaignSource(), null, campaignParams);
    }

    public static void logStreamRefreshFailure(Context context, CampaignParams campaignParams) {
        logCampaignEvent(context, "Stream Refresh Failure", getCampaignSource(), null, campaignParams);
    }

    public static void logEvent(Context context, String str, String str2) {
        logEventWithOpenUrl(context, str, str2, null);
    }

    public static void logEventWithOpenUrl(Context context, String str, String str2, String str3) {
        logCampaignEvent(context, str, str2, str3, null);
    }

    /**
     * Reports one DeferredAppLink event twice: once as built and once through toV3(null). The
     * campaign fields stay unset when campaignParams is null, as they are for every fetch event.
     */
    public static void logCampaignEvent(Context context, String str, String str2, String str3, CampaignParams campaignParams) {
        AppEvents.DeferredAppLink deferredAppLink = new AppEvents.DeferredAppLink();
        deferredAppLink.mStatus = str;
        deferredAppLink.mSource = str2;
        deferredAppLink.mOpenUrl = str3;
        deferredAppLink.mTimeAfterStart = AppClock.getAppTime();
        if (campaignParams != null) {
            deferredAppLink.mCompaignGroupid = campaignParams.groupId;
            deferredAppLink.mCompaignChannelId = campaignParams.channelId;
            deferredAppLink.mCompaignSearchQuery = campaignParams.searchQuery;
            deferredAppLink.mCompaignExtra = campaignParams.extra;
        }
        EventReporter.reportEvent(deferredAppLink);
        EventReporter.reportEvent(deferredAppLink.toV3(null));
    }

    public static String getEventName(String str) {
        return (String) EVENT_NAMES.get(str);
    }

    /**
     * The setter is synchronized but getCampaignSource is not, so a reader on another thread has
     * no guarantee of seeing the latest value.
     */
    public static synchronized void setCampaignSource(String str) {
        campaignSource = str;
    }

    public static String getCampaignSource() {
        return campaignSource;
    }

    public static CampaignParams getStoredCampaign() {
        return AppData.getInstance().getCampaignParams();
    }

    public static void saveCampaign(CampaignParams campaignParams) {
        AppData.getInstance().setCampaignParams(campaignParams);
    }

    /**
     * With a null builder this only returns the stored campaign. Otherwise it copies all five
     * stored campaign fields into the url and makes the stored source the current campaign source.
     * Nothing is added when no campaign is stored.
     */
    public static CampaignParams fillCampaignParams(UrlBuilder urlBuilder) {
        CampaignParams storedCampaign = getStoredCampaign();
        if (urlBuilder == null) {
            return storedCampaign;
        }
        if (storedCampaign != null) {
            String str = "campaign_group_id";
            urlBuilder.addParam(str, storedCampaign.groupId);
            String str2 = "campaign_channel_id";
            urlBuilder.addParam(str2, storedCampaign.channelId);
            String str3 = "campaign_search_query";
            urlBuilder.addParam(str3, storedCampaign.searchQuery);
            String str4 = "campaign_tag";
            urlBuilder.addParam(str4, storedCampaign.tag);
            String str5 = "campaign_extra";
            urlBuilder.addParam(str5, storedCampaign.extra);
            setCampaignSource(storedCampaign.source);
        }
        return storedCampaign;
    }

    public static void handleColdBootParams(Uri uri) {
        Logger2.b("cold boot", "tryFetchColdBootStreamParam()");
        String parameter = UrlUtils.getParameter(uri, "campaign_group_id");
        String parameter2 = UrlUtils.getParameter(uri, "campaign_channel_id");
        String parameter3 = UrlUtils.getParameter(uri, "campaign_search_query");
        String parameter4 = UrlUtils.getParameter(uri, "campaign_tag");
        String parameter5 = UrlUtils.getParameter(uri, "campaign_extra");
        String campaignSourceFromUri = getCampaignSourceFromUri(uri);
        boolean isEmpty = StringUtils.isEmpty(parameter);
        // A campaign is saved only if at least one of the five parameters is non-empty. A uri
        // carrying only fetch_campaging_source leaves the stored campaign unchanged.
        if (!(isEmpty && StringUtils.isEmpty(parameter2) && StringUtils.isEmpty(parameter3) && StringUtils.isEmpty(parameter4) && StringUtils.isEmpty(parameter5))) {
            CampaignParams campaignParams = new CampaignParams();
            campaignParams.groupId = parameter;
            campaignParams.channelId = parameter2;
            campaignParams.searchQuery = parameter3;
            campaignParams.tag = parameter4;
            campaignParams.extra = parameter5;
            campaignParams.source = campaignSourceFromUri;
            saveCampaign(campaignParams);
            logParseParams(BaseApplication.getInstance(), campaignParams.source, campaignParams);
        }
    }

    public static String buildDetailUrl(Context context, String str, String str2) {
        logFetchSuccess(context, str2, str);
        return rewriteDetailHost(appendRouteDetailFlag(appendCampaignSource(str, str2), true));
    }

    /**
     * This is a plain substring test, so the key anywhere in the text counts, including inside
     * another parameter's value.
     */
    public static boolean isCampaignUrl(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return containsCampaignGroupId(str);
    }

    private static boolean containsCampaignGroupId(String str) {
        return str.contains("campaign_group_id");
    }

    // Copies the tracking parameters of the given uri into the decoded url, unless the url already has them.
    public static String appendCampaignParams(String str, Uri uri) {
        if (uri == null || TextUtils.isEmpty(str)) {
            return str;
        }
        String decoded;
        Uri decodedUri;
        try {
            // The single-argument URLDecoder.decode is deprecated and decodes with the platform
            // default charset.
            decoded = URLDecoder.decode(str);
            try {
                decodedUri = Uri.parse(decoded);
            } catch (Throwable th) {
                decodedUri = null;
            }
        } catch (Throwable th) {
            decoded = str;
            decodedUri = null;
        }
        // If parsing fails, the decoded text is returned without any parameters added.
        if (decodedUri == null) {
            return decoded;
        }
        // Presence is checked against the names of the decoded url as it was before this method
        // started. A key appended earlier in the chain is therefore not seen as present by later
        // steps.
        Set<String> names = getQueryParameterNames(decodedUri);
        String result = appendParamIfAbsent(decoded, names, uri, "group_id");
        result = appendParamIfAbsent(result, names, uri, "item_id");
        result = appendParamIfAbsent(result, names, uri, "app_launch_by");
        result = appendParamIfAbsent(result, names, uri, "campaign_group_id");
        result = appendParamIfAbsent(result, names, uri, "campaign_channel_id");
        result = appendParamIfAbsent(result, names, uri, "campaign_search_query");
        result = appendParamIfAbsent(result, names, uri, "campaign_tag");
        result = appendParamIfAbsent(result, names, uri, "campaign_extra");
        return result;
    }

    private static String appendParamIfAbsent(String str, Set<String> set, Uri uri, String str2) {
        // A null name set counts as "nothing present", so every non-empty value from the uri is
        // appended.
        if (set == null || !set.contains(str2)) {
            String queryParameter = uri.getQueryParameter(str2);
            if (!TextUtils.isEmpty(queryParameter)) {
                str = UrlUtils.appendParam(str, str2, queryParameter);
            }
        }
        return str;
    }

    // Wraps a bare query string in a placeholder uri so that its parameters can be read.
    public static Uri parseFakeUri(String str) {
        Uri uri = null;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // The placeholder scheme and host exist only so that Uri can split the query string.
        // Callers should read only the query parameters from the result.
        String str2 = "fakeSchema://fakeHost?";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(str2);
        stringBuilder.append(str);
        try {
            uri = Uri.parse(stringBuilder.toString());
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }
        return uri;
    }

    public static String appendCampaignSource(String str, String str2) {
        // The parameter key is spelled fetch_campaging_source, and getCampaignSourceFromUri must
        // use the same spelling to read it back.
        return UrlUtils.appendParam(str, "fetch_campaging_source", str2);
    }

    public static String getCampaignSourceFromUri(Uri uri) {
        return uri == null ? null : StringUtils.getParameterString(uri, "fetch_campaging_source");
    }

    public static String appendRouteDetailFlag(String str, boolean z) {
        // The flag is written as 1 or 0 under the key disbale_route_to_detail_page, the same key
        // isRouteToDetailDisabled parses.
        return UrlUtils.appendParam(str, "disbale_route_to_detail_page", String.valueOf(NotifyUtils.boolToInt(z)));
    }

    public static String rewriteDetailHost(String str) {
        String str2 = "detail";
        String str3 = "cold_boot_detail";
        if (!TextUtils.isEmpty(str)) {
            try {
                if (str2.equals(Uri.parse(str).getHost())) {
                    // replaceFirst treats "detail" as a regex and replaces its first occurrence
                    // anywhere in the string. The scheme is not checked, so a scheme containing
                    // "detail" would be rewritten instead of the host.
                    str = str.replaceFirst(str2, str3);
                }
            } catch (Throwable th) {
                CrashReporter.logException(th);
            }
        }
        return str;
    }

    public static boolean isRouteToDetailDisabled(Uri uri) {
        boolean z = false;
        if (uri == null) {
            return false;
        }
        try {
            // A missing or non-numeric value throws in Integer.valueOf and is caught below as
            // false. Only the exact value 1 returns true.
            if (Integer.valueOf(StringUtils.getParameterString(uri, "disbale_route_to_detail_page")).intValue() == 1) {
                z = true;
            }
            return z;
        } catch (Throwable unused) {
            return false;
        }
    }

    public static boolean isDetailRouteDisabledSetting() {
        // The flag is stored in the didReportDeferredAppLink setting.
        return AppLocalSettingModel.getInstance().didReportDeferredAppLink.getValue();
    }

    public static void setDetailRouteDisabledSetting(boolean z) {
        AppLocalSettingModel.getInstance().didReportDeferredAppLink.setValue(Boolean.valueOf(z));
    }

    public static String bundleToString(Bundle bundle) {
        String str = "";
        if (bundle != null) {
            Map hashMap = new HashMap();
            // Keys that are empty are skipped. A null bundle yields an empty string, while an
            // empty bundle yields "{}".
            for (String str2 : bundle.keySet()) {
                if (!TextUtils.isEmpty(str2)) {
                    hashMap.put(str2, bundle.get(str2));
                }
            }
            str = hashMap.toString();
        }
        return str;
    }

    public static String getQueryParameter(Uri uri, String str) {
        String str2 = null;
        if (uri != null && !TextUtils.isEmpty(str)) {
            try {
                str2 = uri.getQueryParameter(str);
            } catch (Throwable th) {
                CrashReporter.logException(th);
            }
        }
        return str2;
    }

    public static Set<String> getQueryParameterNames(Uri uri) {
        Set<String> set = null;
        if (uri == null) {
            return null;
        }
        try {
            set = uri.getQueryParameterNames();
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }
        return set;
    }
}

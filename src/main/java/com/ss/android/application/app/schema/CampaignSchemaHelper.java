/*
 * Records deferred-app-link and campaign events, and carries campaign parameters between incoming
 * cold-boot links, stored app data and outgoing request urls. handleColdBootParams saves the
 * parameters parsed from a link. fillCampaignParams later adds them to a UrlBuilder and sets the
 * shared static campaign source, which the stream refresh log methods read. The url helpers add,
 * read and test marker query parameters whose key spellings must match between the writer and the
 * reader. Parse and query failures are caught, and the methods fall back to the input, false or
 * null.
 */
package com.ss.android.application.app.schema;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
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
     * Maps the readable status strings used by the log methods to snake_case event names.
     * getEventName returns null for any status that is not listed here.
     */
    public static final Map<String, String> EVENT_NAMES = new HashMap();
    /**
     * Set by fillCampaignParams through setCampaignSource and read by logStreamRefreshSuccess and
     * logStreamRefreshFailure. Those logs carry a null source until a stored campaign has been
     * filled into a url.
     */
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

    public static void logFetchStart(Context context, String source) {
        logEvent(context, "Fetch Deferred App Link Start", source);
    }

    public static void logFetchSuccess(Context context, String source, String openUrl) {
        logEventWithOpenUrl(context, "Fetch Deferred App Link Success", source, openUrl);
    }

    public static void logFetchFailure(Context context, String source, String openUrl) {
        logEventWithOpenUrl(context, "Fetch Deferred App Link Failure", source, openUrl);
    }

    public static void logFetchEmpty(Context context, String source) {
        logEvent(context, "Fetch Deferred App Link Empty", source);
    }

    public static void logParseParams(Context context, String source, CampaignParams campaignParams) {
        logCampaignEvent(context, "Parse Deferred App Link Params", source, null, campaignParams);
    }

    public static void logStreamRefreshSuccess(Context context, CampaignParams campaignParams) {
        logCampaignEvent(context, "Stream Refresh Success", getCampaignSource(), null, campaignParams);
    }

    public static void logStreamRefreshFailure(Context context, CampaignParams campaignParams) {
        logCampaignEvent(context, "Stream Refresh Failure", getCampaignSource(), null, campaignParams);
    }

    public static void logEvent(Context context, String status, String source) {
        logEventWithOpenUrl(context, status, source, null);
    }

    public static void logEventWithOpenUrl(Context context, String status, String source, String openUrl) {
        logCampaignEvent(context, status, source, openUrl, null);
    }

    /**
     * Every call reports two events: the DeferredAppLink itself and its toV3(null) form. Only
     * groupId, channelId, searchQuery and extra are copied from the params. Tag and source are not
     * copied, and no campaign fields are set when campaignParams is null.
     */
    public static void logCampaignEvent(Context context, String status, String source, String openUrl, CampaignParams campaignParams) {
        AppEvents.DeferredAppLink deferredAppLink = new AppEvents.DeferredAppLink();
        deferredAppLink.mStatus = status;
        deferredAppLink.mSource = source;
        deferredAppLink.mOpenUrl = openUrl;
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

    public static String getEventName(String status) {
        return EVENT_NAMES.get(status);
    }

    public static synchronized void setCampaignSource(String source) {
        campaignSource = source;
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
     * The stored campaign is returned even when urlBuilder is null, but then no parameters are
     * added and the campaign source is left unchanged.
     */
    public static CampaignParams fillCampaignParams(UrlBuilder urlBuilder) {
        CampaignParams storedCampaign = getStoredCampaign();
        if (urlBuilder == null) {
            return storedCampaign;
        }
        if (storedCampaign != null) {
            urlBuilder.addParam("campaign_group_id", storedCampaign.groupId);
            urlBuilder.addParam("campaign_channel_id", storedCampaign.channelId);
            urlBuilder.addParam("campaign_search_query", storedCampaign.searchQuery);
            urlBuilder.addParam("campaign_tag", storedCampaign.tag);
            urlBuilder.addParam("campaign_extra", storedCampaign.extra);
            // The source is updated only when a stored campaign exists, so an earlier value stays
            // in place otherwise.
            setCampaignSource(storedCampaign.source);
        }
        return storedCampaign;
    }

    public static void handleColdBootParams(Uri uri) {
        Logger.d("cold boot", "tryFetchColdBootStreamParam()");
        String groupId = UrlUtils.getParameter(uri, "campaign_group_id");
        String channelId = UrlUtils.getParameter(uri, "campaign_channel_id");
        String searchQuery = UrlUtils.getParameter(uri, "campaign_search_query");
        String tag = UrlUtils.getParameter(uri, "campaign_tag");
        String extra = UrlUtils.getParameter(uri, "campaign_extra");
        String campaignSourceFromUri = getCampaignSourceFromUri(uri);
        // The parameters are saved only if at least one of the five campaign parameters is
        // non-empty. The source is not part of this test, so a link that carries only
        // fetch_campaging_source saves nothing.
        boolean isEmpty = StringUtils.isEmpty(groupId);
        if (!(isEmpty && StringUtils.isEmpty(channelId) && StringUtils.isEmpty(searchQuery) && StringUtils.isEmpty(tag) && StringUtils.isEmpty(extra))) {
            CampaignParams campaignParams = new CampaignParams();
            campaignParams.groupId = groupId;
            campaignParams.channelId = channelId;
            campaignParams.searchQuery = searchQuery;
            campaignParams.tag = tag;
            campaignParams.extra = extra;
            campaignParams.source = campaignSourceFromUri;
            saveCampaign(campaignParams);
            logParseParams(BaseApplication.getInstance(), campaignParams.source, campaignParams);
        }
    }

    public static String buildDetailUrl(Context context, String url, String source) {
        logFetchSuccess(context, source, url);
        return rewriteDetailHost(appendRouteDetailFlag(appendCampaignSource(url, source), true));
    }

    public static boolean isCampaignUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return containsCampaignGroupId(url);
    }

    /**
     * This is a plain substring test, so the key counts as present anywhere in the url, including
     * inside another parameter's name or value.
     */
    private static boolean containsCampaignGroupId(String url) {
        return url.contains("campaign_group_id");
    }

    // Copies the tracking parameters of the given uri into the decoded url, unless the url already has them.
    public static String appendCampaignParams(String url, Uri uri) {
        // If decoding throws, the raw url is used. If parsing the decoded url fails, the decoded
        // string is returned with nothing appended.
        if (uri == null || TextUtils.isEmpty(url)) {
            return url;
        }
        String decoded;
        Uri decodedUri;
        try {
            decoded = URLDecoder.decode(url);
            try {
                decodedUri = Uri.parse(decoded);
            } catch (Throwable th) {
                decodedUri = null;
            }
        } catch (Throwable th) {
            decoded = url;
            decodedUri = null;
        }
        if (decodedUri == null) {
            return decoded;
        }
        // Presence is judged against the decoded url's own query names. Each of the eight keys is
        // then appended in this fixed order when the source uri has a non-empty value for it.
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

    private static String appendParamIfAbsent(String url, Set<String> names, Uri uri, String key) {
        // A null names set counts as "nothing present". For example, with names {group_id} and a
        // uri carrying group_id=5 and item_id=7, only item_id=7 is appended.
        if (names == null || !names.contains(key)) {
            String queryParameter = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(queryParameter)) {
                url = UrlUtils.appendParam(url, key, queryParameter);
            }
        }
        return url;
    }

    // Wraps a bare query string in a placeholder uri so that its parameters can be read.
    public static Uri parseFakeUri(String query) {
        // Returns null for an empty query, and also when Uri.parse throws, after logging the
        // exception.
        Uri uri = null;
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("fakeSchema://fakeHost?");
        stringBuilder.append(query);
        try {
            uri = Uri.parse(stringBuilder.toString());
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }
        return uri;
    }

    /**
     * The misspelled key must stay identical to the one read by getCampaignSourceFromUri.
     */
    public static String appendCampaignSource(String url, String source) {
        return UrlUtils.appendParam(url, "fetch_campaging_source", source);
    }

    public static String getCampaignSourceFromUri(Uri uri) {
        return uri == null ? null : StringUtils.getParameterString(uri, "fetch_campaging_source");
    }

    /**
     * The flag value comes from NotifyUtils.boolToInt. isRouteToDetailDisabled treats only a
     * parsed value of 1 as set, and reads the same misspelled key.
     */
    public static String appendRouteDetailFlag(String url, boolean disabled) {
        return UrlUtils.appendParam(url, "disbale_route_to_detail_page", String.valueOf(NotifyUtils.boolToInt(disabled)));
    }

    public static String rewriteDetailHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Only a host of exactly "detail" is rewritten. replaceFirst changes the first
                // "detail" substring in the url text.
                if ("detail".equals(Uri.parse(url).getHost())) {
                    url = url.replaceFirst("detail", "cold_boot_detail");
                }
            } catch (Throwable th) {
                CrashReporter.logException(th);
            }
        }
        return url;
    }

    public static boolean isRouteToDetailDisabled(Uri uri) {
        boolean disabled = false;
        if (uri == null) {
            return false;
        }
        try {
            // A missing or non-numeric value makes Integer.valueOf throw, and the result is then
            // false. "1" and "01" both give true, while "2" gives false.
            if (Integer.valueOf(StringUtils.getParameterString(uri, "disbale_route_to_detail_page")).intValue() == 1) {
                disabled = true;
            }
            return disabled;
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * The getter and the setter below share the didReportDeferredAppLink local setting.
     */
    public static boolean isDetailRouteDisabledSetting() {
        return AppLocalSettingModel.getInstance().didReportDeferredAppLink.getValue();
    }

    public static void setDetailRouteDisabledSetting(boolean disabled) {
        AppLocalSettingModel.getInstance().didReportDeferredAppLink.setValue(Boolean.valueOf(disabled));
    }

    /**
     * Keys that are null or empty are skipped. The output follows HashMap.toString, so the order
     * of the entries is not fixed, and a null bundle gives "".
     */
    public static String bundleToString(Bundle bundle) {
        String result = "";
        if (bundle != null) {
            Map hashMap = new HashMap();
            for (String key : bundle.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    hashMap.put(key, bundle.get(key));
                }
            }
            result = hashMap.toString();
        }
        return result;
    }

    /**
     * Returns null for a null uri or an empty key, and when the lookup throws. For example,
     * Uri.getQueryParameter throws on an opaque uri, and the exception is logged.
     */
    public static String getQueryParameter(Uri uri, String key) {
        String value = null;
        if (uri != null && !TextUtils.isEmpty(key)) {
            try {
                value = uri.getQueryParameter(key);
            } catch (Throwable th) {
                CrashReporter.logException(th);
            }
        }
        return value;
    }

    /**
     * Returns null when uri is null or when the lookup throws. Callers such as appendParamIfAbsent
     * treat null as an empty set.
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        Set<String> names = null;
        if (uri == null) {
            return null;
        }
        try {
            names = uri.getQueryParameterNames();
        } catch (Throwable th) {
            CrashReporter.logException(th);
        }
        return names;
    }
}

/*
 * Builds the app's server host names and base URLs once, when the class loads. The first static
 * block picks a group of host suffixes and a log domain. The second joins fixed prefixes to those
 * suffixes to make host names and https or http base URLs, and the build methods append a path to
 * one of those bases. The system property app.api.base_url can replace every base URL.
 * updateLocale and isSgsDomain work on the mutable suffix fields, and the final hosts and URLs do
 * not follow those fields after class load.
 */
package com.ss.android.framework.config;

import com.ss.android.application.app.core.AppData;
import com.ss.android.common.applog.AppLogDomain;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.app.locale.LocaleCodes;

import java.util.Locale;

public class ApiEndpoints implements LocaleCodes{

    /**
     * Set by the first static block and changed later only by updateLocale; the final hosts below
     * copy it once.
     */
    public static String hostSuffix;
    public static String altHostSuffix;
    public static AppLogDomain domainSource;
    protected static String defaultHost;

    static{
        // Static blocks and field initializers run in the order written, so this block must stay
        // above the block that reads hostSuffix. The statistics flag picks one suffix group;
        // otherwise the region check picks between locale-based suffixes and the other group.
        if (StatisticFlags.isStatsEnabled()) {
            hostSuffix = ".sgsnssdk.com";
            altHostSuffix = ".byteoversea.com";
            domainSource = AppLogDomain.SGSNSSDK;
            defaultHost = "babe.topbuzz.com";
        }else if(isPrimaryRegion()){
            updateLocale(AppData.getInstance().getCurrentLocale());
        }else {
            hostSuffix = ".isnssdk.com";
            altHostSuffix = ".isnssdk.com";
            domainSource = AppLogDomain.ISNSSDK;
            defaultHost = "www.topbuzzapp.com";
        }
    }
    public static final String channelHost;
    public static final String appHost;
    public static final String subHost;
    public static final String logHost;
    public static final String rtLogHost;
    public static final String monitorHost;
    public static final String clientMonitorHost;
    public static final String partnerHost;
    public static final String overseasAppHost;
    public static final String openHost;
    public static final String vasHost;

    public static final String httpsAppUrl;
    public static final String httpsSubUrl;
    public static final String httpsChannelUrl;
    public static final String httpsLogUrl;
    public static final String httpsRtLogUrl;
    public static final String httpsMonitorUrl;
    public static final String httpsAppBaseUrl;
    public static final String httpMonitorUrl;
    public static final String httpsPartnerUrl;
    public static final String httpsOverseasAppUrl;
    public static final String httpsOpenUrl;
    public static final String httpVasUrl;

    public static final String appEventPath;
    public static final String locationUpdatePath;
    public static final String appLogConfigPath;

    static {
        // Each host is a fixed prefix plus the suffix: with a hostSuffix of ".a.b", appHost is
        // "i.a.b" and logHost is "log.a.b". Only overseasAppHost uses altHostSuffix.
        channelHost = "ichannel" + hostSuffix;
        appHost = "i" + hostSuffix;
        subHost = "isub" + hostSuffix;
        logHost = "log" + hostSuffix;
        rtLogHost = "rtlog" + hostSuffix;
        monitorHost = "mon" + hostSuffix;
        clientMonitorHost = "client_monitor" + hostSuffix;
        partnerHost = "partner" + hostSuffix;
        overseasAppHost = "i" + altHostSuffix;
        openHost = "open" + hostSuffix;
        vasHost = "vas" + hostSuffix;

        httpsAppUrl = System.getProperty("app.api.base_url", "https://" + appHost);
        httpsSubUrl = System.getProperty("app.api.base_url", "https://" + subHost);
        httpsChannelUrl = System.getProperty("app.api.base_url", "https://" + channelHost);
        httpsLogUrl = System.getProperty("app.api.base_url", "https://" + logHost);
        httpsRtLogUrl = System.getProperty("app.api.base_url", "https://" + rtLogHost);
        httpsMonitorUrl = System.getProperty("app.api.base_url", "https://" + monitorHost);
        httpsAppBaseUrl = System.getProperty("app.api.base_url", "https://" + appHost);
        httpMonitorUrl = System.getProperty("app.api.base_url", "http://" + clientMonitorHost);
        httpsPartnerUrl = System.getProperty("app.api.base_url", "https://" + partnerHost);
        httpsOverseasAppUrl = System.getProperty("app.api.base_url", "https://" + overseasAppHost);
        httpsOpenUrl = System.getProperty("app.api.base_url", "https://" + openHost);
        httpVasUrl = System.getProperty("app.api.base_url", "http://" + vasHost);

        // These come after the URLs above because the build methods read them. With the property
        // unset, appEventPath is httpsLogUrl followed by "/api/830/service/app_event".
        appEventPath = buildLogUrl("/api/830/service/app_event");
        locationUpdatePath = buildAppUrl("/api/830/location/update");
        appLogConfigPath = buildLogUrl("/api/830/service/app_log_config");
    }

    /** The names other callers use for the app API's base url; the system property app.api.base_url (read above) points them at another server. */
    public static final String API_HOST = System.getProperty("app.api.base_url", httpsAppUrl);
    /**
     * This always equals httpsAppBaseUrl: a set property gives both the same value, and an unset
     * one falls back to httpsAppBaseUrl.
     */
    public static final String API_BASE_URL = System.getProperty("app.api.base_url", httpsAppBaseUrl);
    public static final String BASE_URL = httpsAppBaseUrl;

    /** The base URLs the push SDK asks for, and the app-log and ad-settings URLs, under the names callers use. */
    public static final String I_PREFIX = httpsAppUrl;
    public static final String SI_PREFIX = httpsSubUrl;
    public static final String API_PREFIX = httpsAppBaseUrl;
    public static final String SRV_PREFIX = httpsChannelUrl;
    public static final String APP_LOG = appEventPath;
    public static final String APP_LOG_URL = appEventPath;
    public static final String APP_LOG_URL_CONFIG = appLogConfigPath;
    /**
     * Built at class load from httpsAppUrl, so a later locale change does not move it.
     */
    public static final String AD_SETTING_URL = buildAppUrl("/api/830/ad/settings/");

    /** The monitor's settings come from its first (v1) settings URL. */
    public static boolean isV2Enabled() {
        return false;
    }

    public static boolean isSgsDomain() {
        // Reads the current suffix, which updateLocale can change after the final hosts were
        // built.
        return ".sgsnssdk.com".equals(hostSuffix);
    }

    /**
     * Returns whether the suffix changed. Outside the primary region it changes nothing and
     * returns false; a null locale throws when its language is read.
     */
    public static boolean updateLocale(Locale locale) {
        if (isPrimaryRegion()) {
            if ("nn".equalsIgnoreCase(locale.getLanguage().toLowerCase(Locale.ENGLISH))
                    || "nb".equalsIgnoreCase(locale.getLanguage().toLowerCase(Locale.ENGLISH))) {
                // Norwegian variants are treated as the "no_no" locale
                locale = LocaleUtils.parseLocale("no_no");
            }

            // The comparison runs before hostSuffix is overwritten. A null hostSuffix counts as a
            // change, since equalsIgnoreCase(null) is false.
            boolean diffWithBefore = !getDomainSuffix(locale).equalsIgnoreCase(hostSuffix);
            hostSuffix = getDomainSuffix(locale);
            // All four fields follow the same locale test, so the suffix, alternate suffix, log
            // domain and default host always change together as one group.
            altHostSuffix = isChinaLocale(locale) ? ".isnssdk.com" : ".byteoversea.com";
            domainSource = isChinaLocale(locale) ? AppLogDomain.ISNSSDK : AppLogDomain.SGSNSSDK;
            defaultHost = isChinaLocale(locale) ? "www.topbuzzapp.com" : "babe.topbuzz.com";
            return diffWithBefore;
        }
        return false;
    }

    public static String buildAppUrl(String path) {
        // Plain concatenation: the default httpsAppUrl ends with the host name and no slash, so
        // the path must start with "/".
        return httpsAppUrl + path;
    }

    public static String getUrl(String path) {
        return buildAppUrl(path);
    }

    public static String buildUrl(String path) {
        return buildAppUrl(path);
    }

    public static String buildSubUrl(String path) {
        return httpsSubUrl + path;
    }

    public static String buildChannelUrl(String path) {
        return httpsChannelUrl + path;
    }

    public static String buildLogUrl(String path) {
        return httpsLogUrl + path;
    }

    public static String buildRtLogUrl(String path) {
        return httpsRtLogUrl + path;
    }

    public static String buildMonitorUrl(String path) {
        return httpsMonitorUrl + path;
    }

    public static String buildMonitorHttpUrl(String path) {
        return httpMonitorUrl + path;
    }

    /**
     * Locales listed in ASIAN_LOCALES get one suffix, and every other locale gets the other.
     */
    public static String getDomainSuffix(Locale locale) {
        if (isChinaLocale(locale)) {
            return ".isnssdk.com";
        }
        return ".sgsnssdk.com";
    }

    private static boolean isChinaLocale(Locale locale) {
        // The key is lowercased with the English locale, so the match does not depend on the
        // device's own case rules.
        return ASIAN_LOCALES.contains(LocaleUtils.localeToKey(locale).toLowerCase(Locale.ENGLISH));
    }

    private static boolean isPrimaryRegion() {
        return false;
    }
}

package com.alvabex.feature.fantasy.config;

import android.net.Uri;

/**
 * Addresses of the game's web pages: share pages, static pages and the agreement. Their host is
 * the setting {@link FantasyConfig#webHost}, so it can point at this machine.
 */
public class UrlConfig {

    /**
     * Parses the webHost setting on every call, so a changed host applies to the next address.
     * Each call gets its own builder, so appending to one never changes another.
     */
    private static Uri.Builder base() {
        return Uri.parse(FantasyConfig.getInstance().webHost.get()).buildUpon();
    }

    /** Share landing pages; each call gives a fresh builder. */
    public static Uri.Builder shareBaseBuilder() {
        return base().appendPath("share");
    }

    /** Static pictures and pages; each call gives a fresh builder. */
    public static Uri.Builder staticBaseBuilder() {
        return base().appendPath("static");
    }

    /** Address of one static picture, by its file name. */
    public static String getResourceUrl(String name) {
        return staticBaseBuilder().appendPath(name).toString();
    }

    public static String getAgreementUrl() {
        return base().appendPath("agreement").toString();
    }

    public static Uri getPrivacyUrl() {
        return base().appendPath("privacy").build();
    }

    public static Uri getTermsUrl() {
        return base().appendPath("terms").build();
    }

    public static Uri getRulesUrl() {
        return base().appendPath("rules").build();
    }

    /** How to play. */
    public static Uri playIntroduceUrl() {
        return base().appendPath("help").appendPath("play").build();
    }

    /** Questions and answers about the game. */
    public static Uri questionUrl() {
        return base().appendPath("help").appendPath("faq").build();
    }

    public static Uri legalNoticeUrl() {
        return base().appendPath("help").appendPath("legal").build();
    }

    /** The law the game runs under. */
    public static Uri appLawUrl() {
        return base().appendPath("help").appendPath("law").build();
    }

    /** The game's HTTP API: path under the host's "api" folder. */
    public static String apiUrl(String path) {
        // appendEncodedPath keeps the slashes in path as separators: "v1/rank" gives
        // ".../api/v1/rank". appendPath would encode them into one segment.
        return base().appendPath("api").appendEncodedPath(path).toString();
    }
}

package com.ss.android.config;

/**
 * The build's feature switches, read by the feed cells, the detail pages and the me tab. This
 * build is the plain news-and-video flavour: the list shows titles, play icons, authors and view
 * counts; the download flavour's save-to-phone features are off.
 */
public class AppConfig {
    /** The download flavour: favourites become downloads. */
    public static final boolean isDownloadVersion = false;
    /**
     * These are compile-time constants, so code behind a false flag is compiled out; changing one
     * needs a rebuild.
     */
    public static final boolean videoDownloadEnabled = false;
    public static final boolean showDownloadButton = false;
    public static final boolean useDownloadedLabel = false;
    public static final boolean hideSaveIconOnPlay = false;

    public static final boolean showPlayIcon = true;
    public static final boolean showCenterPlayIcon = true;
    public static final boolean showVideoTitle = true;
    public static final boolean showViewCount = true;
    public static final boolean showAuthor = true;
    public static final boolean hidePauseCover = false;

    /** The venus cell styles of the feed. */
    public static final boolean venusEnabled = true;
    public static final boolean enableNewStyle = false;
    /** The detail page's toolbar style (0: the default one). */
    public static final int videoToolbarType = 0;
}

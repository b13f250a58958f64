/*
 * Static helpers for the ad code: thread checks that only report in test mode, dp-to-pixel and
 * layout sizing, and launching other activities for store pages, plain URIs and ad click links.
 * openLink is the entry point for clicks. It sends http and https links to openBrowsableLink,
 * which skips every app that answers a bare http: view query (the list from
 * getBrowserPackageNames) and starts the first handler left. Anything else goes to openIntentUri,
 * which parses it as an intent URI. Each launcher adds FLAG_ACTIVITY_NEW_TASK when the context is
 * not an Activity.
 */
package com.ss.android.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.crashlytics.android.Crashlytics;
import com.ss.android.ad.util.AdThread;

import java.util.ArrayList;
import java.util.List;

public class AdUtils
{
    private static final String TAG = "e";

    /**
     * Checks only in test mode. Off the ad looper it logs a new Exception so the caller's stack
     * trace is recorded, and it never throws.
     */
    public static void assertAdThread()
    {
        if (!AdSettings.isTestMode())
        {
            return;
        }
        else
        {
            if (!isInAdThread())
            {
                Logger.log("ad", "not in ad looper thread", new Exception());
            }
        }
    }

    public static boolean isInAdThread()
    {
        return Looper.myLooper() == AdThread.getLooper();
    }

    /**
     * Same test-mode-only pattern as assertAdThread, but compares against the main looper.
     */
    public static  void assertMainThread()
    {
        if (!AdSettings.isTestMode())
        {
            return;
        }
        else
        {
            if (Looper.myLooper() != Looper.getMainLooper())
            {
                Logger.log("ad", "not in main thread", new Exception());
            }
        }
    }

    public static float dipToPx(Context context, float dip)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 so that a caller truncating to int gets the nearest value: 10 dip at density
        // 2.75 gives 27.5 + 0.5 = 28.0, which casts to 28.
        return dip * density + 0.5F;
    }

    /**
     * Passing Integer.MIN_VALUE for width or height leaves that side unchanged. Nothing happens
     * when the view has no layout params yet, and no requestLayout is issued here.
     */
    public static void setLayoutSize(View view, int width, int height)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params == null)
        {
            return;
        }

        if (width != Integer.MIN_VALUE)
        {
            params.width = width;
        }

        if (height != Integer.MIN_VALUE)
        {
            params.height = height;
        }
    }

    public static void openAppMarket(Context context, String packageName)
    {
        // A null or empty package name falls back to this app's own package.
        if (StringUtils.isEmpty(packageName))
        {
            packageName = context.getPackageName();
        }

        boolean openSuc = false;
        // Begin with a market: uri, then fallback to an https: URL instead if that's
        // not possible.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));

        // Prefer the Google Play store app if it's present.
        PackageManager pm = context.getPackageManager();
        // Only a resolver from com.android.vending is used. Its launch intent is retargeted to the
        // exact activity that matched the market: query and given the details URI. If
        // getLaunchIntentForPackage returns null, openSuc stays false.
        for (ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo.packageName.equals("com.android.vending")) {
                intent = pm.getLaunchIntentForPackage("com.android.vending");
                if (intent != null) {
                    openSuc = true;
                    intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    intent.setData(Uri.parse("market://details?id=" + packageName));

                    if (!(context instanceof Activity))
                    {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    }

                    context.startActivity(intent);

                    break;
                }
            }
        }

        // Reached when no such resolver exists or it had no launch intent. This startActivity is
        // outside any try, so an ActivityNotFoundException reaches the caller.
        if (!openSuc)
        {
            // No Google Play Store app installed, open the https: URL in a browser instead.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

            if (!(context instanceof Activity))
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    public static boolean openUri(Context context, String uri)
    {
        if (TextUtils.isEmpty(uri))
        {
            return false;
        }

        // Any Throwable from parsing or starting, such as no matching activity, is logged and
        // turned into false.
        try
        {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_VIEW);
            it.setData(Uri.parse(uri));
            context.startActivity(it);
            return true;
        }
        catch (Throwable t)
        {
            Logger.log(TAG, "start activity failed");
            return false;
        }
    }

    public static void reportException(Throwable t)
    {
        // In test mode the throwable is rethrown inside a RuntimeException so it shows as a crash.
        // Otherwise it goes to Crashlytics, and any error from that reporting call is swallowed.
        if (AdSettings.isTestMode())
        {
            throw new RuntimeException(t);
        }
        else
        {
            try
            {
                Crashlytics.logException(t);
            }
            catch (Throwable ignored) {

            }
        }
    }

    public static boolean openLink(Context context, String openUrl)
    {
        if (openUrl == null || openUrl.isEmpty() || context == null)
            return false;
        if (!(openUrl.toLowerCase().startsWith("http://") || openUrl.toLowerCase().startsWith("https://"))) {
            // if click url is not an Http link, resolve it as an intent
            return openIntentUri(context, openUrl);
        }
        // Http links open in a non-browser app that can handle them
        return openBrowsableLink(context, openUrl);
    }

    private static boolean openIntentUri(Context context, String intentUri) {
        if (context == null)
            return false;
        try {
            // URI_INTENT_SCHEME parses intent: URIs with their extras. A parse failure lands in
            // the catch and returns false.
            Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            // With BROWSABLE added and component and selector cleared, the URI cannot name a
            // specific activity. Android resolves it only through intent filters that accept the
            // BROWSABLE category.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.log("link_debug", e.toString());
        }
        return false;
    }

    private static boolean openBrowsableLink(Context context, String uri) {
        if (context == null)
            return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (isPlayStoreUrl(uri)) {
                intent.setPackage("com.android.vending");
            }
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Every package that answers a bare http: view is skipped. With resolvers [browser,
            // newsApp], newsApp is started. With only browsers the loop starts nothing and the
            // method returns false.
            List<String> blacklistedPackages = getBrowserPackageNames(context);
            for (ResolveInfo info : resolveInfos) {
                if (!blacklistedPackages.contains(info.activityInfo.packageName)) {
                    // The package is pinned only when several activities matched; a single match
                    // is left to normal resolution.
                    if (resolveInfos.size() > 1)
                        intent.setPackage(info.activityInfo.packageName);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.log("link_debug", e.toString());
        }
        return false;
    }

    public static boolean isPlayStoreUrl(String url) {
        return url != null
                && (url.toLowerCase().startsWith("https://play.google.com")
                || url.toLowerCase().startsWith("http://play.google.com")
                || url.toLowerCase().startsWith("market://"));
    }

    private static List<String> getBrowserPackageNames(Context context) {
        List<String> packageNames = new ArrayList<>();
        if (context == null)
            return packageNames;
        final Intent browserIntent = new Intent();
        // A scheme-only http: URI stands for any web page, so the apps that handle it are taken as
        // the installed browsers.
        browserIntent.setData(Uri.parse("http://"));
        browserIntent.setAction(Intent.ACTION_VIEW);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(browserIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
            packageNames.add(resolveInfo.activityInfo.packageName);
        }
        return packageNames;
    }
}

/*
 * Fetches a deferred Facebook app link once per pending flag and opens it as a campaign page.
 * checkFacebookDeepLink clears the pending flag before fetching. The fetch callback logs an empty
 * result, resolves a target URL from the link or from its argument bundle, and opens it through
 * AdsAppActivity unless a campaign was already opened. It then logs a failure when the result is
 * not a campaign URL.
 */
package com.ss.android.application.app.core.init;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;
import com.ss.android.application.BVApplication;
import com.ss.android.framework.sharedpref.LiteMigrateModel;
import com.ss.android.application.app.schema.AdsAppActivity;
import com.ss.android.application.app.schema.CampaignSchemaHelper;

public class DeepLinkInitializer {
    public static void checkFacebookDeepLink() {
        if (LiteMigrateModel.getInstance().isDeepLinkPending()) {
            // Cleared before the fetch starts, so a fetch that fails or never calls back is not
            // retried on the next check.
            LiteMigrateModel.getInstance().setDeepLinkPending(false);
            fetchFacebookDeepLink(BVApplication.getInstance());
        }
    }

    public static void fetchFacebookDeepLink(final Context context) {
        CampaignSchemaHelper.logFetchStart(context, "source_facebook");
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData == null) {
                    CampaignSchemaHelper.logFetchEmpty(context, "source_facebook");
                } else {
                    Uri targetUri = appLinkData.getTargetUri();
                    String targetUrl = targetUri == null ? null : targetUri.toString();
                    Bundle extra = appLinkData.getArgumentBundle();
                    // Fallback: with no target URI, the native URL from the argument bundle is
                    // used if one is present.
                    if (targetUrl == null && extra != null && extra.getString("com.facebook.platform.APPLINK_NATIVE_URL") != null) {
                        targetUrl = extra.getString("com.facebook.platform.APPLINK_NATIVE_URL");
                    }
                    if (targetUrl != null) {
                        targetUrl = CampaignSchemaHelper.buildDetailUrl(context, targetUrl, "source_facebook");
                        // sEnabled belongs to CampaignSchemaHelper and is shared. Once an openUrl
                        // call returns true, later links are still built and checked, but they are
                        // not opened.
                        if (!CampaignSchemaHelper.sEnabled) {
                            CampaignSchemaHelper.sEnabled = AdsAppActivity.openUrl(context, targetUrl);
                        }
                    }
                    // This checks the built detail URL, or null when no URL was found. The failure
                    // log shows the raw bundle whenever the link had no target URI, so a link that
                    // carries only the bundle's native URL logs the bundle text.
                    if (!CampaignSchemaHelper.isCampaignUrl(targetUrl)) {
                        String log = targetUri == null ? CampaignSchemaHelper.bundleToString(extra) : targetUrl;
                        CampaignSchemaHelper.logFetchFailure(context, "source_facebook", log);
                    }
                }
            }
        });
    }
}

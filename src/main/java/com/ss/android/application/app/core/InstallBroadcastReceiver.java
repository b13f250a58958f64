/*
 * Handles the install-referrer broadcast once per process and then passes every received intent on
 * to receivers listed in this receiver's manifest meta-data. The referrer is parsed as a URI, and
 * its "af_dp" parameter is extended with campaign parameters, decoded, turned into a detail URL
 * and opened through UrlRouter. Each stage reports start, empty or failure through
 * CampaignSchemaHelper under "source_deeplink". Forwarding runs after referrer handling for every
 * action, including ones this class ignores.
 */
package com.ss.android.application.app.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.schema.CampaignSchemaHelper;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.utils.app.UrlUtils;
import com.ss.android.framework.statistic.context.EventParams;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallBroadcastReceiver";

    // the referrer is handled only once per process
    private static boolean deepLinkPending = true;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        handleDeepLink(context, intent);

        forwardToReceivers(context, intent);
    }

    private void handleDeepLink(final Context context, final Intent intent) {
        Logger.debug("bbc", intent.getAction());
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {

            Logger.debug(TAG, "handleDeepLink called");

            // The flag is cleared before the referrer is read, so an empty or unparseable referrer
            // still uses up the single attempt for this process.
            if (deepLinkPending) {
                CampaignSchemaHelper.logFetchStart(context, "source_deeplink");
                deepLinkPending = false;
                String referrer = intent.getStringExtra("referrer");
                Logger.debug(TAG, "referrer-->" + referrer);
                if (TextUtils.isEmpty(referrer)) {
                    CampaignSchemaHelper.logFetchEmpty(context, "source_deeplink");
                    return;
                }

                Uri uri = CampaignSchemaHelper.parseFakeUri(referrer);
                if (uri == null) {
                    CampaignSchemaHelper.logFetchFailure(context, "source_deeplink", referrer);
                    return;
                }

                String schema = UrlUtils.getParameter(uri, "af_dp");
                UrlUtils.getParameter(uri, "amp_extra");
                schema = CampaignSchemaHelper.appendCampaignParams(schema, uri);

                if (!StringUtils.isEmpty(schema)) {
                    Logger.debug(TAG, "scheme-->" + schema);
                    schema = CampaignSchemaHelper.buildDetailUrl(context, URLDecoder.decode(schema), "source_deeplink");
                    UrlRouter.getInstance().openUrl(context, schema, (EventParams) null);
                }

                // Also runs when schema came back empty and nothing was opened, so that case is
                // reported as a failure too.
                if (!CampaignSchemaHelper.isCampaignUrl(schema)) {
                    CampaignSchemaHelper.logFetchFailure(context, "source_deeplink", referrer);
                }
            }
        }
    }

    private void forwardToReceivers(final Context context, final Intent intent) {
        PackageManager pm = context.getPackageManager();
        ActivityInfo ai;
        try {
            ai = pm.getReceiverInfo(new ComponentName(context, InstallBroadcastReceiver.class.getName()), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (ai == null || ai.metaData == null) {
            return;
        }

        // Reads keys INSTALL_ACTION_FORWARD_0, _1, and so on, and stops at the first missing or
        // empty value. With _0 and _2 set but not _1, only _0 is forwarded.
        for (int i = 0; ; i++) {
            String action = ai.metaData.getString("INSTALL_ACTION_FORWARD_" + i);
            // A value containing "|" goes through ComponentName.unflattenFromString, and only its
            // class name is kept.
            if (action != null && action.contains("|")) {
                action = ComponentName.unflattenFromString(action).getClassName();
            }
            if (TextUtils.isEmpty(action)) {
                break;
            }
            try {
                Class<?> cls = Class.forName(action);
                // Each receiver is built through its no-argument constructor and gets its own copy
                // of the intent. A class that cannot be loaded or built is printed and skipped,
                // and the loop moves on to the next index.
                BroadcastReceiver receiver = (BroadcastReceiver) cls.newInstance();
                receiver.onReceive(context, new Intent(intent));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}

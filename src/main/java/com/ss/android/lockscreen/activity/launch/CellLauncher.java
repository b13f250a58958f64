/*
 * Opens a lock screen cell. It first tries each of the cell's schema URLs as an activity intent.
 * If none of them can be handled, it hands the cell's article URL to the host delegate. Each
 * intent's action comes from the URL's scheme, and its flags depend on whether the lock screen is
 * enabled.
 */
package com.ss.android.lockscreen.activity.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.lockscreen.LockScreenHost;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.IntentUtils;

import java.util.List;

public class CellLauncher {

    /**
     * URLs are tried in the order returned, and the first one that starts an activity ends the
     * loop.
     */
    public static void openCell(Context context, ScreenCell cell) {

        List<String> urls = IntentUtils.getSchemaUrls(cell.schemaUrl);
        boolean launched = false;
        for (String url : urls) {
            if (tryStartActivity(context, url)) {
                launched = true;
                break;
            }
        }

        // The fallback runs only when no schema URL worked and an article URL exists. It is
        // skipped quietly if no host delegate is set.
        if (!launched && !TextUtils.isEmpty(cell.articleUrl)) {
            LockScreenHost.HostDelegate delegate = LockScreenManager.getInstance().getHostDelegate();
            if (delegate != null) {
                delegate.launchApp(context, cell.articleUrl);
            }
        }
    }

    public static boolean tryStartActivity(Context context, String url) {
        Intent intent;
        if (TextUtils.isEmpty(url) || context == null) {
            return false;
        }
        try {
            intent = buildIntent(Uri.parse(url).getScheme());
            if (com.ss.android.framework.permission.IntentUtils.isIntentResolvable(context, intent)) {
                intent.putExtra("open_url", url);
                context.startActivity(intent);
                return true;
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    public static Intent buildIntent(String scheme) {
        String action = "com.ss.android.sdk." + scheme;
        Intent intent = new Intent(action);
        intent.addFlags(268435456);

        // The extra flag is added only while the lock screen is enabled.
        if (LockScreenManager.getInstance().isLockEnabled()) {
            intent.addFlags(32768);
        }
        return intent;
    }
}

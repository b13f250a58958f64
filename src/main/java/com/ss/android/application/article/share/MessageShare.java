/*
 * Shares text by SMS through whichever app handles the smsto: scheme. Static helpers resolve that
 * app's package, cache it in cachedPackageName and read its icon; isAvailable requires both a
 * package and a non-zero icon. packSummary and onGetShortUrlSuccess build the body from the
 * "system" template, shareInternal starts the SMS app under request code 666, and onActivityResult
 * maps the result code to listener callbacks before finishing the activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageShare extends ShareHandler {

    private static String SMS_URI = "content://sms";
    /**
     * Static, so once found the package is kept for the whole process; a null result is not cached
     * and is resolved again on the next getAppIcon call.
     */
    public static String cachedPackageName;

    public static boolean isAvailable() {
        String packageName = resolveSmsPackage();
        return packageName != null && getAppIcon() != 0;
    }

    /**
     * Returns the package of the activity resolveActivity picks for smsto:, or null when nothing
     * resolves, activityInfo is missing, or the lookup throws.
     */
    private static String resolveSmsPackage() {
        try {
            Intent tempIntent = createSmsIntent();
            ResolveInfo resolveInfo = ShareManager.application.getPackageManager().resolveActivity(tempIntent, 0);
            if (resolveInfo != null) {
                return resolveInfo.activityInfo != null ? resolveInfo.activityInfo.packageName : null;
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static Intent createSmsIntent() {
        Uri smsToUri = Uri.parse("smsto:");
        return new Intent(Intent.ACTION_SENDTO, smsToUri);
    }

    /*
     * 获取短信应用的图标
     */
    public static int getAppIcon() {
        // Resolves only while nothing is cached; the cached name is kept even if a later lookup
        // below fails.
        if (cachedPackageName == null) {
            cachedPackageName = resolveSmsPackage();
        }
        if (cachedPackageName != null) {
            PackageManager pm = ShareManager.application.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                // A package that cannot be found yields 0, the same value as having no SMS app at
                // all.
                applicationInfo = pm.getApplicationInfo(cachedPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return 0;
            }
            if (applicationInfo != null) {
                return applicationInfo.icon;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void packSummary(Context context, ShareParams shareParams, IShareSummary shareSummary) {
        shareSummary.setShareContent(buildContent(context, shareSummary));
    }

    private String buildContent(Context context, IShareSummary shareSummary) {
        Map<String, String> map = new HashMap<>();
        // A null or empty title is replaced by "" on the summary itself, so the template receives
        // an empty string rather than null and later readers of the summary see "".
        if (TextUtils.isEmpty(shareSummary.getArticleTitle())) {
            shareSummary.setArticleTitle("");
        }
        map.put("title", shareSummary.getArticleTitle());
        map.put("share_url", shareSummary.getShareUrl());
        return ShareManager.getInstance().buildUrl("system", map);
    }

    @Override
    protected void onGetShortUrlSuccess(Activity context, IShareSummary shareSummary, String shortUrl) {
        super.onGetShortUrlSuccess(context, shareSummary, shortUrl);
        shareSummary.setShareContent(buildContent(context, shareSummary));
    }

    @Override
    boolean shareInternal(Activity activity, IShareSummary shareSummary, ShareListener listener) {
        Logger.debug("MessageShareHelper", "text-->" + shareSummary.getShareContent());
        Logger.debug("MessageShareHelper", "subject-->" + shareSummary.getArticleTitle());

        // The body is the manager's share title, a space, then the content: title T and content U
        // give "T U". The article title is only logged.
        String title = ShareManager.getInstance().getShareTitle();
        Intent sendIntent = createSmsIntent();
        sendIntent.putExtra("sms_body", title + " " + shareSummary.getShareContent());    //在内容之前追加title
        PackageManager pm = activity.getPackageManager();
        // Starts the intent for a result only if some activity handles it; 666 is the request code
        // onActivityResult matches.
        List<ResolveInfo> resolved = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved != null && resolved.size() != 0) {
            activity.startActivityForResult(sendIntent, 666);
            if (listener != null) {
                listener.onShareStart(shareSummary);
            }
            return true;
        } else {
            if (listener != null) {
                listener.onShareError(shareSummary, new ShareException(5,
                        ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
            return false;
        }
    }

    @Override
    public void onActivityResult(Activity context, IShareSummary shareSummary, ShareListener listener, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored; RESULT_OK maps to success, RESULT_CANCELED
        // to cancel, anything else to an error carrying the code, and the activity is finished
        // whenever the code matched.
        if (requestCode != 666) {
            return;
        }
        Log.d("MessageShareHelper", "resultCode = " + resultCode + "   data = " + data);
        if (listener != null) {
            if (Activity.RESULT_OK == resultCode) {
                listener.onShareSuccess(shareSummary);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onShareCancel(shareSummary);
            } else {
                listener.onShareError(shareSummary, new ShareException(5,
                        ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
            }
        }
        context.finish();
    }

    @Override
    protected String getPlatform() {
        return "message";
    }
}

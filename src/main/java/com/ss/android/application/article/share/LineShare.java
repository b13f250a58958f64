package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineShare extends ShareHandler {

    public static boolean openLine(Context context, String shareContent, int sharePlatform, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        shareContent = shareContent.replaceAll("\n", "%0D%0A");
        intent.setData(Uri.parse("line://msg/text/<CONTENT_KEY>".replace("<CONTENT_KEY>", shareContent)));
        // A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, and only an Activity is
        // started for a result so that a result can come back.
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PackageManager pm = context.getPackageManager();
        // Querying first means startActivity is only called when some activity matches, avoiding
        // ActivityNotFoundException.
        List<ResolveInfo> resolved = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved != null && resolved.size() > 0) {
            if (isActivity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
            return true;
        } else {
            // 2: open the store listing of LINE
            if (sharePlatform == 2 && openStoreListing(context, "jp.naver.line.android")) {
                return true;
            }

            // 1: fall back to the LINE web link
            if (sharePlatform == 1) {
                intent.setData(Uri.parse("http://line.me/R/msg/text/?<CONTENT_KEY>".replace("<CONTENT_KEY>", shareContent)));
                resolved = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolved != null && resolved.size() > 0) {
                    // Restricts the web-link intent to the first package that resolved it.
                    intent.setPackage(resolved.get(0).resolvePackageName);
                    context.startActivity(intent);
                    return true;
                }
            }
            return false;
        }
    }

    private static boolean openStoreListing(Context context, String packageName) {
        boolean isActivity = context instanceof Activity;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.android.vending");
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setData(Uri.parse("market://details?id=" + packageName));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved != null && resolved.size() > 0) {
            context.startActivity(intent);
            return true;
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!isActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            resolved = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved != null && resolved.size() != 0) {//无市场、给个总能打开商店网页的路由。
                intent.setPackage(resolved.get(0).resolvePackageName);
                context.startActivity(intent);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void packSummary(Context context, ShareParams shareParams, IShareSummary shareSummary) {
        shareSummary.setShareContent(buildContent(context, shareSummary));
    }

    /**
     * Uses the article title, or the manager's share title when that is null or empty, and has the
     * manager fill the "line" template with title and share_url; the summary's title is left
     * unchanged.
     */
    private String buildContent(Context context, IShareSummary shareSummary) {
        Map<String, String> map = new HashMap<>();
        map.put("title", TextUtils.isEmpty(shareSummary.getArticleTitle()) ?
            ShareManager.getInstance().getShareTitle() : shareSummary.getArticleTitle());
        map.put("share_url", shareSummary.getShareUrl());
        return ShareManager.getInstance().buildUrl("line", map);
    }

    @Override
    protected void onGetShortUrlSuccess(Activity context, IShareSummary shareSummary, String shortUrl) {
        super.onGetShortUrlSuccess(context, shareSummary, shortUrl);
        // Rebuilds the text after the base handling, so the content reflects the summary's share
        // URL at that point.
        shareSummary.setShareContent(buildContent(context, shareSummary));
    }

    @Override
    public boolean shareInternal(Activity context, IShareSummary shareSummary, ShareListener listener) {
        // Passes 0 as sharePlatform, so neither the store nor the web fallback runs and a missing
        // app makes openLine return false; 444 is the request code onActivityResult checks for.
        boolean success = openLine(context, shareSummary.getShareContent(), 0, 444);
        if (!success) {
            if (listener != null) {
                listener.onShareError(shareSummary, new ShareException(shareSummary.getShareType(),
                        ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
            }
        }
        if (listener != null) {
            listener.onShareStart(shareSummary);
        }
        return success;
    }

    @Override
    public void onActivityResult(Activity context, IShareSummary shareSummary, ShareListener listener, int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. RESULT_OK maps to success, RESULT_CANCELED
        // to cancel, any other code to an error carrying it, and the activity is finished whenever
        // the request code matched.
        if (requestCode != 444) {
            return;
        }
        if (listener != null) {
            if (Activity.RESULT_OK == resultCode) {
                listener.onShareSuccess(shareSummary);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onShareCancel(shareSummary);
            } else {
                listener.onShareError(shareSummary, new ShareException(shareSummary.getShareType(),
                        ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
            }
        }
        context.finish();
    }

    @Override
    protected String getPlatform() {
        return "line";
    }
}

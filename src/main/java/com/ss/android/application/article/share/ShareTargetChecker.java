/*
 * Shares an article by email through an ACTION_SENDTO intent with a mailto: URI. packSummary and
 * onGetShortUrlSuccess build the body from the optional article content followed by a link from
 * ShareManager's "email" template. packSummary also sets the subject to ShareManager's default
 * text. shareInternal picks a subject, attaches the body as both plain and HTML text, then either
 * reports an error when no app matches or launches with request code 888. onActivityResult maps
 * that code's result onto the listener and finishes the activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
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

public class ShareTargetChecker extends com.ss.android.application.article.share.ShareHandler {
  private static String emailUri = "content://email";

  private static Intent createEmailIntent() {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    // A bare mailto: URI limits matching to apps that handle mail links, and no recipient is
    // filled in.
    intent.setData(Uri.parse("mailto:"));
    return intent;
  }

  @Override
  public void packSummary(Context context, ShareParams params, IShareSummary summary) {
    summary.setShareContent(buildShareText(context, summary));
    summary.setShareSubject(ShareManager.getInstance().getDefaultText());
  }

  private String buildShareText(Context context, IShareSummary summary) {
    Map<String, String> params = new HashMap<String, String>();
    // A null or empty title is set to "" on the summary and left out of the params, so the
    // template gets no "title" key.
    if (TextUtils.isEmpty(summary.getArticleTitle())) {
      summary.setArticleTitle("");
    } else {
      params.put("title", summary.getArticleTitle());
    }
    params.put("share_url", summary.getShareUrl());
    String shareUrl = ShareManager.getInstance().buildUrl("email", params);
    // For example, content "Hi" and link L give "Hi\nL", while empty content gives just L.
    return !TextUtils.isEmpty(summary.getArticleContent()) ? summary.getArticleContent() + "\n"
        + shareUrl : shareUrl;
  }

  @Override
  protected void onGetShortUrlSuccess(Activity activity, IShareSummary summary, String shortUrl) {
    super.onGetShortUrlSuccess(activity, summary, shortUrl);
    summary.setShareContent(buildShareText(activity, summary));
  }

  @Override
  public boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {

    Logger.debug("SystemShare", "content-->" + summary.getShareContent());
    Logger.debug("SystemShare", "title-->" + summary.getArticleTitle());
    Intent intent = createEmailIntent();
    String title;
    // The subject is the summary's subject, else the default text, else the article title, which
    // buildShareText may have set to "".
    if (TextUtils.isEmpty(summary.getShareSubject())) {
      title = ShareManager.getInstance().getDefaultText();
    } else {
      title = summary.getShareSubject();
    }
    if (TextUtils.isEmpty(title)) {
      title = summary.getArticleTitle();
    }
    intent.putExtra(Intent.EXTRA_EMAIL, "");
    intent.putExtra(Intent.EXTRA_SUBJECT, title);
    // EXTRA_HTML_TEXT exists only from API 16, so older devices receive the plain text alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      intent.putExtra(Intent.EXTRA_HTML_TEXT, summary.getShareContent());
    }
    intent.putExtra(Intent.EXTRA_TEXT, summary.getShareContent());

    // MATCH_DEFAULT_ONLY counts only activities in the default category, which are the ones
    // startActivityForResult can reach with this implicit intent.
    List<ResolveInfo> infos =
        activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (infos == null || infos.size() == 0) {
      if (listener != null) {
        listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
      }
      return false;
    }
    if (listener != null) {
      listener.onShareStart(summary);
    }
    activity.startActivityForResult(intent, 888);
    return true;
  }

  @Override
  public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener, int requestCode,
                               int resultCode, Intent data) {
    if (requestCode == 888) {
      Log.d("EmailShareHelper", "resultCode = " + resultCode + "   data = " + data);
      if (null != listener) {
        if (Activity.RESULT_OK == resultCode) {
          listener.onShareSuccess(summary);
        } else if (resultCode == Activity.RESULT_CANCELED) {
          listener.onShareCancel(summary);
        } else {
          listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
        }
      }
      // The activity is finished for code 888 even when the listener is null.
      activity.finish();
    }
  }


  public static boolean isAvailable() {
    boolean isApp = findEmailApp() != null;
    return isApp;
  }

  private static String findEmailApp() {
    Intent intent = createEmailIntent();
    // Reads ShareManager.application, so that static field must be set before the first call.
    PackageManager pm = ShareManager.application.getPackageManager();
    ResolveInfo ri = null;
    try {
      // Any throwable from the package manager is treated as no email app.
      ri = pm.resolveActivity(intent, 0);
    } catch (Throwable ignored) {
    }

    // Returns the matched activity's package, or null when there is no match or no activityInfo.
    // When several apps match, resolveActivity may return the system chooser, which still counts
    // as available.
    return ri != null ? (ri.activityInfo != null ? ri.activityInfo.packageName : null) : null;
  }


  @Override
  protected String getPlatform() {
    return "email";
  }
}

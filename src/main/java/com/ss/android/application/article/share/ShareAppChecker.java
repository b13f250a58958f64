/*
 * Shares the summary's URL as plain text to the com.facebook.orca package through an ACTION_SEND
 * intent. isAvailable checks up front whether that package can take the intent. shareInternal
 * checks again with queryIntentActivities: with no match it reports an error and returns false,
 * otherwise it reports start and launches with request code 555. onActivityResult turns that
 * code's result into success, cancel or error on the listener and finishes the activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.util.List;

public class ShareAppChecker extends com.ss.android.application.article.share.ShareHandler {
  public static final String TAG = "m";

  public static boolean isAvailable(Context context) {
    PackageManager packageManager = context.getPackageManager();

    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.setPackage("com.facebook.orca");

    // With flags 0, resolveActivity returns null when no activity in that package accepts a
    // text/plain send.
    return packageManager.resolveActivity(sendIntent, 0) != null;
  }

  /**
   * Nothing is prepared here, because only the share URL is sent and it is read at share time.
   */
  @Override
  public void packSummary(Context context, ShareParams params, IShareSummary summary) {

  }

  @Override
  public boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.setPackage("com.facebook.orca");
    // Only the URL is sent; the summary's share content is not used.
    shareIntent.putExtra(Intent.EXTRA_TEXT, summary.getShareUrl());

    List<ResolveInfo> resolveInfoList =
        activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfoList == null || resolveInfoList.isEmpty()) {
      if (listener != null) {
        listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
      }
      return false;
    }
    if (listener != null) {
      listener.onShareStart(summary);
    }
    // onActivityResult acts only on this code, 555, and ignores results for any other code.
    activity.startActivityForResult(shareIntent, 555);
    return true;
  }

  @Override
  public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener, int requestCode,
                               int resultCode, Intent data) {
    if (requestCode == 555) {
      if (null != listener) {
        if (Activity.RESULT_OK == resultCode) {
          listener.onShareSuccess(summary);
        } else if (resultCode == Activity.RESULT_CANCELED) {
          listener.onShareCancel(summary);
        } else {
          listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
        }
      }
      // The activity is finished even when the listener is null, but only for request code 555.
      activity.finish();
    }
  }

  @Override
  protected String getPlatform() {
    return "fbmessenger";
  }
}

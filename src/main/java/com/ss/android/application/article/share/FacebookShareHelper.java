/*
 * Shares an article through the Facebook SDK. packSummary and onGetShortUrlSuccess fill the
 * summary's share content with text that ShareManager builds from the title and share URL.
 * shareInternal passes that content, with the abstract, URL and share policy, to FacebookHelper.
 * onActivityResult forwards activity results to FacebookHelper. The callback reports success,
 * cancel or error to the listener, then finishes the activity if it is still reachable.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.application.social.FacebookHelper;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class FacebookShareHelper extends com.ss.android.application.article.share.ShareHandler {


  @Override
  public void packSummary(Context context, ShareParams params, IShareSummary summary) {
    // The content is computed here from the summary's current URL, and onGetShortUrlSuccess
    // rebuilds it later.
    summary.setShareContent(buildShareText(context, summary));
  }


  private String buildShareText(Context context, IShareSummary summary) {
    Map<String, String> params = new HashMap<String, String>();
    // Both keys are always put, so a null title or URL goes into the map as null rather than being
    // left out.
    params.put("title", summary.getArticleTitle());
    params.put("share_url", summary.getShareUrl());
    return ShareManager.getInstance().buildUrl("facebook", params);
  }


  @Override
  protected void onGetShortUrlSuccess(Activity activity, IShareSummary summary, String shortUrl) {
    super.onGetShortUrlSuccess(activity, summary, shortUrl);
    // Runs after the superclass step, so the text is rebuilt from the summary as that step left
    // it.
    summary.setShareContent(buildShareText(activity, summary));
  }

  @Override
  public boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {
    // A soft reference, so the pending SDK callback does not by itself keep the activity
    // reachable; each branch below finishes it only if it is still there.
    final SoftReference<Activity> activityRef = new SoftReference<>(activity);
    FacebookHelper.getInstance().shareWithMode(activity, summary.getShareContent(), summary.getArticleAbstract(),
        summary.getShareUrl(), summary.getSharePolicy(),
        new FacebookCallback<Sharer.Result>() {
          @Override
          public void onSuccess(Sharer.Result response) {
            if (listener != null) {
              listener.onShareSuccess(summary);
            }
            if (activityRef.get() != null) {
              activityRef.get().finish();
            }
          }

          @Override
          public void onCancel() {
            if (listener != null) {
              listener.onShareCancel(summary);
            }
            if (activityRef.get() != null) {
              activityRef.get().finish();
            }
          }

          @Override
          public void onError(FacebookException error) {
            if (listener != null) {
              // A null error still produces a ShareException, with a null message.
              listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.UNEXPECTED_RESULT,
                  error == null ? null : error.getMessage()));
            }
            if (activityRef.get() != null) {
              activityRef.get().finish();
            }
          }
        });
    // onShareStart fires only after shareWithMode returns, so a callback that ran synchronously
    // inside it would reach the listener first.
    if (listener != null) {
      listener.onShareStart(summary);
    }
    // Always returns true; failures reach the listener only through onError.
    return true;
  }

  @Override
  public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener, int requestCode,
                               int resultCode, Intent data) {
    // Every request code is forwarded unfiltered, unlike the other handlers, which check for their
    // own code.
    FacebookHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected String getPlatform() {
    return "facebook";
  }
}

/*
 * Shares an image to the com.facebook.stories.ADD_TO_STORY action. shareInternal stores the
 * activity weakly, reports start and builds the intent. When some app resolves it, shareInternal
 * requests permission id 5 and, once granted, hands the intent, image URL, activity and summary to
 * ShareManager with this object as the callback. An intent coming back through sendMessage or
 * onIntentResult goes to a Handler that starts it for request code 232. onActivityResult maps that
 * code's result onto the listener and finishes the activity.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.article.share.action.ShareIntentCallback;
import com.ss.android.application.article.share.action.ShareManager;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareException;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareSystemChecker extends com.ss.android.application.article.share.ShareHandler
    implements ShareIntentCallback {
  public static final String TAG = "o";
  /**
   * Weak, so a queued message does not keep the activity alive; shareInternal replaces it on each
   * call.
   */
  private WeakReference<Activity> activityRef;
  protected Handler handler;
  private PermissionCallback permissionCallback;

  /**
   * Handler(Callback) binds to the looper of the constructing thread. Intents posted from any
   * thread are therefore started on that thread, and construction needs a thread with a looper.
   */
  public ShareSystemChecker() {

    // Starts the prepared story intent on the activity that began the share
    handler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        Activity activity = activityRef.get();
        if (activity != null) {
          activity.startActivityForResult((Intent) msg.obj, 232);
        }
        // Returning false lets Handler go on to its own handleMessage, which does nothing by
        // default.
        return false;
      }
    });
  }

  /**
   * Uses the same action and type as shareInternal, so it predicts whether shareInternal will pass
   * its resolve check; flags and extras do not affect resolution.
   */
  public static boolean isAvailable(Context context) {
    PackageManager packageManager = context.getPackageManager();

    Intent intent = new Intent("com.facebook.stories.ADD_TO_STORY");
    intent.setType("image/*");
    return packageManager.resolveActivity(intent, 0) != null;
  }

  @Override
  public void packSummary(Context context, ShareParams params, IShareSummary summary) {

  }

  @Override
  boolean shareInternal(final Activity activity, final IShareSummary summary, ShareListener listener) {
    activityRef = new WeakReference<>(activity);
    if (listener != null) {
      // Start is reported before the resolve check, so a missing app produces onShareStart
      // followed by onShareError.
      listener.onShareStart(summary);
    }

    final Intent intent = new Intent("com.facebook.stories.ADD_TO_STORY");
    intent.setType("image/*");
    // setFlags replaces all flags with read permission only, letting the receiver read content
    // URIs that are attached to the intent later.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putExtra("top_background_color", "#000000");
    intent.putExtra("bottom_background_color", "#ffffff");
    intent.putExtra("com.facebook.platform.extra.APPLICATION_ID", ShareManager.getInstance().getWebUrl());

    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
      permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
          String imgUrl = summary.getImgUrl();
          startShare(intent, imgUrl, activity, summary);
        }

        // On denial nothing reaches the listener, neither error nor cancel, although start was
        // already reported.
        @Override
        public void onDenied(List<String> list) {
        }
      };
      PermissionHelper.requestPermissions(activity, permissionCallback, new int[]{5});
      // Returns true as soon as permission is requested; the outcome arrives later through the
      // callbacks and onActivityResult.
      return true;
    } else {
      if (listener != null) {
        listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.APP_NOT_INSTALL, "NO APP HANDLE SHARE INTENT"));
      }
      return false;
    }

  }

  protected void startShare(Intent shareIntent, String imgUrl, Activity activity, IShareSummary summary) {
    // Passes this object as the ShareIntentCallback, so the prepared intent can come back through
    // sendMessage or onIntentResult.
    ShareManager.getInstance().onShareWithCallback(ShareSystemChecker.this, shareIntent, imgUrl, activity, summary);
  }


  @Override
  public void sendMessage(Intent intent) {
    Message msg = handler.obtainMessage();
    msg.obj = intent;
    handler.sendMessage(msg);
  }

  @Override
  public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener, int requestCode,
                               int resultCode, Intent data) {
    // Only code 232 is handled, and the activity is finished even when there is no listener.
    if (requestCode == 232) {
      if (listener != null) {
        if (Activity.RESULT_OK == resultCode) {
          listener.onShareSuccess(summary);
        } else if (resultCode == Activity.RESULT_CANCELED) {
          listener.onShareCancel(summary);
        } else {
          listener.onShareError(summary, new ShareException(summary.getShareType(), ShareException.UNEXPECTED_RESULT, "UNEXPECTED_RESULT: " + resultCode));
        }
      }

      activity.finish();
    }
  }

  @Override
  public void onIntentResult(boolean success, Intent intent) {
    Message msg = handler.obtainMessage();
    msg.obj = intent;
    handler.sendMessage(msg);
  }

  @Override
  protected String getPlatform() {
    return "facebook_story";
  }
}

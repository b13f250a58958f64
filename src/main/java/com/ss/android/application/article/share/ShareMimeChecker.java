/*
 * Forwards all share work to one handler held in a static field and shared by every instance. The
 * first constructor call tries to create KakaoShareHelperImpl by class name. If that fails, it
 * installs a fallback that packs nothing and whose shareInternal returns false. The static
 * isAvailable checks whether the package that getPackageName picks for action 24 or 25 accepts
 * ACTION_SEND with a given MIME type.
 */
package com.ss.android.application.article.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ss.android.share.IShareSummary;
import com.ss.android.share.ShareListener;
import com.ss.android.share.ShareParams;

public class ShareMimeChecker extends com.ss.android.application.article.share.ShareHandler {

  private static ShareHandler impl;

  /**
   * Only the first instance creates the handler, and later instances reuse it.
   */
  public ShareMimeChecker() {
    if (impl == null) {
      impl = createImpl();
    }
  }

  // Loads the Kakao implementation by reflection, falling back to a no-op handler
  private static ShareHandler createImpl() {
    ShareHandler shareHandler = null;
    try {
      // newInstance needs an accessible no-argument constructor. A missing class, a throwing
      // constructor or a wrong type all land in the catch and leave shareHandler null.
      shareHandler =
          (ShareHandler) Class.forName("com.ss.android.application.article.share.KakaoShareHelperImpl").newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (shareHandler == null) {
      // The fallback returns false from shareInternal and ignores results, so a share through it
      // does nothing.
      shareHandler = new ShareHandler() {
        @Override
        public void packSummary(Context context, ShareParams params, IShareSummary summary) {

        }

        @Override
        boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {
          return false;
        }

        @Override
        void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener,
                              int requestCode, int resultCode, Intent data) {

        }
      };
    }
    return shareHandler;
  }


  @Override
  public void packSummary(Context context, ShareParams params, IShareSummary summary) {
    if (impl != null) {
      impl.packSummary(context, params, summary);
    }
  }

  @Override
  protected void onGetShortUrlSuccess(Activity activity, IShareSummary summary, String shortUrl) {
    impl.onGetShortUrlSuccess(activity, summary, shortUrl);
    if (impl != null) {
      impl.onGetShortUrlSuccess(activity, summary, shortUrl);
    }
  }

  @Override
  protected String getPlatform() {
    // The fallback does not override getPlatform, so it returns ShareHandler's own implementation.
    return impl != null ? impl.getPlatform() : null;
  }

  @Override
  boolean shareInternal(Activity activity, IShareSummary summary, ShareListener listener) {
    if (impl == null) {
      return false;
    }
    // Passes on the delegate's result unchanged, so with the fallback this is false.
    return impl.shareInternal(activity, summary, listener);
  }

  @Override
  public boolean handleOnResume(Activity activity, IShareSummary summary, ShareListener listener) {
    if (impl == null) {
      return false;
    }
    return impl.handleOnResume(activity, summary, listener);
  }

  @Override
  public void onActivityResult(Activity activity, IShareSummary summary, ShareListener listener, int requestCode,
                               int resultCode, Intent data) {
    if (impl != null) {
      impl.onActivityResult(activity, summary, listener, requestCode, resultCode, data);
    }
  }

  public static boolean isAvailable(Context context, int action, String mimeType) {
    PackageManager packageManager = context.getPackageManager();
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    shareIntent.setPackage(getPackageName(action));
    shareIntent.setType(mimeType);
    return packageManager.resolveActivity(shareIntent, 0) != null;
  }


  public static String getPackageName(int action) {
    switch (action) {
      case 24:
        return "com.kakao.talk";
      case 25:
        return "com.kakao.story";
      default:
        return null;
    }
  }
}

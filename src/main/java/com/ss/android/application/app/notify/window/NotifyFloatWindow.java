/*
 * Shows push messages as floating popup activities and feeds each popup the data it was launched
 * with. showFloatWindow checks whether a popup is allowed and packs the PushMessage (as JSON) and
 * its link intent into an intent for the activity picked by floatWindowMode. It then finishes any
 * open popup of another mode and starts the new one. If the start succeeded, it schedules
 * light-up, vibration and sound half a second later. Inside the started activity, showFromIntent
 * unpacks those extras, may load the title image with a timeout, and hands the data and the bitmap
 * or null to the activity through BitmapFilter; startLinkIntent later opens the message's target.
 */
package com.ss.android.application.app.notify.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.NotifyPopupManager;
import com.ss.android.application.app.notify.alert.NotifyAlertHelper;
import com.ss.android.application.app.notify.delay.DelayShowModel;
import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;
import com.ss.android.application.app.notify.lockscreen.BitmapFilter;
import com.ss.android.application.app.notify.lockscreen.NotifyLockScreenActivity;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.application.app.notify.push.PushNotifyData;
import com.ss.android.application.app.notify.show2.NotifyImageLoader;
import com.ss.android.application.app.notify.stats.NotifyStatsReporter;
import com.ss.android.application.app.notify.util.NotifyUtils;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.utils.GsonHolder;

import java.lang.ref.WeakReference;

public class NotifyFloatWindow {

  private static final String LOG_TAG = "g";

  /**
   * Parsing runs before the null checks, so a null intent yields null data and returns early. With
   * an image URL, both subscribers end in applyImageAndShow: the bitmap subscriber passes the
   * bitmap on success or null on failure, and the timeout subscriber passes null when it reports a
   * failure. Without a URL the popup is fed at once with no image.
   */
  public static void showFromIntent(Context context, Intent intent) {
    final PushNotifyData pushNotifyData =
        parseFromIntent(intent);
    if (pushNotifyData == null || pushNotifyData.mMessageModel == null || context == null
        || intent == null) {
      return;
    }
    // Held weakly so the pending image callbacks do not keep the caller reachable; once cleared,
    // get() returns null, which fails the instanceof check in applyImageAndShow, and nothing is
    // shown.
    final WeakReference<Context> weakContext = new WeakReference<>(context);
    try {
      final PushMessage message = pushNotifyData.mMessageModel;
      String largeImageUrl = pushNotifyData.mImageUrl;
      if (!TextUtils.isEmpty(largeImageUrl)) {
        NotifyImageLoader.ImageShowSubscriber<Bitmap> bitmapListener =
            new NotifyImageLoader.ImageShowSubscriber<Bitmap>(message) {

              @Override
              public void onImageFailed(Throwable e) {
                applyImageAndShow(weakContext, pushNotifyData, null);
              }

              @Override
              public void onImageReady(Bitmap bitmap) {
                applyImageAndShow(weakContext, pushNotifyData, bitmap);
              }

              @Override
              public void onFinished() {// do nothing
              }
            };
        NotifyImageLoader.ImageShowSubscriber<Long> timeoutListener =
            new NotifyImageLoader.ImageShowSubscriber<Long>(message) {

              @Override
              public void onImageFailed(Throwable e) {
                applyImageAndShow(weakContext, pushNotifyData, null);
              }

              @Override
              public void onImageReady(Long result) {// do nothing
              }

              @Override
              public void onFinished() {// do nothing
              }
            };

        // Marks the extras as belonging to a floating window before they go to the image loader
        // with the request.
        if (message.mMessageExtras != null) {
          message.mMessageExtras.mIsFloatingWindow = true;
        }
        // smallImageTimeout is narrowed from long to int before it is passed as the loader's
        // timeout.
        int timeout = (int) message.smallImageTimeout;
        NotifyImageLoader
            .showImageNotification(context, largeImageUrl, bitmapListener, timeout, timeoutListener,
                message.mMessageExtras);
      } else {
        applyImageAndShow(weakContext, pushNotifyData, null);
      }
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  /**
   * Nothing happens unless the context is still reachable, implements BitmapFilter and is an
   * Activity that is not finishing. Before delivery the link intent is tagged with whether a
   * bitmap arrived and whether a small image URL exists. The new-notify stat is reported only when
   * the activity's accept returns true.
   */
  private static void applyImageAndShow(WeakReference<Context> weakContext,
      PushNotifyData pushNotifyData, Bitmap bitmap) {
    if (weakContext == null) {
      return;
    }
    Context context;
    try {
      context = weakContext.get();
      if (!(context instanceof BitmapFilter)) {
        return;
      }
      Activity activity = (Activity) context;
      if (activity.isFinishing()) {
        return;
      }
      PushMessage m = pushNotifyData.mMessageModel;
      m.hasImage = bitmap != null;
      pushNotifyData.mLinkIntent.putExtra("has_image", m.hasImage);
      pushNotifyData.mLinkIntent
          .putExtra("has_image_url", !TextUtils.isEmpty(m.smallImageUrl));
      if (!((BitmapFilter) context).accept(pushNotifyData, bitmap)) {
        return;
      }
      NotifyStatsReporter.reportNewNotify(context, m);
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  /**
   * Show float window
   */
  public static void showFloatWindow(Context context, final PushMessage pushMessage,
      Intent intent) {
    // Popups switched off, a screen-on message with no popup open, a delayed-show message, or a
    // mode of 0 or less all stop here before any intent is built.
    if (!canShowFloatWindow(pushMessage)) {
      return;
    }
    // The caller's intent becomes the link intent nested inside the popup intent; null means bad
    // input, no activity for the mode, or a build failure.
    intent = buildFloatIntent(pushMessage, intent);
    if (intent == null) {
      return;
    }
    boolean started = false;
    // Runs before the start so an open popup of a different mode is finished; one with the same
    // mode is left running.
    dismissExistingActivity(pushMessage);
    try {
      context.startActivity(intent);
      started = true;
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    // started is passed as changeVolume, so a failed start skips both the alert muting and the
    // delayed screen effects.
    showAfterDelay(context, pushMessage, intent, started);
  }

  /**
   * Cancels the status-bar notification with the message id and discards any delayed copy even
   * when there is no link intent to start. Any failure along the way is logged, not thrown.
   */
  public static void startLinkIntent(Context context, PushNotifyData data) {
    if (context == null) {
      return;
    }
    if (data == null || data.mMessageModel == null) {
      return;
    }
    PushMessage messageModel = data.mMessageModel;
    try {
      if (data.mLinkIntent != null) {
        context.startActivity(data.mLinkIntent);
      }
      NotifyUtils.cancelNotification(messageModel.id);
      DelayShowModel.getInstance().discardMessageById(messageModel.id);
    } catch (Throwable e) {
      CrashReporter.logException(e);
    }
  }

  /**
   * Each effect is gated on its own: light-up only for a positive duration, vibration only when
   * the device has a vibrator, sound only when enabled. A missing default ringtone throws inside
   * the try and is skipped.
   */
  private static void applyWindowEffects(Context context, PopupConfig config) {
    Logger.d(LOG_TAG, "useLightUp " + config.lightUpDuration);
    if (config.lightUpDuration > 0) {
      IntentHelper.lightUpScreen(context, config.lightUpDuration);
    }
    if (config.useVibrate) {
      Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      // Start without a delay
      // Vibrate for 400 milliseconds
      // Sleep for 200 milliseconds
      long[] pattern = {0, 400, 200, 400};
      // The '-1' here means to vibrate once, as '-1' is out of bounds in the pattern array.
      if (v.hasVibrator()) {
        // The final 400 ms buzz follows the 200 ms pause, so the whole pattern lasts 1000 ms.
        v.vibrate(pattern, -1);
      }
    }
    boolean useLed = config.useLed;
    if (config.useSound) {
      try {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        ringtone.play();
      } catch (Throwable th) {
        //no default sound, ignore it
      }
    }
  }

  /**
   * The config is read from the message before anything is posted. Only when changeVolume is true
   * are the message's alerts muted and the effects run 500 ms later on the main looper. The intent
   * is returned unchanged.
   */
  private static Intent showAfterDelay(final Context context,
      final PushMessage pushMessage, Intent inIntent,
      final boolean changeVolume) {
    final PopupConfig popupConfig = PopupConfig.fromModel(pushMessage);
    if (changeVolume) {
      NotifyAlertHelper.muteAlerts(pushMessage);
      // The runnable captures the application context rather than the caller's context.
      final Context appContext =
          context != null ? context.getApplicationContext() : BaseApplication.getInstance();
      new Handler(context.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          applyWindowEffects(appContext, popupConfig);
        }
      }, 500);
    }
    return inIntent;
  }

  /**
   * The extras written here use the keys parseFromIntent reads back: the message as JSON, the
   * title image URL and the nested link intent. Mode and style are added for the activity itself.
   * NEW_TASK lets a non-activity context start the intent, and EXCLUDE_FROM_RECENTS keeps the
   * popup out of the recents list.
   */
  private static Intent buildFloatIntent(final PushMessage pushMessage,
      Intent linkIntent) {
    if (pushMessage == null || linkIntent == null) {
      return null;
    }
    try {

      Class activityClass = ActivityResolver.classForStyle(pushMessage.floatWindowMode);
      if (activityClass == null) {
        return null;
      }
      Intent intent = new Intent(BaseApplication.getInstance(), activityClass);

      String json = GsonHolder.getGson().toJson(pushMessage);
      intent.putExtra("message_model_raw_data", json);
      intent.putExtra("notify_title_image_url",
          pushMessage.getImageUrl());
      intent.putExtra("notify_link_intent", linkIntent);
      intent.putExtra("floating_window_mode",
          pushMessage.floatWindowMode);
      intent.putExtra("floating_window_style",
          pushMessage.mFloatingWindowStyle);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return intent;
    } catch (Throwable t) {
      CrashReporter.logException(t);
    }
    return null;
  }

  /**
   * Style 1 is returned both for a null intent and for an intent without the extra.
   */
  public static int getFloatWindowStyle(Intent intent) {
    if (intent == null) {
      return 1;
    }
    return intent
        .getIntExtra("floating_window_style", 1);
  }

  /**
   * A missing JSON extra makes Gson return null, leaving mMessageModel null, which showFromIntent
   * rejects. Any exception, such as the cast of the link intent failing, is logged and yields null
   * instead of partly filled data.
   */
  private static PushNotifyData parseFromIntent(Intent intent) {
    if (intent == null || intent.getExtras() == null) {
      return null;
    }
    PushNotifyData data = new PushNotifyData();
    try {
      Bundle extras = intent.getExtras();
      String json = extras.getString("message_model_raw_data");
      data.mMessageModel = GsonHolder.getGson().fromJson(json, PushMessage.class);
      data.mImageUrl = extras.getString("notify_title_image_url");
      data.mLinkIntent =
          (Intent) extras.get("notify_link_intent");
      if (data.mLinkIntent != null) {
        data.mLinkIntent.putExtra("msg_from", 3);
      }
      return data;
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    return null;
  }

  /**
   * pushMessage must be non-null; it is dereferenced once the app-wide switch is on. Example:
   * popups on, wasScreenOn false, not from delayed show, mode 2 gives true.
   */
  static public boolean canShowFloatWindow(PushMessage pushMessage) {
    if (!AppData.getInstance().isPushPopupEnabled()) {
      return false;
    }
    if (pushMessage.wasScreenOn && NotifyPopupManager.getInstance().getPopupActivity() == null) {
      return false;
    }
    if (pushMessage.isFromDelayShow()) {
      return false;
    }
    return pushMessage.floatWindowMode > 0;
  }

  /**
   * A popup is finished only when its mode differs from the message's and it is not already
   * finishing. For example, an open mode 1 popup is closed before a mode 2 message is shown.
   */
  private static void dismissExistingActivity(PushMessage pushMessage) {
    if (pushMessage == null) {
      return;
    }
    if (NotifyPopupManager.getInstance().getPopupActivity() == null) {
      return;
    }
    try {
      AbsNotifyPopupWindowActivity activity = NotifyPopupManager.getInstance().getPopupActivity();
      if (activity == null) {
        return;
      }
      if (pushMessage.floatWindowMode != activity.getFloatWindowMode()
          && !activity.isFinishing()) {
        activity.finish();
      }
    } catch (Throwable e) {
      CrashReporter.logException(e);
    }
  }

  /**
   * Mode 1 maps to the popup window activity and 2 to the lock-screen activity. Any other value
   * gives null, so buildFloatIntent returns null and nothing is started.
   */
  private static class ActivityResolver {

    private static Class<?> classForStyle(final int floatingWindowMode) {
      switch (floatingWindowMode) {
        case 1:
          return NotifyPopupWindowActivity.class;
        case 2:
          return NotifyLockScreenActivity.class;
      }
      return null;
    }
  }
}

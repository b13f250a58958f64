/*
 * Configures how a push notification alerts the user. applyAlerts copies the message's priority
 * onto a NotificationCompat.Builder. Unless drag-down is disabled, it also sets the vibration,
 * light and sound defaults, an optional bundled sound, and either maximum priority or a
 * full-screen pop-up. The other public methods only rewrite flags on the PushMessage, so they
 * change the alert only if they run before applyAlerts reads those flags.
 */
package com.ss.android.application.app.notify.alert;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bytedance.common.utility.Logger;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.push.PushMessage;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.uilib.util.ViewUtils;

public class NotifyAlertHelper {

  private static final String TAG = "a";

  public static NotificationCompat.Builder applyAlerts(Context context, NotificationCompat.Builder builder,
      PushMessage pushMessage) {
    Logger.debug(TAG, "usePriority: " + pushMessage.priority);
    builder.setPriority(pushMessage.priority);
    // When drag-down is disabled only the priority is applied; no defaults, sound or full-screen
    // intent are set, and the message's auto-hide flag is left unchanged.
    if (pushMessage.disableDragDown) {//如果横屏或者不允许下拉,直接忽略
      return builder;
    }
    Logger.debug(TAG, "useVibrate: " + pushMessage.useVibrate);
    // Defaults is a bitmask built from the message flags, e.g. vibrate and LED on with sound off
    // gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
    int defaults = 0;
    defaults |= (pushMessage.useVibrate ? Notification.DEFAULT_VIBRATE : 0);
    Logger.debug(TAG, "useLed: " + pushMessage.useLed);
    defaults |= (pushMessage.useLed ? Notification.DEFAULT_LIGHTS : 0);
    Logger.debug(TAG, "useSound: " + pushMessage.useSound);
    // The system default sound is added only when sound is wanted and no bundled custom sound
    // could be attached; applyCustomSound sets the sound on the builder itself when it succeeds.
    if (pushMessage.useSound && !applyCustomSound(context, pushMessage, builder)) {
      defaults |= Notification.DEFAULT_SOUND;
    }
    builder.setDefaults(defaults);

    boolean autoHide = true;
    // A skipped pop-up raises the priority to max and marks the message as auto-hiding. Otherwise
    // an empty intent with request code pushMessage.id becomes a full-screen intent on API 21 and
    // above, and auto-hide is turned off.
    if (shouldSkipPopup(pushMessage)) {
      builder.setPriority(PushMessage.priorityFromString("max"));
    } else {
      Intent intent = new Intent();
      PendingIntent pendingIntent = PendingIntent
          .getActivity(BaseApplication.getInstance(), pushMessage.id, intent,
              PendingIntent.FLAG_UPDATE_CURRENT);
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
        builder.setFullScreenIntent(pendingIntent, true);
      }
      autoHide = false;
    }
    pushMessage.setAutoHideWhenShow(autoHide);

    return builder;
  }

  /**
   * A custom sound applies only to a message that is not low priority, wants sound, and names a
   * sound type that is neither empty nor "default".
   */
  private static boolean hasCustomSound(Context context, PushMessage pushMessage) {
    return (pushMessage != null
        && context != null
        && pushMessage.useSound
        && !pushMessage.isLowPriority()
        && !TextUtils.isEmpty(pushMessage.mSoundType)
        && !"default".equals(pushMessage.mSoundType)
    );
  }

  private static boolean applyCustomSound(Context context, PushMessage pushMessage,
      NotificationCompat.Builder builder) {
    if (pushMessage == null || builder == null) {
      return false;
    }

    boolean useCustomSound = false;
    if (hasCustomSound(context, pushMessage)) {
      // The sound type is looked up as a raw resource of this package, e.g. "ding" becomes
      // "<package>:raw/ding". getIdentifier returns 0 when no such resource exists, which leaves
      // useCustomSound false so the caller falls back to the default sound.
      String soundUriPath = "android.resource://" + context.getPackageName() + "/";
      String soundRes = context.getPackageName() + ":raw/" + pushMessage.mSoundType;
      try {
        int soundResId = context.getResources().getIdentifier(soundRes, null, null);
        if (soundResId > 0) {
          builder.setSound(Uri.parse(soundUriPath + soundResId));
          useCustomSound = true;
        }
      } catch (Throwable e) {
        CrashReporter.logException(e);
      }
    }
    Logger.debug(TAG, "useCustomSound " + useCustomSound);
    return useCustomSound;
  }

  /**
   * A null message counts as skipped; a delayed message skips only when its delay show type is 1,
   * and any other message follows its autoHide flag.
   */
  private static boolean shouldSkipPopup(PushMessage pushMessage) {
    if (pushMessage == null) {
      return true;
    }
    if (pushMessage.isFromDelayShow()) {
      return pushMessage.delayShowType == 1;
    }
    return pushMessage.autoHide;
  }

  /**
   * 是否不允许下拉
   */
  public static boolean shouldDisableDragDown(PushMessage pushMessage) {
    if (pushMessage == null) {
      return false;
    }
    // Returns true in landscape when landscape drag-down is disabled for the message; otherwise
    // the stored disableDragDown flag is returned unchanged.
    if (pushMessage.mDisableLandscapeDragdown && ViewUtils
        .isLandscape(BaseApplication.getInstance())) {
      return true;
    }
    return pushMessage.disableDragDown;
  }

  /**
   * 根据当前的状态刷新是否能下拉
   */
  public static void updateDragDown(PushMessage pushMessage) {
    if (pushMessage == null) {
      return;
    }
    // The stored flag feeds back into shouldDisableDragDown, so a true value set here stays true
    // on later calls even after leaving landscape.
    pushMessage.disableDragDown = shouldDisableDragDown(pushMessage);
  }

  /**
   * 消息全部禁用声音,闪光灯,禁用下拉
   */
  public static void muteAlerts(PushMessage pushMessage) {
    if (pushMessage == null) {
      return;
    }
    // Muting is a reset plus turning off the LED and disabling drag-down, which makes applyAlerts
    // stop after setting priority.
    resetAlerts(pushMessage);
    pushMessage.useLed = false;
    pushMessage.disableDragDown = true;
  }

  /**
   * 重置震动、声音、亮屏和悬浮窗设置
   */
  public static void resetAlerts(PushMessage pushMessage) {
    if (pushMessage == null) {
      return;
    }
    pushMessage.useVibrate = false;
    pushMessage.useSound = false;
    pushMessage.lightUpScreenDuration = 0;
    pushMessage.isFloatingMode = false;
    pushMessage.floatWindowMode = 0;
  }
}

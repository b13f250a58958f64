/*
 * Drives the main page's startup side work and its exit path for the activity it is built with.
 * onCreate starts the batch-action service and may refresh the social account's user info.
 * onBackPressed exits when back is pressed twice within two seconds; exitApp stops services,
 * clears and saves app state, then asks the activity to exit. onDestroy marks the controller
 * destroyed and, when the feature flag is set, posts a task that releases stores, broadcasts a
 * kill request and kills the process. The destroyed flag is shared with the update dialog, which
 * is then neither shown nor dismissed.
 */
package com.ss.android.application.app.mainpage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.batchaction.BatchActionService;
import com.ss.android.application.app.core.AppData;
import com.ss.android.application.app.core.ArticleStore;
import com.ss.android.application.app.core.FeatureFlags;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.feedback.FeedRepository;
import com.ss.android.application.app.display.AccountSettingsModel;
import com.ss.android.application.social.account.business.api.UserInfoThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.update.UpdateChecker;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.page.PageLifecycleListener;
import com.ss.android.uilib.toast.ToastUtil;
import com.ss.android.uilib.util.ViewUtils;

/**
 * Handles exit related events of the main page.
 */
public class MainPageExitController implements PageLifecycleListener {

  /**
   * Context for starting and stopping services, building dialogs and sending broadcasts; the final
   * exit is delegated to it.
   */
  private BottomTabMainActivity activity;

  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that created
   * the controller.
   */
  private final Handler handler = new Handler();

  /**
   * Time in milliseconds of the last back press that did not exit; 0 means none. Because
   * currentTimeMillis minus 0 is far above 2000, the first press never exits.
   */
  private long lastBackPressTime = 0;

  private boolean finishing;

  private boolean destroyed;

  public MainPageExitController(BottomTabMainActivity activity) {
    this.activity = activity;
    this.finishing = false;
    this.destroyed = false;
  }

  @Override
  public void onCreate() {
    // Startup work is skipped once the controller is finishing or destroyed.
    if (finishing || destroyed) {
      return;
    }
    startBackgroundServices();
  }

  @Override
  public void onDestroy() {
    // Set before the flag check so the update dialog is suppressed even when the teardown below is
    // disabled.
    destroyed = true;
    if (!FeatureFlags.featureEnabled) {
      return;
    }
    // Posting defers teardown until after this callback returns; killProcess comes last because
    // nothing after it runs.
    handler.post(new Runnable() {
      @Override
      public void run() {
        releaseResources();
        sendKillBroadcast();
        android.os.Process.killProcess(android.os.Process.myPid());
      }
    });
  }

  /**
   * Handles the back button.
   *
   * @return always {@code false}.
   */
  public boolean onBackPressed() {
    // In debug mode a single press exits, with no toast and no timing.
    if (FeatureFlags.featureDebug) {
      exitApp();
      return false;
    }
    // Bottom tab style 2 adds a guide-tab step and a bottom-offset toast; any other value uses the
    // plain toast.
    if (AppData.getInstance().getBottomTabStyle() == 2) {
      // When the guide tab consumes the press, the timestamp is left unchanged, so the press does
      // not start or finish a double-press window.
      if (activity.tryGuideTab(1)) {
        return false;
      }
      // Exit app if click back button continuously within 2 seconds.
      if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
        exitApp();
        // Reset so the next press after exiting starts a fresh window.
        lastBackPressTime = 0;
        return false;
      }

      lastBackPressTime = System.currentTimeMillis();

      // The toast uses a bottom offset of the bottom tab height so it sits above the tab bar.
      activity.refreshCurrentTabBadge();
      ToastUtil.showNow(Gravity.NO_GRAVITY, null, R.string.back_pressed_continuous_tip_v2, null,
          Gravity.NO_GRAVITY, Gravity.BOTTOM, 0,
          activity.getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height_for_toast));
    } else {
      // Exit immediately if click back button continuously within 2 seconds.
      if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
        exitApp();
        lastBackPressTime = 0;
        return false;
      }

      lastBackPressTime = System.currentTimeMillis();
      ToastUtil.show(R.string.back_pressed_continuous_tip, Toast.LENGTH_SHORT);
    }
    return false;
  }

  private void startBackgroundServices() {
    if (!(activity instanceof BottomTabMainActivity)) {
      checkForUpdate();
    }
    // A failure to start the service is only logged, so the account refresh below still runs.
    Intent service_intent = new Intent(activity, BatchActionService.class);
    try {
      activity.startService(service_intent);
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    // Logged-in users always refresh with the recall URL off. Logged-out users refresh only when
    // the forceFetchUserInfo setting is true, and the static flag records that choice for
    // UserInfoThread.
    if (SocialAccountManager.getInstance().isLoggedIn()) {
      UserInfoThread.sUseRecallUrl = false;
      SocialAccountManager.getInstance().refreshOnResume(activity);
    } else {
      UserInfoThread.sUseRecallUrl = AccountSettingsModel.getInstance().forceFetchUserInfo.getValue();
      if (UserInfoThread.sUseRecallUrl) {
        SocialAccountManager.getInstance().refreshOnResume(activity);
      }
    }
  }

  /**
   * Called only from the task posted in onDestroy, before the kill broadcast.
   */
  private void releaseResources() {
    ArticleStore.release();
    FeedRepository.getInstance().closeDB();
    AppLog.shutdown();
  }

  /**
   * The service is stopped and also asked to stop. Cookie sync errors are swallowed so the cache
   * clear and session reset still run.
   */
  private void stopServicesAndClearState() {
    // stop BatchActionService
    Intent intent = new Intent(activity, BatchActionService.class);
    try {
      activity.stopService(intent);
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    BatchActionService.requestStop();

    AppData.getInstance().onPreferencesChanged();

    try {
      CookieSyncManager.getInstance().sync();
    } catch (Throwable t) {
      // ignored
    }

    AppData.getInstance().clearFeedCache();
    AppData.getInstance().resetSessionStates();
  }

  /**
   * State is cleared before it is saved, and the activity exits only after both.
   */
  private void exitApp() {
    stopServicesAndClearState();
    AppData.getInstance().saveAppState(activity);
    activity.exitApp();
  }

  /**
   * Sends the broadcast that asks the application to be killed.
   */
  private void sendKillBroadcast() {
    // Implicit broadcast identified by its action string; any receiver registered for that action
    // gets it.
    Intent intent = new Intent();
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction("com.ss.android.article.news.killApplication");
    activity.sendBroadcast(intent);
  }

  // ----------------------------------- app update ------------------------------------------

  public void checkForUpdate() {
    // Without a network the check is skipped silently. When an update is found the dialog is
    // shown, and it reads the force flag from info.
    if (!NetworkUtils.isNetworkAvailable(activity)) {
      return;
    }
    if (activity != null) {
      UpdateChecker.getInstance().checkAutoUpdate(new UpdateChecker.AutoUpdateListener() {
        @Override
        public void onAutoUpdateFound(UpdateChecker.UpdateInfo info,
                                      boolean forceUpdate) {
          showUpdateDialog(info);
        }

        @Override
        public void onAutoNoUpdate() {
        }
      });
    }
  }

  /**
   * For a forced update there is no cancel button and the dialog cannot be cancelled. The positive
   * button's listener is set in onShow because AlertDialog buttons exist only once the dialog is
   * shown; replacing the listener stops the automatic dismiss, so a forced dialog stays open after
   * the app store opens.
   */
  private void showUpdateDialog(final UpdateChecker.UpdateInfo info) {
    if (destroyed) {
      return;
    }
    AlertDialog.Builder builder = ViewUtils.createAlertDialogBuilder(activity);
    builder.setMessage(info.message);
    builder.setTitle(info.title);
    builder.setPositiveButton(info.confirmTitle, null);
    if (!info.forceUpdate) {
      builder.setNegativeButton(info.cancelTitle, null);
    } else {
      builder.setCancelable(false);
    }
    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!TextUtils.isEmpty(info.url)) {
            }
            IntentHelper.openAppStore(activity);
            if (info.forceUpdate) {
              return;
            }
            if (!destroyed) {
              dialog.dismiss();
            }
          }
        });
      }
    });
    dialog.show();
  }

  // ------------------------------------------------------------------------------------

  @Override
  public void onStart() {
  }

  /**
   * These callbacks do nothing; all work happens in onCreate and onDestroy.
   */
  @Override
  public void onResume() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onStop() {
  }

  public void onPageRestart() {
  }

  public void onPageLowMemory() {
  }
}

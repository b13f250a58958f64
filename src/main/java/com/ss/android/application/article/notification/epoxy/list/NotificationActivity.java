/*
 * Screen that hosts the notification list. On create it colours the status bar, places a list
 * fragment that receives the launch extras and sets the title. When it was launched from a push
 * that carries a target url, it opens that url one second later. Pressing back while this activity
 * is the task's root also starts the app's launch intent.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alvabex.buzzvideo.R;
import com.ss.android.application.app.schema.UrlRouter;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.StatisticFlags;
import com.ss.android.uilib.util.StatusBarUtils;

import java.util.concurrent.TimeUnit;

public class NotificationActivity extends AbsSlideBackActivity
{
  /**
   * MILLISECONDS.toMillis returns its input unchanged, so the delay is 1000 ms.
   */
  public static final long OPEN_DELAY_MILLIS = TimeUnit.MILLISECONDS.toMillis(1000L);

  // When started from a push notification, open its target url after a short delay
  private void openNotificationUrl()
  {
    final Intent intent = getIntent();
    if (intent == null)
      return;
    try
    {
      // Only launches flagged as coming from a notification open a url; every other launch just
      // shows the list.
      if (!intent.getBooleanExtra("from_notification", false))
        return;
      final String openUrl = intent.getStringExtra("message_open_url");
      if (TextUtils.isEmpty(openUrl))
        return;
      // Posting on the decor view runs the open on the main thread once the delay has passed.
      getWindow().getDecorView().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // The full set of launch extras is passed to the router, and any failure inside this
            // delayed task is swallowed.
            Bundle bundle = new Bundle(intent.getExtras());
            UrlRouter.getInstance().openUrlWithBundle(NotificationActivity.this, openUrl, bundle, NotificationActivity.this.getEventParamHelper());
          }
          catch (Exception e)
          {
          }
        }
      }
      , OPEN_DELAY_MILLIS);
    }
    catch (Exception e)
    {
      CrashReporter.logException(e);
    }
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.notification_activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (!StatisticFlags.isTracingEnabled())
      StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
    else
      statusBarHelper.setStatusBarColorRes(R.color.status_bar_color_s1);
    NotificationFragment fragment = new NotificationFragment();
    // The fragment receives the same extras as the activity, or none when there is no intent.
    if (getIntent() != null)
      fragment.setArguments(getIntent().getExtras());
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    initViews();
    setTitle(getString(R.string.bottom_tab_me_notifications));
    openNotificationUrl();
  }

  @Override
  protected void initViews()
  {
    super.initViews();
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    Intent intent = null;
    // Only when this activity is the task's root, so that leaving it would empty the task, is the
    // launch intent for the named package started with quick_launch set.
    if (isTaskRoot())
      intent = IntentHelper.getLaunchIntent(this, "com.ss.android.article.topbuzzvideo.india");
    if (intent != null)
    {
      intent.putExtra("quick_launch", true);
      startActivity(intent);
    }
  }
}

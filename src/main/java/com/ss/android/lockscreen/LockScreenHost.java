/*
 * Declares the callback interfaces that the lock screen uses to reach its hosting app: event
 * reporting, image loading, networking, an enabled check and host details. Its lazily created
 * singleton only asks LockScreenManager whether the lock screen is on.
 */
package com.ss.android.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class LockScreenHost
{
  private static LockScreenHost instance = null;

  /**
   * The second null check inside the lock makes sure that two threads passing the first check
   * together create only one instance.
   */
  public static LockScreenHost getInstance()
  {
      if (instance == null)
      {
          synchronized (LockScreenHost.class) {
              if (instance == null) {
                  instance = new LockScreenHost();
              }
          }
      }
      return instance;
  }

    public boolean isLockScreenEnabled() {
        // Defers to LockScreenManager.checkLockEnabled, which reads LockScreenSettings.
        return LockScreenManager.getInstance().checkLockEnabled();
    }

    public interface LockMarker
    {
    }

    public interface EventListener
    {
      void onEvent(String event, JSONObject params);
    }

    public interface ImageLoader
    {
      void loadImage(Context context, ImageView imageView, String url);
    }

    public interface NetworkClient
    {
      String post(String url, Map<String, String> headers, byte[] body, String contentType);
      String resolveUrl(String url);
    }

    public interface EnabledChecker
    {
      boolean isEnabled();
    }

    public interface HostDelegate
    {
      Locale getLocale();
      Map<String, String> getExtraHeaders();
      String getDeviceId();
      String getUserId();
      String getAppName();
      String getAppKey();
      String getVersionName();
      int getVersionCode();
      String getChannel();
      boolean isDebug();
      void onActivityReady(Activity activity);
      void launchApp(Context context, String url);
    }
}

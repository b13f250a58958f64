package com.ss.android.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the callback interfaces a host app provides, plus a singleton for enabled checks.
 */
public class LockScreenHost
{
  private static LockScreenHost instance = null;

  /**
   * Double-checked locking on a field that is not volatile.
   */
  public static LockScreenHost getInstance()
  {
      if (instance == null)
      {
          synchronized (LockScreenHost .class) {
              if (instance == null) {
                  instance = new LockScreenHost();
              }
          }
      }
      return instance;
  }

    /**
     * Delegates to the manager, which reads LockScreenSettings.
     */
    public boolean isLockScreenEnabled() {
        return LockScreenManager.getInstance().checkLockEnabled();
    }

    public static abstract interface LockMarker
    {
    }

    public static abstract interface EventListener
    {
      public abstract void onEvent(String event, JSONObject params);
    }

    public static abstract interface ImageLoader
    {
      public abstract void loadImage(Context context, ImageView imageView, String url);
    }

    public static abstract interface NetworkClient
    {
      /**
       * Returns the response body as a string.
       */
      public abstract String post(String url, Map<String, String> headers, byte[] body, String contentType);
      public abstract String resolveUrl(String url);
    }

    public static abstract interface EnabledChecker
    {
      public abstract boolean isEnabled();
    }

    /**
     * Supplies host app identity, locale and request headers, and handles activity hooks.
     */
    public static abstract interface HostDelegate
    {
      public abstract Locale getLocale();
      public abstract Map<String, String> getExtraHeaders();
      public abstract String getDeviceId();
      public abstract String getUserId();
      public abstract String getAppName();
      public abstract String getAppKey();
      public abstract String getVersionName();
      public abstract int getVersionCode();
      public abstract String getChannel();
      public abstract boolean isDebug();
      public abstract void onActivityReady(Activity activity);
      public abstract void launchApp(Context context, String url);
    }
}

/*
 * Provides a lazily created singleton that holds a list of locale observers and a locale store
 * taken from LocaleManager. A static helper pushes the locale resolved by AppLocaleResolver into a
 * context's resource configuration.
 */
package com.ss.android.utils.app;

import android.content.Context;
import android.content.res.Configuration;

import com.ss.android.utils.app.locale.LocaleManager;
import com.ss.android.utils.app.locale.LocaleObserver;
import com.ss.android.utils.app.locale.LocaleProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppLocaleManager {

  private static AppLocaleManager instance;
  private List<LocaleObserver> listeners;
  private LocaleProvider localeStore;

  public static AppLocaleManager getInstance() {
    // Double-checked locking, so only the first call to reach the inner check creates the
    // instance.
    if (instance == null) {
      synchronized (AppLocaleManager.class) {
        if (instance == null) {
          instance = new AppLocaleManager();
        }
      }
    }
    return instance;
  }

  private AppLocaleManager() {
    listeners = new ArrayList<>();
    localeStore = LocaleManager.getInstance().getConfig();

  }

  /**
   * Static, and reads the locale from AppLocaleResolver rather than this class; the configuration
   * is only updated when the locale differs.
   */
  public static void applyLocale(Context context) {
    Configuration config = context.getResources().getConfiguration();
    Locale locale = AppLocaleResolver.getInstance().getLocale();
    // A null resolved locale leaves the configuration untouched. A locale equal to the current one
    // skips the updateConfiguration call.
    if (locale != null && !locale.equals(config.locale)) {
      config.locale = locale;
      context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
  }

  public void addListener(LocaleObserver localeObserver) {
    // Null observers are ignored. Adding the same observer twice stores it twice, because the list
    // does not check for duplicates.
    if (localeObserver == null) {
      return;
    }
    listeners.add(localeObserver);
  }
}

/*
 * Persists account settings in the shared-preference store "account_settings": a login platform
 * order list kept as JSON and a force-fetch-user-info flag. One instance is created on the first
 * getInstance call. updateSettings copies values from an AppConfig into both preferences inside a
 * single bulk edit.
 */
package com.ss.android.application.app.display;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountSettingsModel extends MultiProcessSharedPrefModel {

  private static volatile AccountSettingsModel instance = null;

  /**
   * Defaults to facebook, google, twitter until a value is stored; the anonymous TypeToken
   * subclass keeps the List<String> element type so Gson can rebuild it.
   */
  public JsonPreference<List<String>> loginPlatformOrder =
          new JsonPreference<>("login_platform_order",
                  Arrays.asList("facebook", "google", "twitter"),
                  new Lazy() {
                    @Override
                    protected Object create() {
                      return createTypeToken();
                    }

                    protected TypeToken<List<String>> createTypeToken() {
                      return new TypeToken<List<String>>(){};
                    }
                  });

  public BooleanPreference forceFetchUserInfo = new BooleanPreference("force_fetch_user_info",
          true);

  private AccountSettingsModel() {
  }

  /**
   * Double-checked locking: the volatile field lets the unlocked first check see a fully built
   * instance, and the second check inside the lock stops two threads from each creating one.
   */
  public static AccountSettingsModel getInstance() {
    if (instance == null) {
      synchronized (AccountSettingsModel.class) {
        if (instance == null) {
          instance = new AccountSettingsModel();
        }
      }
    }
    return instance;
  }

  public void updateSettings(AppConfig appConfig) {
    bulk(new BulkAction() {
      @Override
      public void run(BulkEdit bulkEdit) {
        forceFetchUserInfo.setValue(appConfig.mForceFetchUserInfo, bulkEdit);

        // With no list in the config, the stored order is left as it was.
        if (appConfig != null && appConfig.loginPlatformOrder != null) {
          List<String> orders = new ArrayList<>();
          for (String order : appConfig.loginPlatformOrder) {
            // Entries are stored lowercased, so a config order of Google, Facebook is saved as
            // google, facebook, matching the lowercase defaults.
            orders.add(order.toLowerCase());
          }
          loginPlatformOrder.setValue(orders, bulkEdit);
        }
      }
    });
  }

  @Override
  protected String getPrefName() {
    return "account_settings";
  }

  @Override
  protected int getMigrationVersion() {
    return 0;
  }

  @Override
  protected void onMigrate(int previousVersion) {

  }

}

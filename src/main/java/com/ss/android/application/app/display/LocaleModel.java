/*
 * Stores locale settings from the server config in the shared-preference store "locale_model": the
 * supported locale list, the locales offered in the language selection alert, an alert switch and
 * a client time offset. updateSettings writes the first three from an AppConfig in one bulk edit.
 * It then passes the stored locale list to AppLocaleResolver, so the resolver's supported locales
 * follow the saved settings.
 */
package com.ss.android.application.app.display;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.locale.SettingLocaleEntity;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.AppLocaleResolver;

import java.util.ArrayList;
import java.util.List;

public class LocaleModel extends MultiProcessSharedPrefModel {

  private static LocaleModel instance;

  static {
    // Eager creation in the static block makes the single instance ready as soon as the class
    // loads.
    instance = new LocaleModel();
  }

  public static LocaleModel getInstance() {
    return instance;
  }

  private LocaleModel() {

  }

  /**
   * Both locale lists start as empty lists and are kept as JSON; the TypeToken carries the
   * List<SettingLocaleEntity> element type for Gson.
   */
  public JsonPreference<List<SettingLocaleEntity>> locales =
          new JsonPreference<>("locales", new ArrayList<SettingLocaleEntity>(),
                  new Lazy() {
                    @Override
                    protected Object create() {
                      return createTypeToken();
                    }

                    protected TypeToken<List<SettingLocaleEntity>> createTypeToken() {
                      return new TypeToken<List<SettingLocaleEntity>>(){};
                    }
                  });

  public JsonPreference<List<SettingLocaleEntity>> alertAvailableLocales =
          new JsonPreference<>("alert_available_locales", new ArrayList<SettingLocaleEntity>(),
                  new Lazy() {
                    @Override
                    protected Object create() {
                      return createTypeToken();
                    }

                    protected TypeToken<List<SettingLocaleEntity>> createTypeToken() {
                      return new TypeToken<List<SettingLocaleEntity>>(){};
                    }
                  });

  public IntPreference showLanguageSelectAlert = new IntPreference("show_language_select_alert", 0);

  private IntPreference hasShownLanguageSelectAlert = new IntPreference("has_shown_language_select_alert",0);

  public LongPreference clientTimeFix = new LongPreference("client_time_fix", 0L);

  /**
   * appConfig must not be null, because its fields are read without any check.
   */
  public void updateSettings(final AppConfig appConfig) {
    bulk(new BulkAction() {
      @Override
      public void run(BulkEdit bulkEdit) {
        locales.setValue(appConfig.availableLocales, bulkEdit);
        showLanguageSelectAlert.setValue(appConfig.showLanguageSelectAlert, bulkEdit);
        alertAvailableLocales.setValue(appConfig.alertAvailableLocales, bulkEdit);
      }
    });
    // Runs after the bulk edit and reads locales back through the preference rather than taking it
    // from appConfig.
    AppLocaleResolver.getInstance().updateSupportedLocales(locales.getValue());
  }

  @Override
  protected String getPrefName() {
    return "locale_model";
  }

  @Override
  protected int getMigrationVersion() {
    return 0;
  }

  @Override
  protected void onMigrate(int previousVersion) {

  }
}

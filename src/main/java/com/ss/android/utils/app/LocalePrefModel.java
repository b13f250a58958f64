/*
 * A singleton multi-process shared-preference model, stored under "locale_local_sp". It holds a
 * saved display-locale string and a flag for English display.
 */
package com.ss.android.utils.app;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class LocalePrefModel extends MultiProcessSharedPrefModel {

  private StringPreference localePref;
  private BooleanPreference englishPref;
  private static LocalePrefModel INSTANCE = new LocalePrefModel();
  private final String localeKey = "KEY_APP_DISPLY_LOCALE";
  private final String englishKey = "KEY_APP_DISPLY_ENGLISH";

  private LocalePrefModel(){
    // These defaults apply when nothing is stored: an empty locale string and English display
    // turned off.
    localePref = new StringPreference(localeKey, "");
    englishPref = new BooleanPreference(englishKey, false);
  }

  public static LocalePrefModel getInstance(){
    return INSTANCE;
  }

  public boolean isEnglishDisplay(){
    return englishPref.getValue();
  }

  @Override
  protected int getMigrationVersion() {
    // Version 0, together with the empty onMigrate, means no migration steps are defined.
    return 0;
  }

  @Override
  protected String getPrefName() {
    return "locale_local_sp";
  }

  @Override
  protected void onMigrate(int version) {

  }
}

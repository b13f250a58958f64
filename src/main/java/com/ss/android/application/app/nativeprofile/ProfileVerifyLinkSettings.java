/*
 * Singleton preference model in the "native_profile" file that stores the verified-user
 * description link as JSON. saveVerifiedUser writes the link from an AppConfig in a bulk edit, and
 * getVerifyLinkSetting reads it back, returning null when nothing has been stored.
 */
package com.ss.android.application.app.nativeprofile;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class ProfileVerifyLinkSettings extends MultiProcessSharedPrefModel {
  private static final ProfileVerifyLinkSettings instance = new ProfileVerifyLinkSettings();
  private static final String NAME = "native_profile";

  /**
   * The TypeToken is built lazily and gives the JSON parser the full link type.
   */
  private JsonPreference<AppConfig.VerifiedDescriptionLink> verifyLinkSetting =
      new JsonPreference<>("profile_verify_link_setting", null,
          new Lazy<TypeToken<AppConfig.VerifiedDescriptionLink>>() {
            @Override
            protected TypeToken<AppConfig.VerifiedDescriptionLink> create() {
              return new TypeToken<AppConfig.VerifiedDescriptionLink>() {
              };
            }
          });

  public static ProfileVerifyLinkSettings getInstance() {return instance;}

  @Override
  protected String getPrefName() {
    return NAME;
  }

  @Override
  protected int getMigrationVersion() {
    // Version 0 with an empty onMigrate means no data migration runs.
    return 0;
  }

  @Override
  protected void onMigrate(int version) {

  }

  /**
   * A null AppConfig leaves the stored link unchanged.
   */
  public void saveVerifiedUser(final AppConfig appConfig) {
    bulk(new PrefTask() {
      @Override
      public void run(PrefEditor editor) {
        if (appConfig != null) {
          verifyLinkSetting.setValue(appConfig.verified_user_description_link, editor);
        }
      }
    });
  }

  public AppConfig.VerifiedDescriptionLink getVerifyLinkSetting() {
    return verifyLinkSetting.getValue();
  }
}

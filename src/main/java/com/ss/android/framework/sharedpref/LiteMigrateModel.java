/*
 * Stores lite-app preferences in the "lite_migrate" store through the multi-process model: the
 * last recorded lite version and a flag for a pending deep-link lookup. A single shared instance
 * is created on the first getInstance call and reused after that.
 */
package com.ss.android.framework.sharedpref;

public class LiteMigrateModel extends MultiProcessSharedPrefModel {

  private final String prefName = "lite_migrate";
  private static LiteMigrateModel instance;

  private final String versionKey = "last_lite_version";


  private LiteMigrateModel(){}

  public static LiteMigrateModel getInstance() {
    if( instance == null) {
      instance = new LiteMigrateModel();
    }
    return instance;
  }

  @Override protected String getPrefName() {
    return prefName;
  }

  /**
   * Returning 0 means doMigrate calls onMigrate for no version while the stored migration version
   * is 0 or more.
   */
  @Override protected int getMigrationVersion() {
    return 0;
  }

  @Override protected void onMigrate(int version) { }

  //记录lite的最后一个版本
  public IntPreference lastLiteVersion = new IntPreference(versionKey, -1);

  /** Set until the first start has asked Facebook for the install's deferred app link. */
  public BooleanPreference deepLinkPending = new BooleanPreference("deep_link_pending", true);

  public boolean isDeepLinkPending() {
    return deepLinkPending.getValue();
  }

  public void setDeepLinkPending(boolean pending) {
    deepLinkPending.setValue(pending);
  }

  /**
   * Queues the value on a bulk edit tied to this model's store and commits it in one backend call;
   * a read before any save returns -1.
   */
  public void saveLastVersion(final int version) {
    bulk(new MultiProcessSharedPrefModel.PrefTask() {
      public void run(PrefEditor putter) {
        lastLiteVersion.set(version, putter);
      }
    });
  }
}

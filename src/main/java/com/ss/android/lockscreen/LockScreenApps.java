/*
 * Keeps a static, process-wide table that maps package names to priority numbers. From it, builds
 * a JSON list of the listed packages that are installed and that resolve a fixed activity class
 * name. getPackagePriorities fills the table with defaults when it is empty and then rebuilds the
 * installed list. setPackagePriorities swaps in a caller's map and rebuilds the list. getSelfInfo
 * reports the running app in the same package and version_code shape. Loading needs
 * LockScreenManager's app context, so nothing is listed until LockScreenManager.init has run.
 */
package com.ss.android.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockScreenApps
{
  /**
   * The debug fields are read only by addDefaultPackages. To take effect, they must be set before
   * the table is first filled.
   */
  public static String debugPackage = "";
  public static boolean debugEnabled = false;
  public static int debugPriority;

  public static Map<String, Integer> extraPackages;

  /**
   * Single puts and gets go through the synchronized wrapper. setPackagePriorities can replace the
   * whole map with any map the caller supplies.
   */
  private static Map<String, Integer> packagePriorities = Collections.synchronizedMap(new androidx.collection.ArrayMap<>());

  public static Map<String, Integer> getPackagePriorities()
  {
      // An empty table triggers the defaults. addDefaultPackages runs before loadInstalledApps
      // because the loader reads the table back through this getter. By then the table is
      // non-empty, so the getter does not refill it.
      if (LockScreenApps.packagePriorities.size() <= 0) {
          addDefaultPackages();
          loadInstalledApps();
      }

      return LockScreenApps.packagePriorities;
  }

  public static void setPackagePriorities(Map<String, Integer> priorities)
  {
    // priorities must be non-null, since getPackagePriorities calls size() on it. If the map is
    // empty, the next getPackagePriorities call puts the defaults into the caller's own map.
    LockScreenApps.packagePriorities = priorities;
      loadInstalledApps();
  }

  /**
   * Every key is distinct, so each put adds one entry. The values mostly step down from 1000, but
   * 891 and 733 sit out of that order.
   */
  private static void addDefaultPackages()
  {
    packagePriorities.put("com.ss.android.article.news", Integer.valueOf(1000));
    packagePriorities.put("com.ss.android.article.local", Integer.valueOf(999));
    packagePriorities.put("com.ss.android.article.lite", Integer.valueOf(990));
    packagePriorities.put("com.ss.android.article.video", Integer.valueOf(980));
    packagePriorities.put("com.ss.android.ugc.live", Integer.valueOf(970));
    packagePriorities.put("com.ss.android.essay.joke", Integer.valueOf(960));
    packagePriorities.put("com.ss.android.ugc.aweme", Integer.valueOf(950));
    packagePriorities.put("com.ss.android.article.wenda", Integer.valueOf(940));
    packagePriorities.put("com.ss.android.article.shell", Integer.valueOf(930));
    packagePriorities.put("com.ss.android.article.cover", Integer.valueOf(920));
    packagePriorities.put("com.ss.android.auto", Integer.valueOf(910));
    packagePriorities.put("tc.everphoto", Integer.valueOf(900));

    packagePriorities.put("com.ss.android.article.topbuzzvideo", Integer.valueOf(890));
    packagePriorities.put("com.ss.android.article.master", Integer.valueOf(880));
    packagePriorities.put("com.ss.android.article.mynews.br", Integer.valueOf(870));
    packagePriorities.put("com.ss.android.article.topbuzzlite", Integer.valueOf(860));
    packagePriorities.put("com.ss.android.article.topbuzzvideo.en", Integer.valueOf(850));
    packagePriorities.put("com.ss.android.article.topbuzzvideo.general", Integer.valueOf(840));
    packagePriorities.put("id.co.babe", Integer.valueOf(830));
    packagePriorities.put("com.ss.android.article.master.id", Integer.valueOf(820));
    packagePriorities.put("com.ss.android.article.topbuzzvideo.id", Integer.valueOf(810));
    packagePriorities.put("com.ss.android.article.topbuzzvideo.india", Integer.valueOf(800));
    packagePriorities.put("com.ss.android.article.topbuzzlite.en", Integer.valueOf(790));
    packagePriorities.put("com.ss.android.ugc.trill", Integer.valueOf(780));
    packagePriorities.put("com.ss.android.article.browser", Integer.valueOf(770));
    packagePriorities.put("com.ss.android.camera", Integer.valueOf(760));
    packagePriorities.put("com.mobilesrepublic.appy", Integer.valueOf(891));

    packagePriorities.put("com.ss.android.article.master.ja", Integer.valueOf(750));
    packagePriorities.put("com.ss.android.article.master_id.lite", Integer.valueOf(740));

    packagePriorities.put("com.ss.android.article.pagenewark", Integer.valueOf(739));
    packagePriorities.put("com.ss.android.article.topbuzzprivate", Integer.valueOf(738));
    packagePriorities.put("com.ss.android.article.topbuzzprivatebr", Integer.valueOf(737));
    packagePriorities.put("com.ss.android.article.topbuzzvideoprivate", Integer.valueOf(736));
    packagePriorities.put("com.ss.android.article.topbuzzvideoprivate.en", Integer.valueOf(735));
    packagePriorities.put("com.ss.android.article.topbuzzvideoprivate.id", Integer.valueOf(734));

            packagePriorities.put("com.mobilesrepublic.appy.private", Integer.valueOf(733));

    // The debug entry is put last. If debugPackage already names a default package, put replaces
    // that package's value with debugPriority.
    if (debugEnabled) {
        packagePriorities.put(debugPackage, debugPriority);
    }
  }

    /**
     * Stays null until a load runs with a context available. Each load replaces it with a new
     * array.
     */
    private static JSONArray installedApps = null;

    public static JSONArray getInstalledApps() {
        // Can still return null when LockScreenManager has no context yet, because the loader
        // returns before assigning.
        if (LockScreenApps.installedApps == null) {
            loadInstalledApps();
        }
        return LockScreenApps.installedApps;
    }

    private static void loadInstalledApps() {
        Context context = LockScreenManager.getInstance().getAppContext();
        // With no context, the previous list, or null, is kept unchanged.
        if (context == null) {
            return;
        }

        LockScreenApps.installedApps = new JSONArray();
        for (String app : getPackagePriorities().keySet()) {
            if (app == null) {
                continue;
            }

            PackageInfo packageInfo;
            try {
                // A package that is not installed throws NameNotFoundException and is skipped.
                packageInfo = context.getPackageManager().getPackageInfo(app, 256);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (packageInfo == null) {
                continue;
            }

            // A package is listed only if an explicit intent for that class name inside the
            // package resolves to an activity.
            Intent intent = new Intent();
            intent.setClassName(packageInfo.packageName, "com.ss.android.lockscreen.component.TmpActivity");
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                continue;
            }

            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("package", packageInfo.packageName);
                // Uses the int versionCode field of PackageInfo.
                jsonObj.put("version_code", packageInfo.versionCode);

                LockScreenApps.installedApps.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Returns an empty array when there is no context or the lookup fails. Otherwise it holds one
     * entry for the running app.
     */
    public static JSONArray getSelfInfo() {
        JSONArray apps = new JSONArray();
        Context context = LockScreenManager.getInstance().getAppContext();
        if (context == null) {
            return apps;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("package", packageInfo.packageName);
            jsonObj.put("version_code", packageInfo.versionCode);

            apps.put(jsonObj);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apps;
    }
}

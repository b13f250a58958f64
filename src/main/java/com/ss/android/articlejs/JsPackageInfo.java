/*
 * Describes a script package by its md5, download url and local path, and moves that record
 * between settings JSON and the js_prefs shared preferences. fromJson reads it from the hotfix
 * object, loadSaved restores the last saved record, and create and saveToPrefs store one; passing
 * null to saveToPrefs wipes the store. Both readers return null unless md5 and url are non-empty.
 * loadSaved also requires the stored app_version to equal 830, the value saveToPrefs writes.
 */
package com.ss.android.articlejs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public class JsPackageInfo {
    final String md5;
    final String url;
    final String path;

    public JsPackageInfo(String md5, String url, String path) {
        this.md5 = md5;
        this.url = url;
        this.path = path;
    }

    static JsPackageInfo loadSaved(Context context, String defPath) {
        SharedPreferences pref = context.getSharedPreferences("js_prefs", Context.MODE_PRIVATE);
        int appVersion = pref.getInt("app_version", 0);
        // A missing app_version reads as 0, so a fresh or cleared store returns null here.
        if (appVersion <= 0) {
            return null;
        } else if (appVersion != 830) {
            // 只使用当前版本保存的记录
            return null;
        } else {
            String md5 = pref.getString("saved_md5", null);
            if (TextUtils.isEmpty(md5)) {
                return null;
            }
            String url = pref.getString("saved_url", null);
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // defPath is used only when no saved_path was stored.
            String path = pref.getString("saved_path", defPath);
            return new JsPackageInfo(md5, url, path);
        }
    }

    /**
     * path comes from the caller, not from the JSON; md5 is read from hotfix.md5 and url from
     * hotfix.patch.
     */
    static JsPackageInfo fromJson(JSONObject settings, String path) {
        JSONObject appJsModificationInfo = settings.optJSONObject("hotfix");
        if (appJsModificationInfo == null) {
            return null;
        }
        String md5 = appJsModificationInfo.optString("md5", null);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        String url = appJsModificationInfo.optString("patch", null);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new JsPackageInfo(md5, url, path);
    }

    static JsPackageInfo create(Context context, String md5, String url, String path) {
        JsPackageInfo info = new JsPackageInfo(md5, url, path);
        return saveToPrefs(context, info);
    }

    static JsPackageInfo saveToPrefs(Context mContext, JsPackageInfo mAppJsModificationInfo) {
        SharedPreferences pref = mContext.getSharedPreferences("js_prefs", Context.MODE_PRIVATE);
        if (mAppJsModificationInfo == null) {
            // clear removes every key in js_prefs, not just the saved fields, and apply writes to
            // disk in the background.
            pref.edit()
                    .clear()
                    .apply();
        } else {
            pref.edit()
                    .putInt("app_version", 830)
                    .putString("saved_md5", mAppJsModificationInfo.md5)
                    .putString("saved_url", mAppJsModificationInfo.url)
                    .putString("saved_path", mAppJsModificationInfo.path)
                    .apply();
        }
        return mAppJsModificationInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsPackageInfo that = (JsPackageInfo) o;

        // When md5 is set, it alone decides equality, so records with the same md5 but a different
        // url or path are equal. url is compared only when both md5 values are null.
        if (md5 != null) return md5.equals(that.md5);
        if (that.md5 != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    @Override
    public int hashCode() {
        // Combines the md5 and url hashes with the usual multiplier of 31; path is not included.
        int result = md5 != null ? md5.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

}

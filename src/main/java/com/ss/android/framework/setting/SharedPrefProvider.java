/*
 * Serves SharedPreferences files through a ContentProvider, where the last path segment of each
 * request URI names the preferences file. PrefStore opens that file in private mode from the
 * provider's context. insert and bulkInsert write key/value pairs taken from ContentValues. query
 * returns a one-column cursor holding the value for the key query parameter. The static helpers
 * look up this provider's authority in the package info, falling back to a default from
 * SharedPrefManager.
 */
package com.ss.android.framework.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.framework.SharedPrefManager;

/**
 * Provider to access SharePrefereces from other process
 */
public class SharedPrefProvider extends ContentProvider {
    /**
     * Single column name used for every query cursor; each row holds the raw stored value of
     * whatever type it has.
     */
    public static final String[] PROJECTION = new String[]{"key"};

    private PrefStore store;

    @Override
    public boolean onCreate() {
        // The store only keeps the context and opens the named preferences again on every call.
        store = new PrefStore(getContext());
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = values.getAsString("key");
        Object value = values.get("value");
        String pkgName = uri.getLastPathSegment();
        store.putValue(pkgName, key, value);
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String pkgName = uri.getLastPathSegment();
        store.putAllValues(pkgName, values);
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String pkgName = uri.getLastPathSegment();
        String key = uri.getQueryParameter("key");
        MatrixCursor cursor = new MatrixCursor(PROJECTION);
        // Checking contains first means a missing key yields a cursor with zero rows rather than a
        // row holding null.
        if (store.hasKey(pkgName, key)) {
            cursor.addRow(new Object[]{store.getValue(pkgName, key)});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static class PrefStore {
        private Context context;

        public PrefStore(Context context) {
            this.context = context;
        }

        private Object getValue(String pkgName, String key) {
            return getPrefs(pkgName).getAll().get(key);
        }

        private boolean hasKey(String pkgName, String key) {
            return getPrefs(pkgName).contains(key);
        }

        public void putValue(String pkgName, String key, Object value) {
            SharedPreferences.Editor editor = getPrefs(pkgName).edit();
            putTyped(editor, key, value);
            editor.apply();
        }

        /**
         * Only Boolean, Integer, Long, String and Float values are written. Any other type,
         * including null, is skipped without error, so the key keeps its previous value.
         */
        private void putTyped(SharedPreferences.Editor editor, String key, Object value) {
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            }
        }

        public SharedPreferences getPrefs(String pkgName) {
            return context.getSharedPreferences(pkgName, Context.MODE_PRIVATE);
        }

        /**
         * All pairs go into one editor that is applied once, so they are committed together. A
         * pair with an unsupported value type is skipped while the rest are still written.
         */
        public void putAllValues(String pkgName, ContentValues[] values) {
            SharedPreferences.Editor editor = getPrefs(pkgName).edit();
            for (ContentValues value : values) {
                String key = value.getAsString("key");
                Object v = value.get("value");
                putTyped(editor, key, v);
            }
            editor.apply();
        }
    }

    /**
     * Scans this app's declared providers for one whose class name equals clazz and returns its
     * authority. A null context, an empty name, no match, or any exception during lookup gives
     * null.
     */
    private static String getAuthority(Context context, String clazz) {
        if (context == null || TextUtils.isEmpty(clazz)) {
            return null;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            for (ProviderInfo providerInfo : providers) {
                if (clazz.equals(providerInfo.name)) {
                    return providerInfo.authority;
                }
            }
        } catch (Exception e) {
            //ignore any
        }
        return null;
    }

    /**
     * Example: if no provider named clazz is declared, getAuthority returns null and the
     * SharedPrefManager default is returned. An empty authority string falls back the same way.
     */
    public static String getAuthorityOrDefault(Context context, String clazz) {
        String authority = getAuthority(context, clazz);
        if (TextUtils.isEmpty(authority)) {
            authority = SharedPrefManager.getInstance().getDefaultAuthority();
        }
        return authority;
    }
}

/*
 * Exposes the local lock screen setting to other callers through one URI path, "lockscreen", under
 * the authority "<package>.lockscreen". Creating the provider, and each query or update, calls
 * init and startLockScreenAsync on LockScreenManager. query returns a one-row cursor with column
 * setting_state set to 1 or 0, and update writes that column back into LockScreenSettings.
 * getType, insert and delete return null or 0.
 */
package com.ss.android.lockscreen.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.settings.LockScreenSettings;

import java.util.ArrayList;

public class LockScreenProvider extends ContentProvider {

    /**
     * Both fields are static and shared by every instance; authority is set only in onCreate.
     */
    private static UriMatcher uriMatcher;
    private static String authority;

    @Override
    public boolean onCreate() {
        if (getContext() != null) {
            authority = getContext().getPackageName() + ".lockscreen";
            // The provider is created with the app's process, so the lock screen starts with it.
            LockScreenManager.getInstance().init(getContext());
            LockScreenManager.getInstance().startLockScreenAsync();
        }
        return true;
    }

    /**
     * The matcher is built once, on the first call; if authority is still null then, no path is
     * added and this method returns -1 on every later call.
     */
    private static int matchUri(Uri uri) {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            if (authority != null) {
                uriMatcher.addURI(authority, "lockscreen", 1);
            }
        }
        final int code = uriMatcher.match(uri);

        if (code != 1) {
            return -1;
        }

        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int uritype = matchUri(uri);
        if (uritype != 1) {
            return null;
        }

        if (getContext() == null) {
            return null;
        }
        // A read also sets up the lock screen and starts it, so querying doubles as a wake-up
        // call.
        LockScreenManager.getInstance().init(getContext());
        LockScreenManager.getInstance().startLockScreenAsync();
        final String COLUMN_NAME_COLUMN_LOCK_SETTING_STATE = "setting_state";

        String[] columns = new String[]{COLUMN_NAME_COLUMN_LOCK_SETTING_STATE};
        ArrayList<Object[]> values = new ArrayList<>();
        // The single row holds 1 when the local lock screen is enabled and 0 otherwise.
        values.add(new Object[]{(LockScreenSettings.getAppSettings().isLocalLockScreenEnabled() ? 1 : 0)});
        return buildCursor(columns, values);

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final int uritype = matchUri(uri);
        if (uritype != 1) {
            return -1;
        }

        final String COLUMN_NAME_COLUMN_LOCK_SETTING_STATE = "setting_state";

        // -1 signals failure: no context, no values, or no setting_state key.
        if (getContext() == null || values == null || !values.containsKey(COLUMN_NAME_COLUMN_LOCK_SETTING_STATE)) {
            return -1;
        }
        // Only the value 1 enables the lock; any other integer disables it.
        boolean lockEnable = values.getAsInteger(COLUMN_NAME_COLUMN_LOCK_SETTING_STATE) == 1;
        try {
            LockScreenManager.getInstance().init(getContext());
            LockScreenSettings.getAppSettings().setLocalLockScreenEnabled(lockEnable);
            LockScreenManager.getInstance().startLockScreenAsync();
        } catch (Throwable t) {
        }

        return 1;
    }

    /**
     * Returns null when there are no columns, or when any row is null or has a length other than
     * the column count; a null values list yields an empty cursor.
     */
    private Cursor buildCursor(String[] columns, ArrayList<Object[]> values) {
        if (columns == null || columns.length == 0) {
            return null;
        }

        final int columnCount = columns.length;
        final MatrixCursor cursor = new MatrixCursor(columns);

        for (int i = 0; values != null && i < values.size(); i++) {
            Object[] value = values.get(i);
            if (value != null && value.length == columnCount) {
                cursor.addRow(value);
            } else {
                return null;
            }
        }
        return cursor;
    }
}

/*
 * Content provider under AUTHORITY whose query, getType and insert return null and whose delete
 * and update return 0, so it holds no rows. The sync code uses its authority to register and
 * request syncs, and its CONTENT_URI to send change notifications.
 */
package com.jalnelin.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bytedance.common.utility.Logger;

public class AccountProvider extends ContentProvider {

    /**
     * The sync account is made syncable, given a periodic sync and asked for immediate syncs under
     * this authority in SyncAdapterUtils, so changing it changes what those calls target.
     */
    public static final String AUTHORITY = "com.jalnelin.account.AccountProvider1211";
    public static final String TABLE_NAME = "data";
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/" + TABLE_NAME);

    @Override
    public boolean onCreate() {
        Logger.debug(SyncAdapterUtils.TEST_TAG, "AccountProvider onCreate");
        // Returning true reports a successful start; nothing is opened here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs) {
        return 0;
    }
}

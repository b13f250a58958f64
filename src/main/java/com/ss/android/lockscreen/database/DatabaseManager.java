/*
 * Singleton that runs SQLite inserts, queries and deletes for tables described by DbTable objects,
 * all in one database file. Each synchronous method lazily builds the helper and opens a writable
 * database. Inside a transaction it creates the table if absent, then lets the table convert
 * records and cursor rows. Async variants queue that call on a private background thread and
 * report back on the main thread. Public methods are synchronized on the instance, so database
 * work runs one call at a time.
 */
package com.ss.android.lockscreen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ss.android.lockscreen.config.ConfigData;
import com.ss.android.lockscreen.config.DeleteClause;
import com.ss.android.lockscreen.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    private Handler mainHandler;
    /**
     * Runs on the HandlerThread started in the constructor, so queued async operations execute one
     * after another in posting order.
     */
    private Handler workHandler;
    String dbName = "LockScreen.db";
    /**
     * Null until the first synchronous call supplies a context; after that one helper, built from
     * the application context, serves every table.
     */
    private DbHelper dbHelper;

    private static DatabaseManager instance;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseManager() {
        HandlerThread thread = new HandlerThread("DataBaseManagerThread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Inserts all rows in one transaction, each converted by writeJsonRow, so an exception rolls
     * back the whole batch. Errors are printed, not thrown, so the caller cannot tell success from
     * failure. An empty list only creates the table.
     */
    public synchronized <T extends DbRecord> void insertRows(final Context context,
                                                             final DbTable<T> table,
                                                             final List<T> rows) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }

        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return;
        }

        try {
            db.beginTransaction();
            table.createTable(db);
            for (T data : rows) {
                ContentValues cv = new ContentValues();
                table.writeJsonRow(cv, data);
                // SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so the
                // remaining rows still commit.
                db.insert(table.tableName, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                // Ending in finally means an exception never leaves the database inside an open
                // transaction; without setTransactionSuccessful the batch is rolled back here.
                db.endTransaction();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The lock covers only the post; insertRows takes it again when the worker runs. A non-null
     * callback runs on the main thread after the insert, whether or not it succeeded.
     */
    public synchronized <T extends DbRecord> void insertRowsAsync(final Context context,
                                                                  final DbTable<T> table,
                                                                  final List<T> data,
                                                                  final CompletionCallback callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                insertRows(context, table, data);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null for a null table, an unopenable database or any exception, and otherwise a
     * possibly empty list. Records for which readRow returns null are dropped.
     */
    public synchronized <T extends DbRecord> List<T> queryRows(final Context context,
                                                               final DbTable<T> table) {
        if (table == null) {
            return null;
        }

        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }

        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            db.beginTransaction();
            // Creating the table first makes a query on a never-written table return an empty list
            // instead of failing.
            table.createTable(db);
            ConfigData cd = new ConfigData();
            table.configureQuery(cd);
            // The ConfigData fields are passed by position to the eight-argument
            // SQLiteDatabase.query overload, so their order here, not their names, decides which
            // clause each one fills.
            cursor = db.query(table.tableName, cd.tags, cd.name, cd.aliases, cd.description, cd.icon, cd.url, cd.category);

            List<T> result = new ArrayList<>();
            // On an empty cursor isAfterLast is already true after moveToFirst, so the body is
            // skipped.
            for (cursor.moveToFirst(); !cursor.isAfterLast() ; cursor.moveToNext()) {
                T data = table.readRow(cursor);
                if (data != null) {
                    result.add(data);
                }
            }
            db.setTransactionSuccessful();
            return result;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A non-null callback gets the list on the main thread; the list is null if the query failed.
     */
    public synchronized <T extends DbRecord> void queryRowsAsync(final Context context,
                                                                 final DbTable<T> table,
                                                                 final QueryCallback<T> callback) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<T> list = queryRows(context, table);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes whatever configureDelete selects; per SQLiteDatabase.delete, a null where clause
     * removes every row. Failures are printed and swallowed.
     */
    public synchronized <T extends DbRecord> void deleteRows(final Context context,
                                                            final DbTable<T> table) {
        if (table == null) {
            return;
        }

        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }

        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return;
        }

        try {
            db.beginTransaction();
            table.createTable(db);
            DeleteClause dc = new DeleteClause();
            table.configureDelete(dc);
            db.delete(table.tableName, dc.whereClause, dc.whereArgs);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Any failure to open or create the file is logged and becomes null, which each caller treats
     * as nothing to do.
     */
    private SQLiteDatabase getWritableDb() {
        if (dbHelper != null) {
            try {
                return dbHelper.getWritableDatabase();
            } catch (Throwable e) {
                LogUtils.handleThrowable(e);
            }
        }
        return null;
    }

    /**
     * Version stays 1 and both callbacks are empty; tables come from DbTable.createTable on first
     * use instead.
     */
    private class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, dbName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public interface CompletionCallback {
        void onComplete();
    }

    public interface QueryCallback<T> {
        void onResult(List<T> result);
    }
}

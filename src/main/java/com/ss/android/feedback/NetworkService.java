package com.ss.android.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.feedback.FeedItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback thread's local store (one SQLite table): the fetch task writes the pages it loads,
 * the screens read them back in id order. The default item (item type 2) is kept apart.
 */
public class NetworkService extends SQLiteOpenHelper {
    private static final String TABLE = "feedback";
    private static NetworkService instance;

    private NetworkService(Context context) {
        // Version 1; raising it runs onUpgrade, which drops every stored item.
        super(context, "feedback.db", null, 1);
    }

    public static synchronized NetworkService getInstance() {
        if (instance == null) {
            // Built on the application object, so the helper never holds an activity.
            instance = new NetworkService(BaseApplication.getInstance());
        }
        return instance;
    }

    public static synchronized void closeDB() {
        if (instance != null) {
            instance.close();
            // Nulled after closing, so the next getInstance opens a fresh helper.
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, item_type INTEGER, status INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insertItems(List<FeedItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                ContentValues values = new ContentValues();
                values.put("id", item.id);
                values.put("item_type", item.itemType);
                values.put("status", item.status);
                values.put("json", item.json);
                // REPLACE keeps one row per id, so a page loaded again overwrites the stored copy.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // One transaction for the whole list: either every item is stored or none is.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Regular items with minId < id <= maxId (a bound of 0 or less is open), oldest first. */
    public synchronized List<FeedItem> queryItems(long minId, long maxId, int count, String selection) {
        StringBuilder where = new StringBuilder("item_type != 2 AND id > ?");
        List<String> args = new ArrayList<>();
        // Example: minId 5, maxId 9 gives ids 6 to 9; minId -1, maxId 0 gives every regular id
        // above 0.
        args.add(String.valueOf(Math.max(minId, 0L)));
        if (maxId > 0L) {
            where.append(" AND id <= ?");
            args.add(String.valueOf(maxId));
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
        }
        // A count of 0 or less means no limit.
        return query(where.toString(), args.toArray(new String[0]), count > 0 ? String.valueOf(count) : null);
    }

    public List<FeedItem> queryNewerItems(boolean withDefault, long minId) {
        return queryItems(minId, 0L, -1, withDefault ? null : "item_type != 2");
    }

    public synchronized List<FeedItem> queryDefaultItems() {
        return query("item_type = 2", null, null);
    }

    /** The newest (or oldest) stored id of the thread, 0 when it is empty. */
    public synchronized long getBoundaryId(boolean newest) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT " + (newest ? "MAX" : "MIN") + "(id) FROM " + TABLE + " WHERE item_type != 2", null);
        try {
            // MAX or MIN over no rows gives NULL, which getLong reads as 0, so an empty thread
            // answers 0.
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    public long getMaxMinId(boolean max) {
        return getBoundaryId(max);
    }

    /** The server has the replies as read: so does the store. */
    public synchronized void flush() {
        ContentValues values = new ContentValues();
        values.put("status", 0);
        // Rows at status 1 become 0; rows with other statuses are left as they are.
        getWritableDatabase().update(TABLE, values, "status = 1", null);
    }

    public synchronized void clearItems() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void clearData() {
        clearItems();
    }

    private List<FeedItem> query(String where, String[] args, String limit) {
        List<FeedItem> out = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "status", "json", "item_type"}, where, args,
                null, null, "id ASC", limit);
        try {
            while (c.moveToNext()) {
                FeedItem item = new FeedItem(c.getLong(0));
                try {
                    item.extractFields(new JSONObject(c.getString(2)));
                } catch (Exception e) {
                    // A row whose json does not parse is skipped rather than returned half-filled.
                    continue;
                }
                item.status = c.getInt(1);
                // Item type and view type are set from the column only for default rows; other
                // rows keep what extractFields gave them.
                if (c.getInt(3) == 2) {
                    item.itemType = 2;
                    item.viewType = 2;
                }
                out.add(item);
            }
        } finally {
            c.close();
        }
        return out;
    }
}

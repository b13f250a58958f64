/*
 * Opens the battery_monitor.db SQLite file at schema version 1 and, when the file is first
 * created, builds the single table that holds battery monitoring records.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BatteryDbHelper extends SQLiteOpenHelper {
    public BatteryDbHelper(Context context) {
        super(context, "battery_monitor.db", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist; front defaults to 1 and delete_flag
        // to 0 when an insert omits them.
        db.execSQL(
                "CREATE TABLE t_monitor_battery ( _id INTEGER PRIMARY KEY AUTOINCREMENT, version_id Integer, front " +
                        "Integer DEFAULT 1, time Integer, type TEXT, status Integer, scene TEXT, accumulation " +
                        "Integer, source TEXT, delete_flag Integer DEFAULT 0, process TEXT, main_process Integer, " +
                        "start_uuid TEXT, extra TEXT, extra1 TEXT, extra2 TEXT  )");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

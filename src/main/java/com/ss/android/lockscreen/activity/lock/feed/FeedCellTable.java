/*
 * Maps ScreenCell rows to a "feed" table through DbTable, which adds category, group_id and
 * behot_time columns; writes fill them, and the query and delete setup filter and order on them.
 */
package com.ss.android.lockscreen.activity.lock.feed;

import android.content.ContentValues;

import com.ss.android.lockscreen.config.ConfigData;
import com.ss.android.lockscreen.config.DeleteClause;
import com.ss.android.lockscreen.database.DbTable;
import com.ss.android.lockscreen.storage.database.util.SqlArgs;
import com.ss.android.lockscreen.http.data.ScreenCell;

public class FeedCellTable extends DbTable<ScreenCell> {

    public FeedCellTable() {
        super("feed", ScreenCell.class);
        this.addColumn("category", "VARCHAR NOT NULL");
        this.addColumn("group_id", "INTEGER NOT NULL DEFAULT 0");
        this.addColumn("behot_time", "INTEGER NOT NULL DEFAULT 0");
    }

    @Override
    protected void writeJsonRow(ContentValues values, ScreenCell data) {
        super.writeJsonRow(values, data);
        // Each row written here is tagged with category "all", so the query and delete filters
        // below, which match category "all", cover all of them.
        values.put("category", "all");
        values.put("group_id", data.groupId);
        values.put("behot_time", data.behotTime);
    }

    @Override
    protected void configureQuery(ConfigData builder) {
        builder.name = "category=?";
        builder.aliases = SqlArgs.of("all");
        // The query text sorts rows by behot_time in ascending order, so a row with behot_time 100
        // comes before one with 200.
        builder.url = "behot_time ASC";
    }

    @Override
    protected void configureDelete(DeleteClause clause) {
        clause.whereClause = "category=?";
        clause.whereArgs = SqlArgs.of("all");
    }
}

/*
 * Describes one table of records of type T, stored by default as JSON in a single json_content
 * column. Subclasses may add columns and override hooks that shape queries and deletes or read
 * rows without JSON. DatabaseManager calls createTable before every operation, then the row
 * converters and configure hooks.
 */
package com.ss.android.lockscreen.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.lockscreen.config.ConfigData;
import com.ss.android.lockscreen.config.DeleteClause;
import com.ss.android.lockscreen.utils.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DbTable<T extends DbRecord> {

    /**
     * Instantiated reflectively for every row read, so T needs an accessible no-argument
     * constructor.
     */
    private Class<T> dataClass;
    String tableName;

    private StringBuilder columnDefs;
    private String createSql;

    private boolean jsonMode;

    public DbTable(String tableName, Class<T> dataType) {
        this(tableName, dataType, true);
    }

    public DbTable(String tableName, Class<T> dataType, boolean jsonMode) {
        this.tableName = tableName;
        this.dataClass = dataType;
        this.columnDefs = new StringBuilder();

        this.jsonMode = jsonMode;

        addColumn("json_content", "TEXT");

        checkDataClass();
    }

    /**
     * 检查对象类型
     */
    private void checkDataClass() {
        if (LogUtils.isDebugEnabled() && !DbRecord.class.isAssignableFrom(dataClass)) {
            throw new IllegalArgumentException("DataBaseManager: Data type " + dataClass.getName() + " must be inherit from AbsDBData.class !");
        }
    }

    /**
     * Only takes effect before the first createTable call. The statement is then built once and
     * cached, so columns added later never reach the table.
     */
    protected void addColumn(String name, String dataTypeAndCons) {
        columnDefs.append(name)
                .append(" ")
                .append(dataTypeAndCons)
                .append(",");
    }

    /**
     * 创建表，如果表不存在的话
     */
    void createTable(SQLiteDatabase db) {
        if (createSql == null) {
            // Trims the trailing comma, e.g. json_content TEXT,id INTEGER, becomes json_content
            // TEXT,id INTEGER. The null check keeps this from running twice.
            columnDefs.deleteCharAt(columnDefs.length() - 1);
            createSql = String.format(Locale.CHINA, "CREATE TABLE IF NOT EXISTS %s (%s)",
                    tableName, columnDefs.toString());
        }
        // Runs on every operation; IF NOT EXISTS makes repeats no-ops but never alters an existing
        // table's columns.
        db.execSQL(createSql);
    }

    /**
     * 从Cursor中读取数据行
     */
    T readRow(Cursor cursor) {
        if (jsonMode) {
            return readJsonRow(cursor);
        } else {
            return readLegacyRow(cursor);
        }
    }

    /**
     * Any failure, such as a missing column, null text, bad JSON or failed instantiation, yields
     * null, which the caller skips.
     */
    protected T readJsonRow(Cursor cursor) {
        int index = cursor.getColumnIndex("json_content");
        try {
            T row = dataClass.newInstance();
            row.fromJson(new JSONObject(cursor.getString(index)));
            return row;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With jsonMode false and no override, every row reads as null and queries return nothing.
     */
    protected T readLegacyRow(Cursor cursor) {
        return null;
    }

    protected void writeJsonRow(ContentValues values, T data) {
        try {
            String json = data.toJson().toString();
            values.put("json_content", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void configureQuery(ConfigData cd) {
    }

    protected void configureDelete(DeleteClause dc) {
    }
}

package com.ss.android.lockscreen.config;

/**
 * The where clause and its args of one SQLiteDatabase.delete; both null delete every row.
 */
public class DeleteClause {
    public String whereClause;
    /**
     * Needs one entry for each ? placeholder in whereClause.
     */
    public String[] whereArgs;
}

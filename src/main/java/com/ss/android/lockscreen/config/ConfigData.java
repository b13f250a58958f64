package com.ss.android.lockscreen.config;

/**
 * The arguments of one SQLiteDatabase.query, filled by DbTable.configureQuery: columns, selection,
 * selection args, group by, having, order by and limit, in that order.
 */
public class ConfigData {
    /**
     * Every field starts null and stays so until a caller assigns it.
     */
    public String[] tags;
    public String name;
    public String[] aliases;
    public String description;
    public String icon;
    public String url;
    public String category;
}

package com.ss.android.lockscreen.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row that a DbTable stores as JSON in its json_content column.
 */
public abstract class DbRecord {

    public abstract JSONObject toJson() throws JSONException;

    /**
     * Must read back what toJson writes; the row keeps only that JSON.
     */
    public abstract void fromJson(JSONObject json) throws JSONException;
}

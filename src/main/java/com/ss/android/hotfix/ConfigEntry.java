/*
 * Public data holder for one named config entry; it is valid once it has a non-empty name and a
 * data array.
 */
package com.ss.android.hotfix;

import android.text.TextUtils;

import org.json.JSONArray;

public class ConfigEntry {
    public long timestamp;
    public String name;
    public String path;
    public int version;
    public JSONArray data;

    public boolean isValid() {
        return !TextUtils.isEmpty(this.name) && this.data != null;
    }
}

/*
 * Plain mutable pair of a string key and a long value with public fields.
 */
package com.ss.android.lockscreen.http.data;

public class CellKey {

    public CellKey() {

    }

    public CellKey(String key, long value) {
        this.key = key;
        this.value = value;
    }

    public String key;
    public long value;

}

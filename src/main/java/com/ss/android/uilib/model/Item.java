/*
 * Holds an int value, a boolean flag and a text label in final fields set once by the constructor.
 */
package com.ss.android.uilib.model;

public class Item {
    public final boolean flag;
    public final int value;
    public final String label;

    public Item(int value, boolean flag, String label) {
        this.value = value;
        this.flag = flag;
        this.label = label;
    }
}

package com.ss.android.pref;

/**
 * An extension a feed cell carries, parsed from the cell's JSON and kept by its class
 * (CellRef.addExtension / getExtension).
 */
public interface PrefKey {
}

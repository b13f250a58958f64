/*
 * Enumerates item kinds, each tied to a number from 1 to 6 that the V_ constants repeat as plain
 * ints; fromValue maps a number back to its kind.
 */
package com.ss.android.coremodel;

public enum ItemType {
    IMAGE(1),
    VIDEO(2),
    ESSAY(3),
    ARTICLE(4),
    ACTIVITY(5),
    BUZZ(6);

    public static final int V_IMAGE = 1;
    public static final int V_VIDEO = 2;
    public static final int V_ESSAY = 3;
    public static final int V_ARTICLE = 4;
    public static final int V_ACTIVITY = 5;
    public static final int V_BUZZ = 6;

    final int nativeInt;

    ItemType(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    /**
     * Returns the tied number, which is one more than ordinal(): VIDEO gives 2 here but has
     * ordinal 1.
     */
    public int getValue() {
        return this.nativeInt;
    }

    /**
     * Any number outside 1 to 6 yields null.
     */
    public static ItemType fromValue(int value) {
        switch (value) {
            case 1:
                return IMAGE;
            case 2:
                return VIDEO;
            case 3:
                return ESSAY;
            case 4:
                return ARTICLE;
            case 5:
                return ACTIVITY;
            case 6:
                return BUZZ;
            default:
                return null;
        }
    }
}

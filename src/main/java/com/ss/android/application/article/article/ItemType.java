/*
 * Maps five item kinds to fixed integer codes 1 to 5. The V_ constants repeat those codes as
 * compile-time int constants, and fromValue turns a code back into its constant.
 */
package com.ss.android.application.article.article;

public enum ItemType {
    IMAGE(1),
    VIDEO(2),
    ESSAY(3),
    ARTICLE(4),
    ACTIVITY(5);

    public static final int V_IMAGE = 1;
    public static final int V_VIDEO = 2;
    public static final int V_ESSAY = 3;
    public static final int V_ARTICLE = 4;
    public static final int V_ACTIVITY = 5;

    final int nativeInt;

    ItemType(int i) {
        nativeInt = i;
    }

    public int getValue() {
        return nativeInt;
    }

    /**
     * Any value outside 1 to 5 falls through the switch and returns null, so callers must handle a
     * missing type.
     */
    public static ItemType fromValue(int typeValue) {
        ItemType item = null;
        switch (typeValue) {
        case 1:
            item = ItemType.IMAGE;
            break;
        case 2:
            item = ItemType.VIDEO;
            break;
        case 3:
            item = ItemType.ESSAY;
            break;
        case 4:
            item = ItemType.ARTICLE;
            break;
        case 5:
            item = ItemType.ACTIVITY;
            break;
        }
        return item;
    }
}

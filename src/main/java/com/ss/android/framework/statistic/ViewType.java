package com.ss.android.framework.statistic;

/**
 * A view of the app that stat events name as their position: its name, its numeric kind and a
 * flag (false unless given).
 */
public class ViewType {
    private final String mName;
    private final int mType;
    private final boolean mFlag;

    public ViewType(String name, int type) {
        // The flag defaults to false.
        this(name, type, false);
    }

    public ViewType(String name, int type, boolean flag) {
        mName = name;
        mType = type;
        mFlag = flag;
    }

    public String getName() {
        return mName;
    }

    /** Its numeric kind; a share started from it reports this as its share type (21: a group). */
    public int getShareType() {
        // The same number passed as type.
        return mType;
    }

    /** The name the events report. */
    public String getValue() {
        // The same value as getName().
        return mName;
    }

}

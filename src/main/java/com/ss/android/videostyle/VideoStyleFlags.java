package com.ss.android.videostyle;

/**
 * The feed's video style switches, set once at startup (InitTask) from the saved init config or
 * the app data: the style bits of the double video list, the feed image position, the video
 * ending view and the download mode.
 */
public final class VideoStyleFlags {
    /**
     * volatile makes a startup write visible to reads on other threads. It does not make
     * read-then-write steps atomic.
     */
    public static volatile boolean feedImagePositionEnabled;
    public static volatile boolean videoEndingViewStyle;
    public static volatile boolean doubleVideoStyleBit0;
    public static volatile boolean doubleVideoStyleBit1;
    public static volatile boolean doubleVideoStyleBit2;
    public static volatile boolean doubleVideoStyleBit3;
    public static volatile boolean doubleVideoStyleBit4;
    public static volatile boolean downloadVideoMode;

    private VideoStyleFlags() {
    }
}

package com.ss.android.application.app.bus;

import java.util.ArrayList;

/** The categories of the top strip that get a red dot, and how the strip shows them. */
public class TopTabRedDotEvent {
    /**
     * The list is kept as given, so changing it later changes the event.
     */
    public final ArrayList<String> categories;
    public final int mode;

    public TopTabRedDotEvent(ArrayList<String> categories, int mode) {
        this.categories = categories;
        this.mode = mode;
    }
}

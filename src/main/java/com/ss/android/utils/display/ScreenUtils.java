package com.ss.android.utils.display;

import android.graphics.Point;
import android.view.Display;

/**
 * Screen measurements.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /** Writes the display's size in px into out (x width, y height). */
    public static void getScreenSize(Display display, Point out) {
        // getSize gives the area the app may use, which can be smaller than the physical screen.
        display.getSize(out);
    }
}

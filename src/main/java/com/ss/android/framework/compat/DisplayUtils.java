/*
 * Writes a display's width and height into a Point the caller supplies. From Honeycomb MR2 on it
 * uses Display.getSize; before that it uses the older getWidth and getHeight calls. The path is
 * picked once when the class loads.
 */
package com.ss.android.framework.compat;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class DisplayUtils {
    static LegacyDisplayImpl displayImpl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            displayImpl = new ModernDisplayImpl();
        } else {
            displayImpl = new LegacyDisplayImpl();
        }
    }

    /**
     * The size is filled in place and nothing is returned, so the caller must pass a non-null
     * Point, which it can reuse.
     */
    public static void getSize(Display display, Point size) {
        displayImpl.getSize(display, size);
    }

    private static class LegacyDisplayImpl {
        @SuppressWarnings("deprecation")
        public void getSize(Display display, Point size) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static class ModernDisplayImpl extends LegacyDisplayImpl {
        @Override
        public void getSize(Display display, Point size) {
            display.getSize(size);
        }
    }
}

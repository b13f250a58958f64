// Stand-in for the outside shrunk com.bytedance.common.utility.h: UIUtils under its shrunk name.
package com.bytedance.common.utility;

import android.content.Context;
import android.view.View;

public class h {

    public static boolean a(View view) {
        return UIUtils.isViewVisible(view);
    }

    public static void a(View view, int visibility) {
        UIUtils.setViewVisibility(view, visibility);
    }

    public static float a(Context context, float dp) {
        return UIUtils.dip2Px(context, dp);
    }

    public static void a(View view, int width, int height) {
        UIUtils.updateLayout(view, width, height);
    }

    public static void a(View view, int left, int top, int right, int bottom) {
        UIUtils.updateLayoutMargin(view, left, top, right, bottom);
    }

    public static int b(Context context) {
        return UIUtils.getScreenHeight(context);
    }
}

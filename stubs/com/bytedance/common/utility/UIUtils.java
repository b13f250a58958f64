// Stand-in for the outside com.bytedance.common.utility.UIUtils: view and screen helpers.
package com.bytedance.common.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UIUtils {

    /** A size or margin of this value leaves the current one as it is. */
    public static final int LAYOUT_PARAMS_KEEP = -3;

    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void updateLayout(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        if (width != LAYOUT_PARAMS_KEEP) {
            params.width = width;
        }
        if (height != LAYOUT_PARAMS_KEEP) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (left != LAYOUT_PARAMS_KEEP) {
            params.leftMargin = left;
        }
        if (top != LAYOUT_PARAMS_KEEP) {
            params.topMargin = top;
        }
        if (right != LAYOUT_PARAMS_KEEP) {
            params.rightMargin = right;
        }
        if (bottom != LAYOUT_PARAMS_KEEP) {
            params.bottomMargin = bottom;
        }
        view.setLayoutParams(params);
    }
}

// Stand-in for the outside com.bytedance.common.utility.UIUtils under the name one caller imports.
package com.bytedance.common.utility;

import android.content.Context;

public class UiUtils {

    public static float dpToPx(Context context, float dp) {
        return UIUtils.dip2Px(context, dp);
    }
}

// Stand-in for the outside shrunk com.bytedance.common.utility.j: UIUtils.setViewVisibility under its shrunk name.
package com.bytedance.common.utility;

import android.view.View;

public class j {

    public static void a(View view, int visibility) {
        UIUtils.setViewVisibility(view, visibility);
    }
}

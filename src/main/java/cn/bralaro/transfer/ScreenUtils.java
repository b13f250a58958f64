package cn.bralaro.transfer;

import android.content.Context;

public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

/*
 * Runnable that passes its stored Context to WifiApHelper.init when it runs.
 */
package cn.bralaro.core.ap.a;

import android.content.Context;

final class ContextInitTask implements Runnable {

    final Context context;

    ContextInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        WifiApHelper.init(context);
    }
}

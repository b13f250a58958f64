/*
 * Service that installs secondary dex files when created. onCreate queues MultiDex.install on a
 * pool thread; on success it writes version code 830 under "multidex_load_last_version_code" in
 * the private "app_setting" preferences and then stops itself. Binding is refused, since onBind
 * returns null.
 */
package com.jalnelin.multidex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.ss.android.framework.threadpool.ThreadPools;

public class MutiDexJobDispatchService extends Service {
    private static final String TAG = "MutiDexJobDispatchService";

    /**
     * Returns false immediately; the install finishes later on the pool thread, and its result
     * never reaches the caller.
     */
    private boolean tryInstallMultiDex(final Context context) {
        ThreadPools.execute(() -> {
            try {
                long startTime = System.currentTimeMillis();
                Log.v(TAG, "MultiDex install starts....");
                // Installs into the service's own application, not into the context passed in,
                // which is used only for the preferences.
                MultiDex.install(getApplication());
                SharedPreferences.Editor editor = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit();
                editor.putInt("multidex_load_last_version_code", 830);
                editor.apply();
                // Reached only if the install and the preference write succeed; any Exception is
                // caught and ignored, which skips stopSelf and leaves the service running.
                stopSelf();
                Log.d(TAG, "Time Cost:" + (System.currentTimeMillis() - startTime));
            } catch (Exception unused) {
            }
        });
        return false;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        tryInstallMultiDex(this);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Hands crash-reporting setup to the app's init registry. initCrash wraps the work in a task, and
 * when the registry runs that task it starts CrashSdk with a parameter provider. The provider
 * reads the shared request parameters and the device id when the SDK asks for them, not when the
 * task is built.
 */
package com.ss.android.application.app.core.crash;

import android.content.Context;

import com.bytedance.crash.CrashCommonParams;
import com.bytedance.crash.CrashSdk;
import com.ss.android.application.app.core.sdk.init.InitRegistry;
import com.ss.android.application.app.core.sdk.init.InitTask;
import com.ss.android.framework.app.info.AppInfoProvider;
import com.ss.android.framework.retrofit.BaseApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashInitializer {
    /**
     * Init task whose init starts the crash SDK; getName hands back the fixed NAME string.
     */
    private static class CrashInitTask implements InitTask {
        private static final String NAME = "com.ss.android.application.app.core.c.e.b.a$a";

        @Override
        public void init(Context context) {
            CrashSdk.init(context, new CrashCommonParams() {
                @Override
                public Map<String, Object> getCommonParams() {
                    // Copies the String-valued map into a new HashMap so it fits the Object-valued
                    // return type; a null map stays null rather than becoming an empty map.
                    Map<String, String> map = BaseApiClient.getCommonParams();
                    if (map == null) {
                        return null;
                    }
                    return new HashMap<String, Object>(map);
                }

                @Override
                public String getDeviceId() {
                    return AppInfoProvider.getInstance().getDeviceId();
                }

                @Override
                public String c() {
                    return null;
                }

                @Override
                public Map<String, Integer> d() {
                    return null;
                }

                @Override
                public List<String> e() {
                    return null;
                }
            },true,true,true);
        }

        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Synchronized on the class, so two threads calling at once register one after the other; each
     * call registers a new task object.
     */
    public static synchronized void initCrash(Context context) {
        InitRegistry.register(context, new CrashInitTask());
    }
}

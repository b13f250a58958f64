/*
 * Wires the performance monitor into start-up and into foreground tracking. initMonitor registers
 * a task. When that task runs, it picks the monitor settings URL and reads the log header; if a
 * header exists, it starts MonitorManager with a config provider and then attaches a PerfReporter
 * as the listener. registerPageStateListener works apart from that task: it forwards every
 * foreground and background change from ForegroundMonitor to MonitorManager on the ThreadPools
 * handler.
 */
package com.ss.android.application.app.core.fps;

import android.content.Context;

import com.bytedance.framwork.core.monitor.MonitorManager;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.AppApiUrls;
import com.ss.android.application.app.core.PerfReporter;
import com.ss.android.application.app.core.sdk.init.InitRegistry;
import com.ss.android.application.app.core.sdk.init.InitTask;
import com.ss.android.common.applog.HeaderProvider;
import com.ss.android.framework.config.ApiEndpoints;
import com.ss.android.framework.app.info.AppInfoProvider;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.retrofit.BaseApiClient;
import com.ss.android.framework.threadpool.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MonitorInitializer {
    /**
     * Each callback posts its work instead of calling MonitorManager directly, so the monitor is
     * told on the handler's thread and the page-change caller does not wait; pageName is not used.
     */
    public static void registerPageStateListener() {
        ForegroundMonitor.getInstance().addListener(
                new ForegroundMonitor.ForegroundListener() {
                    @Override
                    public void onForeground(String pageName) {
                        ThreadPools.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                MonitorManager.onForegroundChanged(true);
                            }
                        });
                    }

                    @Override
                    public void onBackground(String pageName) {
                        ThreadPools.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                MonitorManager.onForegroundChanged(false);
                            }
                        });
                    }
                });
    }

    private static class MonitorInitTask implements InitTask {
        private static final String NAME = "com.ss.android.application.app.core.c.e.a.c$a";

        @Override
        public void init(Context context) {
            // Exactly one settings URL goes into the list: the V2 one when
            // ApiEndpoints.isV2Enabled is true, otherwise the older one. The list is set before
            // init runs.
            List<String> settingUrls = new ArrayList<>();
            if (ApiEndpoints.isV2Enabled()) {
                settingUrls.add(AppApiUrls.appMonitorSettingsV2Url);
            } else {
                settingUrls.add(AppApiUrls.appMonitorSettingsUrl);
            }
            MonitorManager.setSettingUrls(settingUrls);
            JSONObject headerInfo = HeaderProvider.getHeader();
            // Without a header the monitor is not started at all: the failure goes to Crashlytics
            // as a logged exception, and no PerfReporter is attached.
            if (headerInfo == null) {
                Crashlytics.logException(new Exception("Init Monitor failed. Header is null"));
            } else {
                boolean success = MonitorManager.init(context, headerInfo, new MonitorManager.ConfigProvider() {

                    @Override
                    public String getSessionId() {
                        // No session id is supplied to the monitor.
                        return null;
                    }

                    @Override
                    public Map<String, String> getCommonParams() {
                        // Returns BaseApiClient's common parameter map directly; the crash task,
                        // by contrast, copies it into a new map.
                        return BaseApiClient.getCommonParams();
                    }

                    // Returns the current wall-clock time in milliseconds.
                    @Override
                    public long getCurrentTime() {
                        long time = 0;
                        try {
                            time = System.currentTimeMillis();
                        } catch (NumberFormatException ignored) {
                        }
                        return time;
                    }
                });
                // The listener is attached only after init reports success and getInstance returns
                // an object, so a failed init leaves the monitor without a PerfReporter.
                if (success) {
                    MonitorManager instance = MonitorManager.getInstance();
                    if (instance != null) {
                        instance.setListener(new PerfReporter());
                    }
                }
            }
        }
        @Override
        public String getName() {
            return NAME;
        }
    }

    /**
     * Called from StartupManager.start once the app config is loaded; each call registers a new
     * MonitorInitTask.
     */
    public static void initMonitor(Context context) {
        InitRegistry.register(context, new MonitorInitTask());
    }

}

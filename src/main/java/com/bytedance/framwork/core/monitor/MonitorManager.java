/*
 * Central monitoring controller: a process-wide singleton that collects device and app parameters,
 * loads and refreshes a remote JSON configuration, and decides which monitor logs are kept and
 * sent. init builds the instance. Its constructor wires a LogDispatcher, the timer,
 * MonitorReporter and the MonitorEventSender receiver, then applies any config cached in
 * SharedPreferences and starts a background fetch from the settings URLs. applyConfig copies a
 * fetched or cached config into many volatile fields, and the ReportConfig getters handed to
 * MonitorReporter derive URLs, batch sizes and retry timing from them. flush periodically polls
 * monitors, notifies listeners, checks disk space and refetches expired config. report uploads
 * batches, applies server commands from the response and backs off when the server is overloaded.
 */
package com.bytedance.framwork.core.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.apm.monitor.MonitorLogger;
import com.bytedance.article.common.monitor.backup.DbFileBackup;
import com.bytedance.article.common.monitor.backup.PermissionBackup;
import com.bytedance.article.common.monitor.backup.SdCardDirBackup;
import com.bytedance.article.common.monitor.backup.SharedPrefsBackup;
import com.bytedance.article.common.debuglog.DebugLogUploader;
import com.bytedance.article.common.dynamiclog.DynamicLogFileSource;
import com.bytedance.article.common.dynamiclog.DynamicLogManager;
import com.bytedance.article.common.monitor.file.FileReporter;
import com.bytedance.article.common.monitor.settings.SettingsReporter;
import com.bytedance.article.common.monitor.trace.TraceManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.baselib.network.NetworkAvailability;
import com.bytedance.frameworks.core.monitor.LogDispatcher;
import com.bytedance.frameworks.core.monitor.command.LogCommand;
import com.bytedance.frameworks.core.monitor.model.VersionInfo;
import com.bytedance.frameworks.core.monitor.report.MonitorReporter;
import com.bytedance.frameworks.core.monitor.report.ReportConfig;
import com.bytedance.frameworks.core.monitor.report.ReportResult;
import com.bytedance.frameworks.core.monitor.timer.MonitorTimer;
import com.bytedance.frameworks.core.monitor.timer.TimerCallback;
import com.bytedance.frameworks.core.thread.ThreadPoolManager;
import com.bytedance.frameworks.core.thread.ThreadTask;
import com.bytedance.framwork.core.monitor.internal.CpuMonitor;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.framwork.core.monitor.internal.MemoryMonitor;
import com.bytedance.framwork.core.monitor.internal.NetworkStatsMonitor;
import com.bytedance.framwork.core.monitor.internal.TraceModuleInitializer;
import com.bytedance.framwork.core.trace.TraceLogManager;
import com.bytedance.framwork.core.trace.TraceLogUploader;
import com.bytedance.framwork.core.utils.JsonUtils;
import com.monitor.cloudmessage.CloudMessageManager;
import com.monitor.cloudmessage.operations.DataStore;
import com.monitor.cloudmessage.utils.DataDecoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimerCallback, ReportConfig and Flushable, so the same object supplies report
 * settings and receives flush calls. Config is applied on a pool thread while the getters are read
 * elsewhere, which is why the config fields are volatile and applyConfig is synchronized.
 */
public class MonitorManager implements TimerCallback, ReportConfig, LogDispatcher.Flushable {

    /**
     * Callback run at most once, after configuration is ready and an instance exists; the list is
     * dropped after the first notification.
     */
    public interface InitListener {
        void onInitialized();
    }

    /**
     * Supplies values the monitor cannot derive itself. getCurrentTime feeds the LogDispatcher
     * time provider, getCommonParams can replace the query-parameter map used by buildUrl, and
     * getSessionId is attached to API logs.
     */
    public interface ConfigProvider {
        long getCurrentTime();

        Map<String, String> getCommonParams();

        String getSessionId();
    }

    /**
     * Fallback upload endpoints that getReportUrls uses for the monitor channel when the config
     * has no usable report_host_new list.
     */
    private final static List<String> defaultReportUrls = new ArrayList<>(Arrays.asList("http://mon.app-one.example/monitor/collect/", "http://mon.app-two.example/monitor/collect/", "http://mon.cloud-one.example/monitor/collect/", "http://mon.cloud-two.example/monitor/collect/"));
    /**
     * Settings endpoints tried in order by fetchConfig; they can be replaced only through
     * setSettingUrls, before init starts.
     */
    private static List<String> settingUrls = new ArrayList<>(Arrays.asList("http://mon.app-one.example/monitor/appmonitor/v2/settings", "http://monsetting.app-two.example/monitor/appmonitor/v2/settings"));
    /**
     * Listeners called through onReport on every flush; addListener keeps nulls and duplicates
     * out.
     */
    private static volatile List<ReportListener> listeners;
    /**
     * Set once the init listeners have run, so they fire at most once.
     */
    private static volatile boolean listenersNotified;
    /**
     * The single instance, assigned by init under the class lock but returned by getInstance only
     * after configLoaded becomes true.
     */
    private static volatile MonitorManager instance;
    /**
     * Set at the start of the constructor; from then on setSettingUrls is ignored.
     */
    private static volatile boolean initStarted;
    /**
     * True once a config has been applied, read from cache, or every fetch attempt has failed. It
     * gates getInstance and the config-ready notification.
     */
    private static volatile boolean configLoaded;
    private static List<InitListener> initListeners;

    static {
        // versionChangeState stays -1 until loadLocalConfig can parse the app's version code.
        listeners = new ArrayList<>();
        listenersNotified = false;
        inited = false;
        versionChangeState = -1;
    }

    private Context appContext;
    private JSONObject commonParams;
    /**
     * Created in the constructor before loadLocalConfig, because applying a cached config calls
     * flushLogs on it.
     */
    private LogDispatcher dispatcher;
    private ConfigProvider configProvider;
    /**
     * Callback handed to the memory, network-stats and trace monitors; null until setListener is
     * called.
     */
    private MonitorCallback listener;
    /**
     * Guards initTraceModule so TraceModuleInitializer runs only once per instance.
     */
    private volatile boolean traceInitialized;

    private static boolean inited;
    /**
     * Taken from file_upload_url in the config; null when the key is absent.
     */
    private volatile String fileUploadUrl;

    private volatile DebugLogUploader debugReporter;
    private volatile FileReporter fileReporter;
    private volatile SettingsReporter settingsReporter;
    private CpuMonitor cpuMonitor;
    private MemoryMonitor memoryMonitor;
    private NetworkStatsMonitor networkStatsMonitor;

    /**
     * -1 until loadLocalConfig can parse the current version code; then 1 if it differs from the
     * stored one or none was stored, else 2.
     */
    private static int versionChangeState = -1;

    /**
     * 本次启动的版本状态
     *
     * @return 1: 首次安装或者更新, 2: 正常启动
     */
    public int getVersionState() {
        return versionChangeState;
    }

    /**
     * Order matters here. appContext must be set before fillDeviceInfo reads the package manager,
     * and fillDeviceInfo may add the version_code that fillCommonParams copies. The dispatcher and
     * the CPU and memory monitors must exist before loadLocalConfig, because applying a cached
     * config calls dispatcher.flushLogs, cpuMonitor.setIntervals and memoryMonitor.setInterval.
     */
    private MonitorManager(Context context, JSONObject commonParams, ConfigProvider configProvider) {
        // Set first, so any later setSettingUrls call can no longer change the URLs.
        initStarted = true;
        this.appContext = context.getApplicationContext();
        this.commonParams = commonParams;
        fillDeviceInfo();
        this.configProvider = configProvider;
        fillCommonParams();
        MonitorTimer.register(this);
        MonitorReporter.setConfig(this);
        registerNetworkChecker();


        dispatcher = new LogDispatcher(context.getApplicationContext(), this);
        // Routes every event sent through MonitorEventSender into the dispatcher, tagged with
        // whether its type is present in the config's allow_log_type.
        MonitorEventSender.setReceiver(new MonitorEventSender.Receiver() {
            @Override
            public void addLog(String logType, String log) {
                dispatcher.addLog(logType, log, isLogTypeAllowed(logType));
            }
        });

        // Log timestamps come from the provider's clock; 0 only without a provider, which init
        // never allows.
        LogDispatcher.setTimeProvider(new LogDispatcher.TimeProvider() {
            @Override
            public long currentTime() {
                return configProvider == null ? 0 : configProvider.getCurrentTime();
            }
        });

        debugReporter = new DebugLogUploader(context);
        fileReporter = new FileReporter(context);
        settingsReporter = new SettingsReporter(context);
        cpuMonitor = new CpuMonitor();
        memoryMonitor = new MemoryMonitor(context);
        networkStatsMonitor = new NetworkStatsMonitor(context);

        // Runs last. It applies the cached config and starts the network fetch, which need the
        // version code in commonParamMap and the objects built above.
        loadLocalConfig();
        initDispatcherVersion();
    }

    /**
     * Runs each InitListener once and then drops the list. If the list is null, listenersNotified
     * stays false and a later call checks again.
     */
    private static void notifyInitListeners() {
        if (!listenersNotified) {
            if (initListeners != null) {
                for (InitListener init : initListeners) {
                    init.onInitialized();
                }
                initListeners = null;
                listenersNotified = true;
            }
        }
    }

    /**
     * Ignores null and already-registered listeners; any exception while adding is swallowed.
     */
    public static void addListener(ReportListener listener) {
        try {
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        } catch (Throwable ignored) {
        }
    }


    /**
     * Gives the cloud-message module read and delete access to stored logs through the dispatcher.
     */
    public void registerCloudCommands() {
        CloudMessageManager.setDataStore(new DataStore() {
            @Override
            public String[] parseKeys(JSONObject jsonObject) {
                // Without upload_type, a command covers every type in monitorTypes; otherwise it
                // covers each entry of the array.
                final JSONArray ua = jsonObject.optJSONArray("upload_type");
                if (ua == null) {
                    final String[] result = new String[MonitorManager.this.monitorTypes.size()];
                    for (int i = 0; i < MonitorManager.this.monitorTypes.size(); i++) {
                        result[i] = MonitorManager.this.monitorTypes.get(i);
                    }
                    return result;
                } else {
                    final String[] result = new String[ua.length()];
                    for (int i = 0; i < ua.length(); i++) {
                        result[i] = ua.optString(i);
                    }
                    return result;
                }
            }

            @Override
            public String read(long timestampFrom, long timestampTo, String keys) {
                // Builds the report for the given time range and keys directly from the
                // dispatcher's store.
                return MonitorManager.this.getDispatcher().buildReport(timestampFrom, timestampTo, keys);
            }

            @Override
            public void write(long timestampFrom, long timestampTo, String toRemove) {
                // Deletes logs of the given keys within the time range from the dispatcher's
                // store.
                MonitorManager.this.getDispatcher().deleteLogs(timestampFrom, timestampTo, toRemove);
            }
        });

    }

    /**
     * Replaces the settings URL list rather than appending to it. Ignored once init has started,
     * and ignored for a null or empty list.
     */
    public static void setSettingUrls(List<String> urls) {
        if (initStarted) {
            return;
        }
        if (urls != null && urls.size() > 0) {
            settingUrls.clear();
            for (String s : urls) {
                settingUrls.add(s);
            }
        }
    }

    public void setListener(MonitorCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns null until configLoaded is true, even when init has already built the instance, so
     * callers must handle null in that window.
     */
    public static MonitorManager getInstance() {
        if (configLoaded) {
            return instance;
        }
        return null;
    }

    /**
     * @param context
     * @param commonParams
     */
    public static boolean init(final Context context, final JSONObject commonParams, ConfigProvider configProvider) {
        // Double-checked locking builds the single instance. The first call returns false for a
        // null context, empty commonParams or null provider; every call after the instance exists
        // returns true, whatever its arguments.
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    if (context == null) {
                        return false;
                    }
                    if (commonParams == null || commonParams.length() <= 0) {
                        return false;
                    }
                    if (configProvider == null) {
                        return false;
                    }
                    // Construction already loads the cached config and starts the fetch; the
                    // remaining setup below runs after instance is assigned.
                    instance = new MonitorManager(context, commonParams, configProvider);
                    instance.initTraceOnLollipop();

                    // Dynamic logging starts 5 seconds later on the main thread, using the
                    // caller's context and params.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DynamicLogManager.init(context, commonParams);
                        }
                    }, 5000);
                    CloudMessageManager.init(context);
                    instance.registerCloudCommands();
                }
            }
        }
        if (Logger.isDebug()) {
            MonitorLogger.log(MonitorLogger.settingTag, "init successed, and config got status is " + configLoaded);
        }
        // Checked on every call. When config was loaded from cache during construction, the ready
        // notification and init listeners fire here, because applyConfig skipped them while
        // instance was still null. Each later init call repeats onConfigReady.
        if (configLoaded) {
            ConfigStateNotifier.getInstance().onConfigReady();
            notifyInitListeners();
        }
        return true;
    }


    /**
     * Log types of the monitor channel, returned by getLogTypes and used as the default key set
     * for cloud commands.
     */
    private final List<String> monitorTypes = Arrays.asList("timer", "count", "debug_real", "disk",
            "memory", "cpu", "fps", "traffic",
            "start", "page_load", "image_monitor", "api_all",
            "api_error", "common_log", "service_monitor", "performance_monitor",
            "ui_action");
    /**
     * Query parameters that buildUrl appends to every request URL; fillCommonParams may replace
     * this map with the provider's own.
     */
    private Map<String, String> commonParamMap = new HashMap<>();


    /**
     * Writes OS and device fields into the caller's commonParams object, overwriting any values
     * already there. version_name, app_version, version_code and package are filled only when
     * empty, and PackageInfo is fetched at most once. Any exception silently stops the remaining
     * fills, so later keys may be missing.
     */
    private void fillDeviceInfo() {
        try {
            this.commonParams.put("os", "Android");
            this.commonParams.put("device_platform", "android");
            this.commonParams.put("os_version", Build.VERSION.RELEASE);
            this.commonParams.put("os_api", Build.VERSION.SDK_INT);
            this.commonParams.put("device_model", Build.MODEL);
            this.commonParams.put("device_brand", Build.BRAND);
            this.commonParams.put("device_manufacturer", Build.MANUFACTURER);

            PackageInfo packageInfo = null;
            if (TextUtils.isEmpty(this.commonParams.optString("version_name"))) {
                packageInfo = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(),
                        PackageManager.GET_ACTIVITIES);
                this.commonParams.put("version_name", packageInfo.versionName);
            }
            if (TextUtils.isEmpty(this.commonParams.optString("app_version"))) {
                // app_version falls back to version_name, which was filled just above if it was
                // empty.
                this.commonParams.put("app_version", this.commonParams.optString("version_name"));
            }
            if (TextUtils.isEmpty(this.commonParams.optString("version_code"))) {
                if (packageInfo == null) {
                    packageInfo = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
                }
                this.commonParams.put("version_code", packageInfo.versionCode);
            }
            if (TextUtils.isEmpty(this.commonParams.optString("package"))) {
                this.commonParams.put("package", this.appContext.getPackageName());
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * When the provider returns a map, that map object itself becomes commonParamMap and the
     * defaults below are put into it. Keys the provider already set are kept; the others come from
     * commonParams or fixed values.
     */
    private void fillCommonParams() {
        if (configProvider != null && configProvider.getCommonParams() != null) {
            commonParamMap = configProvider.getCommonParams();
        }
        if (!commonParamMap.containsKey("aid")) {
            commonParamMap.put("aid", commonParams.optString("aid"));
        }
        if (!commonParamMap.containsKey("device_id")) {
            commonParamMap.put("device_id", commonParams.optString("device_id"));
        }
        if (!commonParamMap.containsKey("device_platform")) {
            commonParamMap.put("device_platform", "android");
        }

        if (!commonParamMap.containsKey("update_version_code")) {
            commonParamMap.put("update_version_code", commonParams.optString("update_version_code"));
        }
        if (!commonParamMap.containsKey("version_code")) {
            commonParamMap.put("version_code", commonParams.optString("version_code"));
        }
        if (!commonParamMap.containsKey("channel")) {
            commonParamMap.put("channel", commonParams.optString("channel"));
        }
    }


    /**
     * sharedPreferences里取出的全部配置信息
     */
    private void loadLocalConfig() {
        // Reads the cached config and the last recorded version code from the monitor_config
        // preferences.
        final SharedPreferences sharedPreferences = appContext.getSharedPreferences("monitor_config", Context.MODE_PRIVATE);

        final String localConfigText = sharedPreferences.getString("monitor_net_config", null);
        final int currentCode = sharedPreferences.getInt("app_version_code", -1);
        final String versionCode = commonParamMap.get("version_code");
        // Example: a stored code of 100 and a current code of 101 give state 1 and store 101. No
        // stored value (-1) also gives 1, and a version_code that does not parse as an int leaves
        // the state at -1.
        try {
            int newCode = Integer.parseInt(versionCode);
            if (newCode != currentCode) {
                versionChangeState = 1;
                sharedPreferences.edit().putInt("app_version_code", newCode).apply();
            } else {
                versionChangeState = 2;
            }
        } catch (Exception ignored) {
        }

        // configLoaded is set before parsing, so it is true after this block even when the cached
        // text is not valid JSON. Because it is already true, applyConfig does not call
        // onConfigReady; init does so instead.
        if (localConfigText != null && !TextUtils.isEmpty(localConfigText)) {
            try {
                configLoaded = true;
                applyConfig(new JSONObject(localConfigText));
                if (Logger.isDebug()) {
                    MonitorLogger.log(MonitorLogger.settingTag, "config got is succeeded, which from local cache ");
                }
            } catch (Exception e) {
                Log.e("monitor_config", "配置信息读取失败");
            }
        }

        // traceModuleSwitch stays 0 until applyConfig sets it (default 1 there), so the trace log
        // starts here only when a cached config was applied. A per-file limit of 10 or less uses
        // TraceLogManager's own default.
        if (traceModuleSwitch == 1) {
            if (everyFileLimitedSize <= 10) {
                TraceLogManager.init(appContext);
            } else {
                TraceLogManager.init(appContext, everyFileLimitedSize);
            }
            TraceLogManager.getInstance().setCommonParams(commonParams);
            startTraceLogUpload();
        }
        // Always attempts a fetch. On first run lastSettingsFetchTime is 0, so the config counts
        // as expired.
        fetchConfig(false);
    }


    /**
     * Fetches settings on a pool thread when forced or expired, and only while the network is
     * available. The interval is first raised to at least 600 seconds. The fetch time is recorded
     * before the task runs, so another call within the interval does not start a second fetch.
     */
    void fetchConfig(final boolean force) {
        if (fetchSettingInterval < 10 * 60) {
            fetchSettingInterval = 10 * 60;
        }
        if (Logger.isDebug()) {
            MonitorLogger.log(MonitorLogger.settingTag, "config will query from net ");
        }
        if (force || isConfigExpired()) {
            if (MonitorNetUtil.isNetworkAvailable(appContext)) {
                synchronized (MonitorManager.class) {
                    lastSettingsFetchTime = System.currentTimeMillis();
                }
                try {
                    ThreadPoolManager.getInstance().execute(new ThreadTask() {
                        @Override
                        public void run() {
                            try {
                                if (commonParamMap != null) {
                                    // URLs are tried in order. The first request that does not
                                    // throw ends the loop, even if it returned null, and later
                                    // URLs are not tried.
                                    for (String queryUrl : settingUrls) {
                                        StringBuilder param = new StringBuilder(buildUrl(queryUrl));
                                        // buildUrl always adds a query string, so this flag can be
                                        // joined with '&'.
                                        String toReport = param.append("&encrypt=close").toString();
                                        byte[] response;
                                        try {
                                            // encryptSwitch holds the value from the last applied
                                            // config, true by default.
                                            response = MonitorNetUtil.fetch(toReport, null, encryptSwitch);
                                            if (response != null) {
                                                saveConfig(new JSONObject(new String(response)));
                                            }
                                            if (Logger.isDebug()) {
                                                MonitorLogger.log(MonitorLogger.settingTag, "config is got from net ");
                                            }
                                            return;
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                    }
                                    // Reached only when every URL threw. Marks config as loaded
                                    // anyway, so getInstance stops returning null.
                                    if (!configLoaded) {
                                        configLoaded = true;
                                        ConfigStateNotifier.getInstance().onConfigReady();
                                    }
                                }
                            } catch (Throwable e) {
                                // Same fallback for any other failure inside the task.
                                if (!configLoaded) {
                                    configLoaded = true;
                                    ConfigStateNotifier.getInstance().onConfigReady();
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Compares elapsed seconds with fetchSettingInterval. Example: 700,000 ms since the last fetch
     * is 700 s, which exceeds a 600 s interval.
     */
    private boolean isConfigExpired() {
        final long time = System.currentTimeMillis();
        return (time - lastSettingsFetchTime) / 1000 > fetchSettingInterval;
    }

    /**
     * sharedPreferences里面保存的data字段里面的信息
     *
     * @param result
     */
    private void saveConfig(JSONObject result) {
        // Expects the settings under a data key. The inner object is applied first and only then
        // persisted with the refresh time. A response without data throws before applyConfig, the
        // exception is swallowed, and nothing is changed or stored.
        if (result != null && result.length() > 0) {
            try {
                applyConfig(result.getJSONObject("data"));
                if (!configLoaded) {
                    configLoaded = true;
                    ConfigStateNotifier.getInstance().onConfigReady();
                }
                final SharedPreferences.Editor editor = appContext.getSharedPreferences("monitor_config", Context.MODE_PRIVATE).edit();
                editor.putLong("monitor_configure_refresh_time", System.currentTimeMillis());
                editor.putString("monitor_net_config", result.getJSONObject("data").toString());
                editor.apply();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * An empty or null config clears only the API lists and report hosts; every other setting
     * keeps its previous value.
     */
    synchronized void applyConfig(JSONObject config) {
        if (config == null || config.length() <= 0) {
            apiBlackList = null;
            apiAllowList = null;
            reportHosts = null;
            return;
        }

        apiBlackList = JsonUtils.getStringList(config, "api_black_list");
        apiBlackListPatterns = JsonUtils.getPatternList(config, "api_black_list");
        apiAllowList = JsonUtils.getStringList(config, "api_allow_list");
        apiAllowListPatterns = JsonUtils.getPatternList(config, "api_allow_list");

        imageAllowList = JsonUtils.getStringList(config, "image_allow_list");

        // Keeps only non-empty hosts with a dot after the first character. If none qualify,
        // reportHosts becomes null and getReportUrls falls back to the defaults.
        List<String> hosts = new ArrayList<>();
        try {
            JSONArray array = config.optJSONArray("report_host_new");
            if (array != null && array.length() > 0) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    String host = array.getString(i);
                    if (!TextUtils.isEmpty(host) && host.indexOf('.') > 0) {
                        hosts.add(host);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (!hosts.isEmpty()) {
            this.reportHosts = hosts;
        } else {
            this.reportHosts = null;
        }

        // Missing keys take the defaults given here. fetch_setting_interval and
        // more_channel_stop_interval are in seconds, as isConfigExpired and getStopInterval treat
        // them.
        fetchSettingInterval = config.optLong("fetch_setting_interval", 20 * 60);
        pollingInterval = config.optInt("polling_interval", 120);
        onceMaxCount = config.optInt("once_max_count", 100);
        maxRetryCount = config.optInt("max_retry_count", 4);
        reportFailBaseTime = config.optInt("report_fail_base_time", 15);
        disableReportError = config.optInt("disable_report_error", 0);
        enableNetStats = config.optInt("enable_net_stats", 0);
        commonMonitorSwitch = config.optInt("common_monitor_switch", 1);
        debugRealSwitch = config.optInt("debug_real_switch", 1);
        logSendSwitch = config.optInt("log_send_switch", 1);
        moreChannelStopInterval = config.optLong("more_channel_stop_interval", 30 * 60);
        logRemoveSwitch = config.optBoolean("log_remvove_switch", false);
        allowLogTypes = config.optJSONObject("allow_log_type");
        allowMetricTypes = config.optJSONObject("allow_metric_type");
        allowServiceNames = config.optJSONObject("allow_service_name");

        // Read here, but acted on by loadLocalConfig and startTraceLogUpload.
        traceModuleSwitch = config.optInt("is_init_trace_module_switch", 1);
        everyFileLimitedSize = config.optLong("every_file_limited_size", 0);
        uploadTraceLogSwitch = config.optInt("upload_trace_log_switch", 0);
        storeTraceLog = config.optInt("store_trace_log", 1);
        encryptSwitch = config.optBoolean("monitor_encrypt_switch", true);
        imageSampleInterval = config.optLong("image_sample_interval", 120);

        uploadDebugSwitch = config.optBoolean("upload_debug_switch", true);
        uploadFileSwitch = config.optBoolean("upload_file_switch", true);
        fileUploadUrl = config.optString("file_upload_url", null);
        catonInterval = config.optLong("caton_interval", 70);

        // CPU and memory monitor timing is pushed into the monitors at once, so they must already
        // exist when a config is applied.
        long cpuDuration = config.optLong("cpu_monitor_interval", 300);
        long cpuSampleInterval = config.optLong("cpu_sample_interval", 60);
        cpuMonitor.setIntervals(cpuDuration, cpuSampleInterval);

        long memoryDuration = config.optLong("mem_monitor_interval", 30);
        memoryMonitor.setInterval(memoryDuration);

        monitorLogMaxSaveCount = config.optLong("monitor_log_max_save_count", 40000);
        localMonitorMinFreeDisk = config.optLong("local_monitor_min_free_disk", 150);
        localMonitorSwitch = config.optBoolean("local_monitor_switch", true);
        dynamicLogSwitch = config.optBoolean("dynamic_log_switch", false);

        // Dynamic logging stays paused unless the config turns dynamic_log_switch on.
        DynamicLogManager.setPaused(!dynamicLogSwitch);

        if (dispatcher != null) {
            dispatcher.flushLogs();
        }

        // Only the first apply announces readiness; later applies skip it.
        if (!configLoaded) {
            configLoaded = true;
            ConfigStateNotifier.getInstance().onConfigReady();
        }

        // instance is still null during the constructor's cached apply, so in that case listeners
        // wait for init to notify them.
        if (instance != null) {
            notifyInitListeners();
        }
        // Starts trace log upload only when upload_trace_log_switch is 1.
        this.startTraceLogUpload();
    }


    public long getCatonInterval() {
        return this.catonInterval;
    }

    private void initDispatcherVersion() {
        if (this.dispatcher == null) {
            return;
        }

        try {
            VersionInfo reportInfo = new VersionInfo(commonParams.optString("version_code"),
                    commonParams.optString("version_name"),
                    commonParams.optString("manifest_version_code"),
                    commonParams.optString("update_version_code"));
            this.dispatcher.save(reportInfo);
        } catch (Exception ignored) {
        }

    }

    /**
     * Starts TraceManager only on API level 21 and above; any failure is ignored.
     */
    private void initTraceOnLollipop() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                TraceManager.getInstance().start();
            }
        } catch (Throwable ignored) {
        }
    }

    public LogDispatcher getDispatcher() {
        return this.dispatcher;
    }

    /**
     * Checks the API against both the plain strings and the compiled patterns read from
     * api_allow_list.
     */
    boolean isApiAllowed(String api) {
        return JsonUtils.matches(api, apiAllowList, apiAllowListPatterns);
    }

    /**
     * Same check against the strings and patterns read from api_black_list.
     */
    boolean isApiBlocked(String api) {
        return JsonUtils.matches(api, apiBlackList, apiBlackListPatterns);
    }

    protected boolean isLocalMonitorEnabled() {
        return localMonitorSwitch;
    }

    /**
     * A type is allowed when allow_log_type has an entry for it, whatever the entry's value;
     * block_monitor is looked up under caton_monitor. With no config applied, every type is
     * disallowed.
     */
    public boolean isLogTypeAllowed(String type) {
        if (allowLogTypes == null || TextUtils.isEmpty(type)) {
            return false;
        }
        if (TextUtils.equals(type, "block_monitor")) {
            type = "caton_monitor";
        }
        return allowLogTypes.opt(type) != null;
    }

    /**
     * Same presence check against allow_metric_type; false before any config is applied.
     */
    boolean isMetricTypeAllowed(String type) {
        if (allowMetricTypes == null || TextUtils.isEmpty(type)) {
            return false;
        }
        return allowMetricTypes.opt(type) != null;
    }

    /**
     * Same presence check against allow_service_name.
     */
    boolean isServiceAllowed(String name) {
        if (allowServiceNames == null || TextUtils.isEmpty(name)) {
            return false;
        }
        return allowServiceNames.opt(name) != null;
    }

    /**
     * True only when log_send_switch is exactly 1; flush uses it to decide whether to re-enable
     * sending after an overload backoff.
     */
    boolean isLogSendEnabled() {
        return logSendSwitch == 1;
    }

    public int getNetworkType() {
        return NetworkUtils.getNetworkType(appContext.getApplicationContext()).getValue();
    }

    /**
     * Periodic work. It first ends an overload backoff, then polls the memory and CPU monitors,
     * notifies report listeners, initializes the trace module once, and finally checks disk space
     * and refetches config.
     */
    @Override
    public void flush() {
        // Example: a backoff of 300,000 ms set at time T is cleared by a flush at T+300,001. With
        // a backoff of 0 (never overloaded, or after a successful upload), this branch runs on
        // every flush.
        if (System.currentTimeMillis() - serverBusyTime > serverBusyBackoff) {
            serverOverloaded = false;
            if (dispatcher != null) {
                dispatcher.setEnabled(isLogSendEnabled());
            }
        }

        pollMemoryMonitor();
        pollCpuMonitor();

        // A throwing listener stops the remaining listeners for this round.
        try {
            for (ReportListener listener : listeners) {
                listener.onReport();
            }
        } catch (Throwable ignored) {
        }

        initTraceModule();

        // A non-positive fetch_setting_interval from the config turns off both the disk check and
        // the refetch here.
        if (fetchSettingInterval <= 0) {
            return;
        }
        checkLocalStorage();

        fetchConfig(false);
    }

    /**
     * Time of the last disk check; its initial 0 makes the first flush check immediately.
     */
    private long lastDiskCheckTime;

    /**
     * At most once every 10 minutes, turns local monitoring off when free space on the data
     * partition drops below local_monitor_min_free_disk megabytes; for example, 150 MB is
     * 157,286,400 bytes. The switch stays off until a later config sets local_monitor_switch
     * again, and the event reports the free space in MB.
     */
    private void checkLocalStorage() {
        long now = System.currentTimeMillis();
        if (now - lastDiskCheckTime > 10 * 60 * 1000) {
            lastDiskCheckTime = now;
            try {
                if (localMonitorSwitch) {
                    File dir = Environment.getDataDirectory();
                    long availableSpace = dir.getFreeSpace();
                    if (availableSpace < localMonitorMinFreeDisk * 1024L * 1024L) {
                        localMonitorSwitch = false;
                        JSONObject extra = new JSONObject();
                        extra.put("romFree", availableSpace / 1024 / 1024);
                        MonitorEventSender.monitorEvent("check_local_monitor_switch_off", extra, null);

                        getDispatcher().runCommand(LogCommand.create(5));
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void pollCpuMonitor() {
        if (cpuMonitor != null) {
            cpuMonitor.poll();
        }
    }

    private void pollMemoryMonitor() {
        if (memoryMonitor != null) {
            memoryMonitor.poll(listener);
        }
    }

    /**
     * The flag is set before the call, so an initializer that fails is not retried.
     */
    private void initTraceModule() {
        if (this.traceInitialized) {
            return;
        }
        this.traceInitialized = true;
        TraceModuleInitializer.init(this.appContext, this.listener);
    }


    /**
     * Values of zero or below, including the unset 0, fall back to 120.
     */
    @Override
    public int getPollingInterval() {
        return pollingInterval <= 0 ? 120 : pollingInterval;
    }

    /**
     * Values of zero or below fall back to 100.
     */
    @Override
    public int getOnceMaxCount() {
        return onceMaxCount <= 0 ? 100 : onceMaxCount;
    }

    /**
     * The monitor channel (or an empty bid) gets the configured hosts. Otherwise it gets the
     * default list, which is then kept in reportHosts until the next applyConfig. The exception
     * channel has one fixed URL, and any other bid gets an empty list.
     */
    @Override
    public List<String> getReportUrls(String bid) {

        if (TextUtils.isEmpty(bid) || TextUtils.equals(bid, "monitor")) {
            if (reportHosts == null || reportHosts.isEmpty()) {
                reportHosts = defaultReportUrls;
            }
            return reportHosts;
        }
        if (TextUtils.equals(bid, "exception")) {
            return Arrays.asList("http://abn.app-one.example/collect/");
        }
        return Collections.emptyList();
    }


    /**
     * Built lazily on the first getChannels call.
     */
    private List<String> allChannels;

    @Override
    public List<String> getChannels() {
        if (allChannels == null) {
            allChannels = Arrays.asList("monitor", "exception");
        }
        return allChannels;
    }

    /**
     * Unknown channels yield null rather than an empty list.
     */
    @Override
    public List<String> getLogTypes(String channel) {
        if (TextUtils.isEmpty(channel) || TextUtils.equals(channel, "monitor")) {
            return monitorTypes;
        }
        if (TextUtils.equals(channel, "exception")) {
            return Arrays.asList("block_monitor");
        }
        return null;
    }

    /**
     * Inverse of getLogTypes: only block_monitor goes to the exception channel, and every other
     * type, including null, goes to monitor.
     */
    @Override
    public String getChannel(String monitorType) {
        if (TextUtils.equals(monitorType, "block_monitor")) {
            return "exception";
        }
        return "monitor";
    }

    /**
     * Taken from monitor_log_max_save_count (default 40000); 0 until a config is applied.
     */
    @Override
    public long getMaxSaveCount() {
        return monitorLogMaxSaveCount;
    }

    /**
     * Returns the live object; getCommonParamsCopy returns a copy.
     */
    @Override
    public JSONObject getCommonParams() {
        return commonParams;
    }

    /**
     * Values of zero or below fall back to 4.
     */
    @Override
    public int getMaxRetryCount() {
        return this.maxRetryCount <= 0 ? 4 : this.maxRetryCount;
    }

    /**
     * Values of zero or below fall back to 15.
     */
    @Override
    public int getReportFailBaseTime() {
        return this.reportFailBaseTime <= 0 ? 15 : this.reportFailBaseTime;
    }

    /**
     * The config stores seconds, converted here to milliseconds. Example: 600 gives 600,000 ms,
     * and 0 gives the default of 1,800,000 ms.
     */
    @Override
    public long getStopInterval() {
        return this.moreChannelStopInterval == 0 ? 1800 * 1000 : this.moreChannelStopInterval * 1000;
    }

    /**
     * Always true while the server is overloaded; otherwise it follows the config's remove switch.
     */
    @Override
    public boolean isRemoveSwitchOn() {
        return serverOverloaded ? serverOverloaded : logRemoveSwitch;
    }

    /**
     * Uploads one batch to the channel URL with the common parameters. errorCode 1 selects gzip;
     * any other value sends uncompressed. The status is 200 on success, the HTTP status for an
     * HttpResponseException, or -1 for any other failure, including a response that cannot be
     * parsed as JSON.
     */
    @Override
    public ReportResult report(long id, String channel, byte[] logs, int errorCode,
                               String apiKey) {
        byte[] response;
        final ReportResult result = new ReportResult();
        try {
            String url = buildUrl(channel);
            if (errorCode == 1) {
                response = MonitorNetUtil.upload(id, url, logs, MonitorNetUtil.CompressType.GZIP, apiKey, this.encryptSwitch);
            } else {
                response = MonitorNetUtil.upload(id, url, logs, MonitorNetUtil.CompressType.NONE, apiKey, this.encryptSwitch);
            }
            // Any successful upload ends the overload sequence, so the next overload starts again
            // at 5 minutes and the next flush re-enables sending.
            this.busyRetryCount = 0;
            this.serverBusyBackoff = 0;

            result.statusCode = 200;

            // The response's data field is decoded and applied as server commands. If decoding
            // fails, the undecoded outer object is returned instead.
            JSONObject jsonObject = new JSONObject(new String(response));
            try {
                String data = jsonObject.optString("data");
                jsonObject = new JSONObject(DataDecoder.decode(data.getBytes()));
                applyRemoteConfigs(jsonObject);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            result.response = jsonObject;
        } catch (Throwable e) {
            if (e instanceof HttpResponseException) {
                result.statusCode = ((HttpResponseException) e).getStatusCode();
            } else {
                result.statusCode = -1;
            }
            // 503 and 509 mean the server is busy. Sending stops, removal is forced through
            // isRemoveSwitchOn, and the backoff grows from 5 to 15 to 30 minutes for the third and
            // later consecutive overloads. Debug uploads stay off until a config sets
            // upload_debug_switch again.
            if (result.statusCode == HttpURLConnection.HTTP_UNAVAILABLE ||
                    result.statusCode == 509) {
                Log.e("monitor_response_code", "response code " + result.statusCode);
                serverOverloaded = true;
                serverBusyTime = System.currentTimeMillis();
                if (dispatcher != null) {
                    dispatcher.setEnabled(false);
                }
                if (busyRetryCount == 0) {
                    serverBusyBackoff = 5 * 60 * 1000;
                } else
                    if (busyRetryCount == 1) {
                        serverBusyBackoff = 15 * 60 * 1000;
                    } else {
                        serverBusyBackoff = 30 * 60 * 1000;
                    }
                busyRetryCount++;
                uploadDebugSwitch = false;
            }
        }
        return result;
    }

    /**
     * Acts on the configs object inside a decoded upload response.
     */
    private void applyRemoteConfigs(JSONObject config) {
        if (config == null || config.length() <= 0) {
            return;
        }
        JSONObject configs = config.optJSONObject("configs");
        if (configs == null || configs.length() <= 0) {
            return;
        }
        // Debug settings go to both the debug uploader and the settings reporter, and only while
        // uploadDebugSwitch is true.
        JSONObject debugSettings = configs.optJSONObject("debug_settings");
        if (debugSettings != null && debugSettings.length() > 0 && uploadDebugSwitch) {
            debugReporter.upload(debugSettings);
            settingsReporter.report(debugSettings);
        }
        JSONObject fileSettings = configs.optJSONObject("file_settings");
        // Each backup runs only when type names it and the boolean of the same name is also true,
        // so at most one backup runs per response. fileReporter receives the settings whatever the
        // type.
        if (fileSettings != null && fileSettings.length() > 0 && uploadFileSwitch) {
            String type = fileSettings.optString("type");
            boolean isDynamicFileBack = fileSettings.optBoolean("dynamic_file_back");
            if ("dynamic_file_back".equals(type) && isDynamicFileBack) {
                DynamicLogFileSource.registerFileSource(fileSettings.optString("dynamic_file_pattern"));
            }
            boolean spFileBack = fileSettings.optBoolean("sp_file_back");
            if ("sp_file_back".equals(type) && spFileBack) {
                SharedPrefsBackup.backup(appContext);
            }
            boolean sdcardDirBack = fileSettings.optBoolean("sd_card_dir_back");
            if ("sd_card_dir_back".equals(type) && sdcardDirBack) {
                SdCardDirBackup.backup(appContext);
            }
            boolean permissionBack = fileSettings.optBoolean("permission_back");
            if ("permission_back".equals(type) && permissionBack) {
                PermissionBackup.backup(appContext);
            }
            boolean dbFileBack = fileSettings.optBoolean("db_file_back");
            String dbPathList = fileSettings.optString("db_file_name");
            if ("db_file_back".equals(type) && dbFileBack) {
                DbFileBackup.backup(appContext, dbPathList);
            }

            fileReporter.report(fileSettings);
        }
        //cloud message
        if (!CloudMessageManager.getInstance().isDisabled()) {
            // Commands are handed over one by one, in array order, unless the cloud module is
            // disabled.
            JSONArray cloudCommands = configs.optJSONArray("cloud_commands");
            if (cloudCommands != null) {
                for (int i = 0; i < cloudCommands.length(); i++) {
                    String command = cloudCommands.optString(i);
                    CloudMessageManager.getInstance().handleCommand(command);
                }
            }
        }
    }

    /**
     * Skips empty URIs, blocked APIs and hosts in image_allow_list. The log is stored when error
     * reporting is enabled or local monitoring is on, and the flag passed to addLog is true only
     * when disable_report_error is 0.
     */
    void reportApiError(long duration, long timestamp, String uri, String ip, String traceCode, int status, JSONObject extra) {
        if (uri == null || uri.length() == 0) {
            return;
        }
        if (isApiBlocked(uri) || isHostAllowed(uri)) {
            return;
        }
        JSONObject logObject = buildLogJson("api_error", duration, timestamp, uri, ip, traceCode, status);
        // Extra keys overwrite built fields of the same name.
        mergeJson(logObject, extra);
        if (logObject == null || logObject.length() <= 0) {
            return;
        }
        if (dispatcher == null) {
            return;
        }
        if (disableReportError == 0 || isLocalMonitorEnabled()) {
            dispatcher.addLog("api_error", logObject.toString(), disableReportError == 0);
        }
    }


    /**
     * Nothing is logged while offline. The log is kept when the URI is allow-listed, net stats are
     * on, or local monitoring is on; the addLog flag is true only in the first two cases.
     */
    void reportApiAll(long duration, long timestamp, String uri, String ip, String traceCode, int status, JSONObject extra) {
        if (isApiBlocked(uri)) {
            return;
        }
        if (isHostAllowed(uri)) {
            return;
        }
        if (!MonitorNetUtil.isNetworkAvailable(appContext)) {
            return;
        }
        JSONObject logObject = buildLogJson("api_all", duration, timestamp, uri, ip, traceCode, status);
        mergeJson(logObject, extra);
        if (logObject == null) {
            return;
        }
        if (dispatcher == null) {
            return;
        }
        if (isApiAllowed(uri) || enableNetStats != 0 || isLocalMonitorEnabled()) {
            dispatcher.addLog("api_all", logObject.toString(), isApiAllowed(uri) || enableNetStats != 0);
        }
    }

    /**
     * Copies every top-level key of source into target, replacing existing values; a JSONException
     * stops the copy partway.
     */
    private void mergeJson(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return;
        }
        if (source.length() <= 0) {
            return;
        }
        try {
            Iterator<String> it = source.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object value = source.get(key);
                target.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty tag or when any put fails. trace_code is always present, empty
     * when none was given, and timestamp is added only when positive. session_id is added only
     * once getInstance is non-null, so logs built before config loads lack it.
     */
    private JSONObject buildLogJson(String tag, long duration, long timestamp, String uri, String ip, String traceCode, int status) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("log_type", tag);
            object.put("duration", duration);
            if (!TextUtils.isEmpty(uri)) {
                object.put("uri", Uri.parse(uri));
            }
            if (timestamp > 0) {
                object.put("timestamp", timestamp);
            }
            object.put("status", status);
            if (!TextUtils.isEmpty(ip)) {
                object.put("ip", ip);
            }
            if (!TextUtils.isEmpty(traceCode)) {
                object.put("trace_code", traceCode);
            } else {
                object.put("trace_code", "");
            }
            object.put("network_type", NetworkUtils.getNetworkType(appContext.getApplicationContext()).getValue());

            if (getInstance() != null && !TextUtils.isEmpty(getInstance().getSessionId())) {
                object.put("session_id", getInstance().getSessionId());
            }

            return object;
        } catch (Exception e) {
            return null;
        }
    }

    /** Tells the started monitor that the app came to the foreground (true) or left it. */
    public static void onForegroundChanged(boolean isForeground) {
        // Does nothing while getInstance is null, so foreground changes before config loads are
        // not forwarded.
        MonitorManager monitor = getInstance();
        if (monitor != null) {
            monitor.setForeground(isForeground);
        }
    }

    /**
     * Entering the foreground flushes the dispatcher; dynamic logging is enabled only while in the
     * background.
     */
    void setForeground(boolean isForeground) {
        networkStatsMonitor.onForegroundChanged(isForeground, listener);
        if (isForeground) {
            getDispatcher().flush();
        }
        DynamicLogManager.setEnabled(!isForeground);
    }

    /**
     * Appends sdk_version=400 and every non-null common parameter, URL-encoded. A missing '?' is
     * added first, and pairs are joined with '&' unless the URL ends with '?'. Example: "base"
     * becomes "base?sdk_version=400&aid=..." followed by the other keys in the map's iteration
     * order. A digits-only argument is returned unchanged.
     */
    public String buildUrl(String url) {
        if (TextUtils.isDigitsOnly(url)) {
            return url;
        }
        if (commonParamMap == null) {
            return url;
        }
        if (url.indexOf("?") < 0) {
            url += "?";
        }
        if (url.endsWith("?")) {
            url += encodeUrlParam("sdk_version", "UTF-8") + "=" + encodeUrlParam(String.valueOf(400), "UTF-8");
        } else {
            url += "&" + encodeUrlParam("sdk_version", "UTF-8") + "=" + encodeUrlParam(String.valueOf(400), "UTF-8");
        }
        Map<String, String> params = commonParamMap;
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                if (params.get(item.getKey()) == null) {
                    continue;
                }
                if (url.endsWith("?")) {
                    url += encodeUrlParam(item.getKey().toString(), "UTF-8") + "=" + encodeUrlParam(String.valueOf(params.get(item.getKey())).toString(), "UTF-8");
                } else {
                    url += "&" + encodeUrlParam(item.getKey().toString(), "UTF-8") + "=" + encodeUrlParam(String.valueOf(params.get(item.getKey())).toString(), "UTF-8");
                }
            }
        }
        return url;
    }

    /**
     * Only UTF-8 is passed, and every Java platform supports it, so the exception branch is not
     * reached from this class.
     */
    private static String encodeUrlParam(String param, String charset) {
        try {
            return URLEncoder.encode(param, charset == null ? "UTF-8" : charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Makes the shared network layer use MonitorNetUtil's availability check.
     */
    private void registerNetworkChecker() {
        NetworkAvailability.setChecker(new NetworkAvailability.Checker() {
            @Override
            public boolean isNetworkAvailable(Context context) {
                return MonitorNetUtil.isNetworkAvailable(context);
            }
        });
    }

    private void startTraceLogUpload() {
        if (uploadTraceLogSwitch != 1) {
            return;
        }
        TraceLogUploader.start();
    }

    /**
     * Whether the host of the given url is in the image allow list.
     */
    public boolean isHostAllowed(String url) {
        // Compares the host exactly, ignoring case, against image_allow_list, so subdomains do not
        // match. A URL without a host throws inside the try and yields false.
        if (imageAllowList == null || imageAllowList.size() == 0 || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String host = Uri.parse(url).getHost();
            for (String allowed : imageAllowList) {
                if (host.equalsIgnoreCase(allowed)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }


    /**
     * The fields below are set by applyConfig. Until then numeric fields are 0 and lists are null,
     * which the getters map to defaults.
     */
    private volatile List<String> apiBlackList;
    private volatile List<Pattern> apiBlackListPatterns;
    private volatile List<String> apiAllowList;
    private volatile List<Pattern> apiAllowListPatterns;
    private volatile List<String> reportHosts;
    private volatile List<String> imageAllowList;
    /**
     * Its initial 0 makes the first isConfigExpired check true.
     */
    private volatile long lastSettingsFetchTime = 0;
    private volatile long fetchSettingInterval;
    private volatile int pollingInterval;
    private volatile int onceMaxCount;
    private volatile int maxRetryCount;
    private volatile int reportFailBaseTime;
    private volatile int disableReportError;
    private volatile int enableNetStats;
    private volatile int commonMonitorSwitch = 1;
    private volatile int debugRealSwitch;
    private volatile int logSendSwitch = 1;
    private volatile long moreChannelStopInterval;
    private volatile boolean logRemoveSwitch;
    private volatile JSONObject allowLogTypes;
    private volatile JSONObject allowMetricTypes;
    private volatile JSONObject allowServiceNames;
    private volatile long catonInterval;

    private volatile int traceModuleSwitch;
    private volatile long everyFileLimitedSize = 0;
    private volatile int uploadTraceLogSwitch = 0;
    private volatile int storeTraceLog;
    private volatile boolean encryptSwitch = true;
    private volatile long imageSampleInterval = 0;


    /**
     * Overload state written by report and read by flush and isRemoveSwitchOn.
     */
    private volatile long serverBusyTime = 0;
    private volatile long serverBusyBackoff = 0;
    private volatile int busyRetryCount = 0;

    private volatile boolean serverOverloaded;


    /**
     * false until a config is applied; report clears it on overload.
     */
    private volatile boolean uploadDebugSwitch;

    private volatile boolean uploadFileSwitch;

    private volatile long monitorLogMaxSaveCount;
    private volatile long localMonitorMinFreeDisk;

    /**
     * True by default, so local monitoring runs before any config; checkLocalStorage may turn it
     * off.
     */
    private volatile boolean localMonitorSwitch = true;
    private volatile boolean dynamicLogSwitch = false;

    /**
     * Makes a shallow copy with the org.json constructor that copies the named keys, so nested
     * objects and arrays are shared with commonParams. Returns null if commonParams is null or
     * copying fails.
     */
    public JSONObject getCommonParamsCopy() {
        try {
            if (commonParams != null) {
                Set<String> removeKey = new HashSet<>();
                Iterator<String> it = commonParams.keys();
                while (it.hasNext()) {
                    removeKey.add(it.next());
                }
                return new JSONObject(commonParams, removeKey.toArray(new String[removeKey.size()]));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public String getFileUploadUrl() {
        return fileUploadUrl;
    }

    /**
     * Null only without a provider, which init rejects.
     */
    public String getSessionId() {
        return configProvider != null ? configProvider.getSessionId() : null;
    }
}

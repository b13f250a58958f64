// Stand-in for the app-log (analytics) SDK (not served): keeps its switches, config listener (told when the register gives a new device id) and the device ids the register client got; writes each event the app reports to the log and queues it, and posts the queue with what the app's event storage holds to the log URL the app gives it (on flush, on pause and after the batch interval), then tells the storage what was sent.
package com.ss.android.common.applog;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bytedance.common.utility.NetworkClient;

import com.ss.android.common.AppParams;
import com.ss.android.hotfix.ConfigEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class AppLog {

    private static final String TAG = "AppLog";

    private static volatile boolean sEnabled;
    private static volatile ConfigUpdateListener sConfigUpdateListener;
    private static volatile String sAllowPushListJson;
    private static final String SESSION_KEY = UUID.randomUUID().toString();
    private static final AppLog INSTANCE = new AppLog();

    private static volatile String sDbName;
    private static volatile String sSpName;
    private static volatile String sEncryptCountSpName;
    private static volatile String sChannel;
    private static volatile int sAppId;
    private static volatile String sReleaseBuild;
    private static volatile boolean sDebug;
    private static volatile String sGoogleAid;
    private static volatile String sDeviceId;
    private static volatile String sLanguage;
    private static volatile String sRegion;
    private static volatile String sUserAgent;

    public interface ConfigUpdateListener {
        void onConfigUpdate();

        void onRemoteConfigUpdate(boolean success);
    }

    public interface ExtendedConfigUpdateListener extends ConfigUpdateListener {
        void handleConfigUpdate(JSONObject config);
    }

    /** Where the host keeps the events the SDK queues for upload. */
    public interface EventStorage {
        void deleteEventsBefore(long timeInMillis);

        List<ConfigEntry> queryEvents(long timeInMillis, String category, int limit);

        Observable<JSONArray> loadEventsObservable(long timeInMillis);
    }

    /** Told when the SDK has handed its queued events on. */
    public interface Callback {
        void forward();
    }

    /** Asked before an event of a type (0: v1, 1: v3) and name is logged. */
    public interface EventFilter {
        boolean shouldLogEvent(int type, String name);
    }

    /** Where the host keeps user actions (likes, favourites ...) until they are uploaded. */
    public interface ActionReporter<T> {
        void onActionsSent(List<T> items);

        void onActionsExpired(List<T> items);

        void saveActions(List<T> items, boolean upload, boolean immediateUpload);

        void onActionsUploadResult(long token, List<T> items, int uploadCount);
    }

    /** A sampling rule of the HTTP-event config: which endpoint and URL, and which share of calls to log. */
    public static class UrlRule {
        @com.google.gson.annotations.SerializedName("endpoint")
        public String mEndPoint;
        @com.google.gson.annotations.SerializedName("url_pattern")
        public String mUrlPattern;
        @com.google.gson.annotations.SerializedName("log_sample_ratio")
        public double mLogSampleRatio;
        @com.google.gson.annotations.SerializedName("failure_sample_ratio")
        public double mFailureSampleRatio;
    }

    /** The server's per-event switch of the event black list. */
    public static class BlackListConfig {
        @com.google.gson.annotations.SerializedName("disabled")
        public boolean disabled;
    }

    /** The SDK's own params for a label's next event: none are kept here, so each subscriber gets one empty object. */
    public static class EventSource {
        public Observable<JSONObject> getObservable() {
            return Observable.just(new JSONObject());
        }
    }

    private static final Map<String, EventSource> sEventSources = new java.util.concurrent.ConcurrentHashMap<>();
    private static final List<Object> sRegistered = new CopyOnWriteArrayList<>();
    private static final AtomicLong sLoggedEvents = new AtomicLong();
    private static volatile AppParams sAppParams;
    private static volatile EventStorage sDelegate;
    private static volatile Context sContext;
    private static volatile String sLogUrl;
    private static volatile Locale sLocale;
    private static volatile long sUserId;
    private static volatile String sInstallId;
    private volatile long mServerTimeOffset;
    private volatile long mBatchEventInterval;
    private volatile int mSendLaunchTimely;
    private volatile boolean mInBackground;

    /** The events reported and not yet sent (v1 "event", v3 "event_v3"), and the storage's impressions of a failed send. */
    private static final List<JSONObject> sEvents = new ArrayList<>();
    private static final List<JSONObject> sEventsV3 = new ArrayList<>();
    private static final List<JSONObject> sImpressions = new ArrayList<>();
    private static final AtomicBoolean sSendQueued = new AtomicBoolean();
    private static final AtomicBoolean sBatchScheduled = new AtomicBoolean();
    private static final ScheduledExecutorService SENDER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "AppLog-send");
        thread.setDaemon(true);
        return thread;
    });

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        sConfigUpdateListener = listener;
    }

    /** One key for the life of this process. */
    public static String getSessionKey() {
        return SESSION_KEY;
    }

    /** The push list the log server allowed; there is no log server here, so none is known. */
    public static String getAllowPushListJsonStr() {
        return sAllowPushListJson;
    }

    /** Adds the ids the device register gave this device (device_id, install_id), those known so far. */
    public static void fillSsidMap(Map<String, String> map) {
        if (map != null) {
            putIfSet(map, "device_id", sDeviceId);
            putIfSet(map, "install_id", sInstallId);
        }
    }

    public static void onEvent(Context context, String category, String tag, String label, long value,
            long extValue, JSONObject extJson) {
        if (!sEnabled) {
            return;
        }
        Log.i(TAG, category + "/" + tag + "/" + label + " value=" + value + " ext=" + extValue
                + (extJson == null ? "" : " " + extJson));
        JSONObject event = new JSONObject();
        try {
            if (extJson != null) {
                for (java.util.Iterator<String> keys = extJson.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, extJson.opt(key));
                }
            }
            event.put("category", category).put("tag", tag).put("label", label).put("value", value)
                    .put("ext_value", extValue).put("local_time_ms", System.currentTimeMillis())
                    .put("session_id", SESSION_KEY);
        } catch (org.json.JSONException ignored) {
            // keys are plain names
        }
        queue(sEvents, event);
    }

    public static AppLog getInstance(Context context) {
        return INSTANCE;
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Starts logging for this process; {@code logUrl} is where the events are sent. The SDK starts once: a later init keeps the first URL. */
    public static void init(Context context, boolean debug, String logUrl) {
        init(context);
        sDebug = sDebug || debug;
        if (sLogUrl == null) {
            sLogUrl = logUrl;
        }
    }


    public static void setAppContext(AppParams params) {
        sAppParams = params;
        if (params != null) {
            init(params.getContext());
            if (params.getAid() > 0) {
                sAppId = params.getAid();
            }
            if (params.getChannel() != null) {
                sChannel = params.getChannel();
            }
        }
    }


    public static void setDelegate(EventStorage delegate) {
        sDelegate = delegate;
    }


    /** Hooks the host hands in (event storage, forward callback, location source ...). */
    public static void register(Object hook) {
        if (hook == null) {
            return;
        }
        if (hook instanceof EventStorage && sDelegate == null) {
            sDelegate = (EventStorage) hook;
        }
        sRegistered.add(hook);
    }


    public static void setLocale(Locale locale) {
        sLocale = locale;
        if (locale != null) {
            setLanguageAndRegion(locale.getLanguage(), locale.getCountry());
        }
    }

    /** The language events are tagged with: the one set, else the app's locale, else the device's. */
    public static String getLanguage() {
        if (sLanguage != null && !sLanguage.isEmpty()) {
            return sLanguage;
        }
        Locale locale = sLocale != null ? sLocale : Locale.getDefault();
        return locale.getLanguage();
    }

    public static String getRegion() {
        if (sRegion != null && !sRegion.isEmpty()) {
            return sRegion;
        }
        Locale locale = sLocale != null ? sLocale : Locale.getDefault();
        return locale.getCountry();
    }

    public static void setUserId(long userId) {
        sUserId = userId;
    }


    public static int getAppId() {
        return sAppId;
    }

    public static String getGaid() {
        return sGoogleAid;
    }

    public static String getGoogleAdId() {
        return sGoogleAid;
    }

    /** The install id the device register server gave; none until one is known. */
    public static String getInstallId() {
        return sInstallId;
    }

    public static void setInstallId(String installId) {
        if (installId != null && !installId.isEmpty()) {
            sInstallId = installId;
        }
    }

    public static String getDeviceId(Context context) {
        return sDeviceId;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /** A random id kept in the app's preferences, the same for every call on this install (synchronized: threads ask at once). */
    public static synchronized String getUuid(Context context) {
        Context ctx = context != null ? context : sContext;
        if (ctx == null) {
            return null;
        }
        android.content.SharedPreferences sp = ctx.getSharedPreferences(
                sSpName != null ? sSpName : "applog_stats", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static EventSource getEventSource(String label) {
        EventSource source = sEventSources.get(label);
        if (source == null) {
            sEventSources.putIfAbsent(label, new EventSource());
            source = sEventSources.get(label);
        }
        return source;
    }

    /** Counts an event the host logged itself. */
    public static void onEventLogged() {
        sLoggedEvents.incrementAndGet();
    }


    /** Takes the server's time (seconds) so events carry it: keeps its offset from this clock. */
    public void updateServerTime(long serverTimeSeconds) throws org.json.JSONException {
        mServerTimeOffset = serverTimeSeconds * 1000L - System.currentTimeMillis();
    }


    public void setBatchEventInterval(long interval) {
        mBatchEventInterval = interval;
    }


    public void setSendLaunchTimely(int sendLaunchTimely) {
        mSendLaunchTimely = sendLaunchTimely;
    }

    /** Keeps the device id the register gave; a new one is a config update the app's listener hears of. */
    public void onIdsUpdated(String session, String deviceId) {
        if (deviceId != null && !deviceId.isEmpty()) {
            boolean changed = !deviceId.equals(sDeviceId);
            sDeviceId = deviceId;
            ConfigUpdateListener listener = sConfigUpdateListener;
            if (changed && listener != null) {
                listener.onConfigUpdate();
            }
        }
    }

    public void setInBackground(boolean inBackground) {
        mInBackground = inBackground;
    }


    /** Asks for the log config again; with no log server here, the listener hears that no remote config came. */
    public void refreshConfig(boolean force) {
        ConfigUpdateListener listener = sConfigUpdateListener;
        if (listener != null) {
            listener.onRemoteConfigUpdate(false);
        }
    }

    public static void setDBName(String name) {
        sDbName = name;
    }

    public static void setSPName(String name) {
        sSpName = name;
    }

    public static void setEncryptCountSPName(String name) {
        sEncryptCountSpName = name;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void setAppId(int appId) {
        sAppId = appId;
    }

    public static void setReleaseBuild(String releaseBuild) {
        sReleaseBuild = releaseBuild;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setGoogleAid(String googleAid) {
        sGoogleAid = googleAid;
    }

    public static void setLanguageAndRegion(String language, String region) {
        sLanguage = language;
        sRegion = region;
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    /** The id the device register server gave this device; none until one is known. */
    public static String getDeviceId() {
        return sDeviceId;
    }

    public static String getAppSession() {
        return SESSION_KEY;
    }

    /** The query parameters every log and API request carries. */
    public static void putCommonParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        CommonParamsHelper.putCommonParams(params, false);
        if (sAppId > 0) {
            params.put("aid", String.valueOf(sAppId));
        }
        putIfSet(params, "channel", sChannel);
        putIfSet(params, "release_build", sReleaseBuild);
        putIfSet(params, "device_id", sDeviceId);
        putIfSet(params, "install_id", sInstallId);
        putIfSet(params, "google_aid", sGoogleAid);
        putIfSet(params, "language", sLanguage);
        putIfSet(params, "region", sRegion);
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    public static void onEvent(Context context, String event, JSONObject params) {
        if (!sEnabled) {
            return;
        }
        Log.i(TAG, event + (params == null ? "" : " " + params));
        JSONObject item = new JSONObject();
        try {
            item.put("event", event).put("params", new JSONObject(params == null ? "{}" : params.toString()))
                    .put("local_time_ms", System.currentTimeMillis()).put("session_id", SESSION_KEY);
        } catch (org.json.JSONException ignored) {
            // keys are plain names
        }
        queue(sEventsV3, item);
    }

    /** Queues an event; the queue is sent after the batch interval unless a flush or pause sends it first. */
    private static void queue(List<JSONObject> events, JSONObject event) {
        synchronized (sEvents) {
            events.add(event);
        }
        if (sBatchScheduled.compareAndSet(false, true)) {
            long interval = INSTANCE.mBatchEventInterval > 0 ? INSTANCE.mBatchEventInterval : 60;
            SENDER.schedule(() -> {
                sBatchScheduled.set(false);
                send();
            }, interval, TimeUnit.SECONDS);
        }
    }

    /** Sends the queue on the SDK's thread, once for any number of asks before it runs. */
    private static void requestSend() {
        if (sSendQueued.compareAndSet(false, true)) {
            SENDER.execute(AppLog::send);
        }
    }

    /**
     * Asks the app's storage for its events (the impressions it keeps for this send), posts them with the queue
     * to the log URL, and on the server's answer tells the storage they were sent; a failed post keeps them for the
     * next send.
     */
    private static void send() {
        sSendQueued.set(false);
        String logUrl = sLogUrl;
        if (logUrl == null || !sEnabled) {
            return;
        }
        long sendTime = System.currentTimeMillis();
        EventStorage storage = sDelegate;
        JSONArray stored = null;
        List<ConfigEntry> held = null;
        if (storage != null) {
            try {
                stored = storage.loadEventsObservable(sendTime).timeout(10, TimeUnit.SECONDS).toBlocking().firstOrDefault(null);
                held = storage.queryEvents(sendTime, null, 200);
            } catch (Throwable e) {
                Log.w(TAG, "event storage: " + e);
            }
        }
        List<JSONObject> events;
        List<JSONObject> eventsV3;
        List<JSONObject> impressions;
        synchronized (sEvents) {
            if (stored != null) {
                for (int i = 0; i < stored.length(); i++) {
                    JSONObject item = stored.optJSONObject(i);
                    if (item != null) {
                        sEventsV3.add(item);
                    }
                }
            }
            if (held != null) {
                for (ConfigEntry entry : held) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("key_name", entry.name).put("list_type", entry.version)
                                .put("impression", entry.data).put("extra", entry.path);
                    } catch (org.json.JSONException ignored) {
                        // keys are plain names
                    }
                    sImpressions.add(item);
                }
            }
            events = new ArrayList<>(sEvents);
            eventsV3 = new ArrayList<>(sEventsV3);
            impressions = new ArrayList<>(sImpressions);
            sEvents.clear();
            sEventsV3.clear();
            sImpressions.clear();
        }
        if (events.isEmpty() && eventsV3.isEmpty() && impressions.isEmpty()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        putCommonParams(params);
        Uri.Builder url = Uri.parse(logUrl).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        try {
            JSONObject body = new JSONObject()
                    .put("header", new JSONObject(params))
                    .put("event", new JSONArray(events))
                    .put("event_v3", new JSONArray(eventsV3))
                    .put("item_impression", new JSONArray(impressions));
            NetworkClient.getDefault().post(url.build().toString(), body.toString().getBytes("UTF-8"),
                    Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), null);
            if (storage != null) {
                storage.deleteEventsBefore(sendTime);
            }
        } catch (Throwable e) {
            Log.w(TAG, "log send failed, kept for the next send: " + e);
            synchronized (sEvents) {
                sEvents.addAll(0, events);
                sEventsV3.addAll(0, eventsV3);
                sImpressions.addAll(0, impressions);
            }
        }
    }

    public static void onAdEvent(Context context, String source, String category, String tag, long value,
            long extValue, JSONObject extra) {
        onEvent(context, category, tag, source, value, extValue, extra);
    }

    public static void onResume(Context context) {
        if (sDebug) {
            Log.d(TAG, "resume " + context);
        }
    }

    /** A pause may end the session: what is queued is sent. */
    public static void onPause(Context context) {
        if (sDebug) {
            Log.d(TAG, "pause " + context);
        }
        requestSend();
    }

    public static void onActivityPause(Context context) {
        onPause(context);
    }

    public static void onStop(Context context) {
        if (sDebug) {
            Log.d(TAG, "stop " + context);
        }
    }

    /** Sends what is queued now. */
    public static void flush() {
        requestSend();
    }

    public static void shutdown() {
        sEnabled = false;
    }
}

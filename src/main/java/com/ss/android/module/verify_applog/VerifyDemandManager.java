/*
 * Fetches the list of test demands and, per demand, the event specification to verify against from
 * an HTTP server on worker threads, and delivers each result through a callback posted to the main
 * thread. Loaded lists and specs are cached in memory, the spec per demand id, so later calls
 * without reload answer without a request. A successful spec fetch also stores the demand id, name
 * and raw response in the sp_applog_verify preferences through the context field, which only
 * showEventDialog sets, so that call must come first. handleEventsLoaded then pushes a loaded spec
 * into EventsSenderBridge with the configured URL, app ID and filter switch.
 */
package com.ss.android.module.verify_applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.common.utility.HttpFetcher;
import com.bytedance.common.utility.thread.WorkerThread;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDemandManager {


    /**
     * Passed to EventsSenderBridge.setVerifyUrl; setConfig replaces it only with a non-empty
     * value.
     */
    protected static String assertUrl = "http://verify-server.example/AssertAndroidParams";
    /**
     * Sent as the appID query parameter of both requests and to setAppId; setConfig replaces it
     * unconditionally, even with null or an empty string.
     */
    protected static String appId ="13";
    /**
     * Decides whether handleEventsLoaded hands the real context or null to
     * EventsSenderBridge.setApplicationContext.
     */
    private static boolean filterSwitch;

    /**
     * Last fetched list, replaced only on the main thread in notifyListLoaded; while it is
     * non-empty, fetchDemandList without reload answers from it.
     */
    private List<Demand> demandList = new ArrayList<>();

    private Context context;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Specs keyed by demand id, written only on the main thread after a fetch that is not empty.
     */
    private Map<String, VerifyRequest> demandCache = new HashMap<>();

    private VerifyDemandManager() {
    }

    private volatile static VerifyDemandManager instance;

    public static VerifyDemandManager getInstance() {
        if (instance == null) {
            synchronized (VerifyDemandManager.class) {
                if (instance == null) {
                    instance = new VerifyDemandManager();
                }
            }
        }
        return instance;
    }




    public static void setConfig(String muAppId, String muAssertUrl, boolean mfilterSwitch) {
         appId = muAppId;
         if (!TextUtils.isEmpty(muAssertUrl))
         assertUrl = muAssertUrl;
         filterSwitch = mfilterSwitch;
    }

    /**
     * Passes the spec's parameter keys, event names, enabled flag and the given raw json to the
     * bridge, then configures it in a fixed order: context, verify URL, verification on, app ID.
     * For params [("a","x"),("b","y")] the keys list is ["a","b"]. It shows a success toast, so it
     * must run on a thread with a Looper.
     */
    static void handleEventsLoaded(Context context, Demand demand, VerifyRequest verifyRequest, String json) {
        List<EventParam> evtParams = verifyRequest.eventParams;

        String demandId = demand.id;
        String demadnName = demand.name;
        List<String> keys = new ArrayList<>();
        for (EventParam p : evtParams) {
            keys.add(p.key);
        }
        Toast.makeText(context, "获取埋点事件成功！！", Toast.LENGTH_SHORT).show();
        EventsSenderBridge.setTestVerifyDemandItem(demandId, demadnName, keys, verifyRequest.eventNames,verifyRequest.enabled,json);
        if (filterSwitch) {
            EventsSenderBridge.setApplicationContext(context);
        } else {
            EventsSenderBridge.setApplicationContext(null);
        }

        EventsSenderBridge.setVerifyUrl(assertUrl);
        EventsSenderBridge.setVerifyEnable(true);
        EventsSenderBridge.setAppId(appId);
    }

    public static void showEventDialog(Activity activity, String userName) {

        // The loaded demand is saved to the preferences through this context.
        getInstance().context = activity.getApplicationContext();
        VerifyDialog dlg = new VerifyDialog(activity);
        dlg.setUserName(userName);
        dlg.show();
    }


    /**
     * Returns the non-empty strings of the "1.0_event" array, or null when the key is missing or
     * not an array; ["a","",1] yields ["a","1"] because optString converts the number to text.
     */
    private List<String> parseEventNames(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            JSONArray jarr = jsonObject.optJSONArray("1.0_event");
            if (jarr != null) {
                List<String> events = new ArrayList<>();
                for (int i = 0; i < jarr.length(); i++) {
                    String name = jarr.optString(i);
                    if (!TextUtils.isEmpty(name)) {
                        events.add(name);
                    }
                }
                return events;
            } else {
                return null;
            }
        } catch (Exception x) {
            return null;
        }
    }

    public void loadDemandEvents(final Demand demand,
                                  boolean reload,
                                  final DemandEventCallback callback) {

        if (callback == null) {
            return;
        }

        // A null demand or id is reported synchronously on the caller's thread, unlike fetch
        // results, which arrive through the main thread.
        if (demand == null || demand.id == null) {
            callback.onEventError(demand, "item " + " is valid");
        } else {
            if (!reload) {
                VerifyRequest cachedDemand = demandCache.get(demand.id);
                if (cachedDemand != null) {
                    // A cached entry is reused only when isEmpty() is false, the same condition
                    // the fetch treats as a successful load.
                    if (!cachedDemand.isEmpty()) {
                        callback.onEventLoaded(demand, cachedDemand);
                        return;
                    }
                }
            }
            // Reload requests, cache misses and cached specs that are empty all go to the network.
            new WorkerThread() {
                @Override
                public void run() {
                    try {
                        Uri.Builder b =
                                Uri.parse("http://verify-server.example/GetClientEventListTest").buildUpon();
                        b.appendQueryParameter("demandID", demand.id);
                        b.appendQueryParameter("demandName", demand.name);
                        b.appendQueryParameter("appID", appId);
                        String response = HttpFetcher.getInstance().get(b.toString());
                        // JSON errors inside parseDemandInfo yield a partly filled request instead
                        // of an exception, while a failing HTTP call lands in the catch below and
                        // reaches the callback as its message.
                        VerifyRequest demandInfo = parseDemandInfo(response);
                        if (!demandInfo.isEmpty()) {
                            // The callback and cache update are posted to the main thread, while
                            // the preferences below are written from this worker thread straight
                            // away.
                            notifyEventLoaded(demand, callback, demandInfo);
                            savePref(context,"demand_id",demand.id);
                            savePref(context,"demand_name",demand.name);
                            savePref(context,"raw_event_response",response);
                        } else {
                            // An isEmpty() result of true is reported as "event empty" and not
                            // cached.
                            notifyEventError(demand, callback, "event empty");
                        }
                    } catch (Exception ioe) {
                        notifyEventError(demand, callback, ioe.getMessage());
                    }
                }
            }.start();

        }


    }

    /**
     * Every top-level key except "1.0_event" becomes an EventParam holding its value as a string,
     * and demandFilterSwitch also sets enabled, true when optInt reads 1 or falls back to 1. For
     * {"1.0_event":["e1"],"uid":"7","demandFilterSwitch":0} this gives eventNames ["e1"], params
     * uid="7" and demandFilterSwitch="0", and enabled false. Without that key, enabled keeps
     * whatever VerifyRequest starts with.
     */
    private VerifyRequest parseDemandInfo(String response) {
        VerifyRequest request = new VerifyRequest();
        List<EventParam> eventParams = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(response);
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                if ("1.0_event".equals(key)) {
                    List<String> eventNames = parseEventNames(json);
                    request.eventNames = eventNames;
                } else {
                    String value = json.optString(key);
                    EventParam ep = new EventParam(key, value);
                    eventParams.add(ep);
                }

                if ("demandFilterSwitch".equals(key)) {
                    boolean switchValue = json.optInt("demandFilterSwitch", 1) == 1;
                    request.enabled = switchValue;
                }
            }

            // On a JSONException this assignment is skipped, so eventParams keeps whatever
            // VerifyRequest initialises it to.
            request.eventParams = eventParams;
        } catch (JSONException x) {
            x.printStackTrace();
        }
        return request;
    }

    public void fetchDemandList(boolean reload, DemandListCallback listCallback) {
        if (listCallback == null) {
            return;
        }
        // A cached list is delivered synchronously on the calling thread; fresh results come later
        // through the main thread.
        if (!reload && !demandList.isEmpty()) {
            final List<Demand> demands = new ArrayList<>();
            demands.addAll(demandList);
            listCallback.onListLoaded(demandList);
            return;
        } else {
            // The weak reference keeps a pending fetch from holding the callback alive; if it is
            // collected the result is dropped, though notifyListLoaded still refreshes the cached
            // list.
            final WeakReference<DemandListCallback> listCallbackRef = new WeakReference<DemandListCallback>(listCallback);
            new WorkerThread() {
                @Override
                public void run() {
                    try {
                        Uri.Builder b =
                                Uri.parse("http://verify-server.example/GetClientDemandListTest").buildUpon();
                        b.appendQueryParameter("appID", appId);
                        String response = HttpFetcher.getInstance().get(b.toString());
                        JSONObject json = new JSONObject(response);

                        // One Demand per top-level entry, built from its key and string value, so
                        // {"101":"Login"} gives one Demand; this local list shadows the field
                        // until notifyListLoaded copies it.
                        List<Demand> demandList = new ArrayList<>();
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = json.optString(key);
                            Demand demand = new Demand(key, value);
                            demandList.add(demand);
                        }

                        notifyListLoaded(listCallbackRef, demandList);

                    } catch (Exception ioe) {
                        notifyListError(listCallbackRef, ioe.getMessage());
                    }
                }
            }.start();

        }


    }

    private void notifyListError(final WeakReference<DemandListCallback> listCallbackRef,
                                 final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DemandListCallback callback = listCallbackRef.get();
                if (callback != null) {
                    callback.onListError(message);
                }
            }
        });
    }

    private void notifyListLoaded(final WeakReference<DemandListCallback> listCallbackRef, final List<Demand> demandList) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is refilled on the main thread before the callback runs, so a later
                // fetch without reload returns these same entries.
                VerifyDemandManager.this.demandList.clear();
                VerifyDemandManager.this.demandList.addAll(demandList);
                DemandListCallback callback = listCallbackRef.get();
                if (callback != null) {
                    callback.onListLoaded(demandList);
                }
            }
        });
    }

    private void notifyEventLoaded(final Demand demand,
                                    final DemandEventCallback callback,
                                    final VerifyRequest eventSpec) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                demandCache.put(demand.id, eventSpec);
                if (callback != null) {
                    callback.onEventLoaded(demand, eventSpec);

                }
            }
        });
    }

    /**
     * Errors are not cached, so the next call for the same demand fetches again.
     */
    private void notifyEventError(final Demand demand,
                                   final DemandEventCallback callback,
                                   final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEventError(demand, message);
                }
            }
        });
    }


    public interface DemandListCallback {
        void onListLoaded(List<Demand> demandList);

        void onListError(String errorMessage);

    }

    public interface DemandEventCallback {
        void onEventLoaded(Demand demand, VerifyRequest verifyRequest);

        void onEventError(Demand demand, String errorMessage);

    }

    public static String getUserName(Context context) {
        return getPref(context, "user", null);
    }

    public static void setUserName(Context context, String user) {
        savePref(context, "user", user);

    }

    /**
     * Every preference helper uses the same private file, and apply writes to disk asynchronously.
     */
    static void savePref(Context context, String key, String value) {
        String PREF_NAME = "sp_" + "applog_verify";
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    static String getPref(Context context, String key, String defaultValue) {
        String PREF_NAME = "sp_" + "applog_verify";
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Removes the user name and the three saved demand keys, then shows a toast, so it needs a
     * thread with a Looper.
     */
    void clearCache(Context context) {
        String PREF_NAME = "sp_" + "applog_verify";
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove("user");
        editor.remove("demand_id");
        editor.remove("demand_name");
        editor.remove("raw_event_response");
        editor.apply();
        Toast.makeText(context,"数据已清理，请重新设置",Toast.LENGTH_SHORT).show();
    }

}

/*
 * Holds app-wide user settings as a process singleton and mirrors them into the "app_setting"
 * SharedPreferences file. It also tells listeners when login or notification state changes. A
 * SettingsHook, held weakly, must be set with setSettingsHook before loadSettings or saveSettings,
 * since both dereference listenerRef; if the hook has been collected, they return without touching
 * any field. Individual setters write their own key at once through SharedPrefsApplier, while
 * saveSettings rewrites the whole set in one editor together with whatever the hook adds.
 */
package com.ss.android.framework.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.framework.Singleton;
import com.ss.android.framework.compat.SharedPrefsApplier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppSettings {
    private static final String TAG = "b";
    /**
     * Lazy holder reached only through the synchronized getInstance, so concurrent first calls are
     * serialized and share one AppSettings.
     */
    private static Singleton<AppSettings> INSTANCE_HOLDER = new Singleton<AppSettings>() {
        @Override
        protected AppSettings create() {
            return createInstance();
        }

        protected AppSettings createInstance() {
            return new AppSettings();
        }
    };

    private Context appContext;
    /**
     * Held weakly so the settings singleton does not keep the hook alive. Whoever sets it must
     * keep a strong reference, or loading and saving silently stop.
     */
    WeakReference<SettingsHook> listenerRef;
    private List<Listener> listeners = new ArrayList<Listener>();
    private boolean loggedIn;

    private boolean defaultInstantView;

    private String originalChannel;
    private boolean notifyEnabled;
    private int clickInstantViewTimes;
    private int instantViewCheckedTimes;
    //if has refreshed tips
    private boolean hasRefreshedTips;
    //default value is 10
    private int maxTipTimes;

    /**
     * debugMode is final and set here, so it is always false.
     */
    private AppSettings() {
        debugMode = false;
    }

    public void notifyLoginChanged() {
        for (Listener listener : listeners) {
            listener.onLoginChanged();
        }
    }

    public void notifyNotifyChanged() {
        for (Listener listener : listeners) {
            listener.onNotifyChanged();
        }
    }

    public static synchronized AppSettings getInstance() {
        return INSTANCE_HOLDER.get();
    }

    public void setSettingsHook(SettingsHook listener) {
        this.listenerRef = new WeakReference<SettingsHook>(listener);
    }

    protected long clearCacheTime = 0;
    public final boolean debugMode;

    /**
     * Always opens "app_setting" from FrameworkGlobals.application and ignores the context
     * argument, so calls with appContext still null still reach the same file.
     */
    protected SharedPreferences getPrefs(Context context) {
        return FrameworkGlobals.application.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    public void loadSettings(Context context) {
        // Stored before the hook check, so it is set even when loading returns early.
        appContext = context.getApplicationContext();
        SettingsHook listener = listenerRef.get();
        if (listener == null) {
            return;
        }

        // The hook loads its own keys first; the fields below then come from the same file.
        listener.onLoad(context);

        SharedPreferences pref = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        clearCacheTime = pref.getLong("clear_cache_time", clearCacheTime);
        loggedIn = pref.getBoolean("login_status", false);
        // Defaults apply when a key is missing: notifications on, counters at 0, and an empty
        // original channel that getOriginalChannel later fills in.
        notifyEnabled = pref.getBoolean("notify_enabled", true);
        originalChannel = pref.getString("original_channel", "");
        defaultInstantView = pref.getBoolean("default_instant_view", false);
        clickInstantViewTimes = pref.getInt("click_instant_view_times", 0);
        instantViewCheckedTimes = pref.getInt("instant_view_check_box_default_checked_times", 0);
        hasRefreshedTips = pref.getBoolean("has_refreshed_tips", false);
        // Never read from storage; reset to 10 on every load.
        maxTipTimes = 10;
    }

    public void saveSettings(Context context) {
        SettingsHook listener = listenerRef.get();
        if (listener == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The hook writes its keys into the same editor, so its values and the ones below are
        // applied in one batch.
        listener.fillEditor(editor);

        //some settings not added to the listener, save them here
        editor.putLong("clear_cache_time", clearCacheTime);
        editor.putBoolean("login_status", loggedIn);
        editor.putBoolean("default_instant_view", defaultInstantView);
        editor.putInt("click_instant_view_times", clickInstantViewTimes);
        editor.putInt("instant_view_check_box_default_checked_times", instantViewCheckedTimes);
        editor.putBoolean("has_refreshed_tips", hasRefreshedTips);

        SharedPrefsApplier.apply(editor);
    }

    public void setSendUserSettingsResult(Context context, boolean result) {
        SharedPreferences settings = getPrefs(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("send_user_settings_result", result);
        SharedPrefsApplier.apply(editor);
    }

    public boolean getSendUserSettingsResult(Context context) {
        SharedPreferences settings = getPrefs(context);
        return settings.getBoolean("send_user_settings_result", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        // An unchanged value returns early, so nothing is written and listeners hear only real
        // transitions.
        if (this.loggedIn == loggedIn) {
            return;
        }

        this.loggedIn = loggedIn;
        SharedPreferences pref = getPrefs(appContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("login_status", this.loggedIn);
        SharedPrefsApplier.apply(editor);
        // Listeners run on the caller's thread after the new value has been queued for storage.
        notifyLoginChanged();
    }

    public void setNotifyEnabled(boolean enabled) {
        if (this.notifyEnabled == enabled) {
            return;
        }

        // Only the field changes here and no key is written, but listeners are still told.
        this.notifyEnabled = enabled;
        notifyNotifyChanged();
    }
    public boolean isLoggedIn() {
        return loggedIn;
    }
    public String getOriginalChannel(){
        // The first time the stored channel is empty, this assigns "gp" and persists it. Later
        // loads then read it back instead of starting empty again.
        if(!StringUtils.isEmpty(originalChannel)) return originalChannel;
        originalChannel  = "gp";
        SharedPreferences mainPref = getPrefs(appContext);
        SharedPreferences.Editor editor = mainPref.edit();
        editor.putString("original_channel", originalChannel);
        SharedPrefsApplier.apply(editor);
        return originalChannel;
    }

    public boolean isDefaultInstantView() {
        return defaultInstantView;
    }

    public void setDefaultInstantView(boolean isDefaultInstantViewOn) {
        // Unlike setLoggedIn, this writes even when the value is unchanged and notifies no
        // listener.
        this.defaultInstantView = isDefaultInstantViewOn;
        SharedPreferences pref = getPrefs(appContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("default_instant_view", this.defaultInstantView);
        SharedPrefsApplier.apply(editor);
    }

    /**
     * Callbacks carry no value; receivers read the new state back, for login through isLoggedIn.
     */
    public interface Listener {
        void onLoginChanged();

        void onNotifyChanged();

    }
}

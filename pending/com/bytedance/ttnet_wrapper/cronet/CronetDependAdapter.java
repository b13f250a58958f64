/*
 * Supplies app identity and version values to the network layer and passes its monitor events on
 * to the injected AppInfoProvider. injectSafely calls doInject, which builds one adapter around
 * the provider and registers that same instance first with d.a() and then with c.a(). Every getter
 * reads its value again on each call, and numeric values are turned into strings with
 * String.valueOf. Failures during injection are logged and swallowed, so the app keeps running
 * without the adapter.
 */
package com.bytedance.ttnet_wrapper.cronet;

import com.bytedance.common.utility.Logger;
import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;
import com.ss.android.appinfo.AppInfoProvider;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.app.AppContextHolder;
import com.ss.android.framework.applog.AppLogManager;

import org.chromium.c;
import org.chromium.d;

/**
 * Instances are created only by doInject, because the constructor is private. All values but the
 * install id, the user id and the UUID, which the app log holds, and the update and manifest
 * version codes, which only the app's own AppInfoProvider offers, come from the AppInfoProvider
 * given at injection time.
 */
public class CronetDependAdapter extends AbsCronetDependAdapter {
    /**
     * Set once by the constructor and never null-checked, so if a null provider is injected, any
     * getter that reads it throws NullPointerException.
     */
    private AppInfoProvider appInfo;

    /**
     * The order matters: if setAdapter throws, the second registration never runs, and the error
     * is logged at debug level and then thrown again to the caller.
     */
    private static void doInject(AppInfoProvider appInfo) throws Throwable {
        try {
            CronetDependAdapter dependManager = new CronetDependAdapter(appInfo);
            d.a().setAdapter(dependManager);
            c.a().a(dependManager);
        } catch (Throwable e) {
            Logger.d("CronetDependAdapter", "load CronetDependManager exception: " + e);
            // Rethrowing lets injectSafely log the same failure again at error level.
            throw e;
        }
    }

    /**
     * Inject implementations of the application state and services to Cronet.
     */
    public static void injectSafely(AppInfoProvider appInfo) {
        // This method never throws, so callers cannot tell whether injection worked except from
        // the error log.
        try {
            doInject(appInfo);
        } catch (Throwable e) {
            Logger.e("CronetDependAdapter", "safeInJect exception: " + e);
        }
    }

    private CronetDependAdapter(AppInfoProvider appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Any Throwable, including one from a null provider, is printed and swallowed, so a failed
     * event never reaches the network code that sent it.
     */
    @Override
    public void sendAppMonitorEvent(String json, String logType) {
        try {
            // The guard skips building the concatenated message when debug logging is off.
            if (Logger.isDebugEnabled()) {
                Logger.debug("CronetDependAdapter", "Get monitor json = " + json + " logType = " + logType);
            }
            appInfo.putValue(json, logType);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断当前是debug环境还是非debug环境
     */
    @Override
    public boolean loggerDebug() {
        return appInfo.isDebug();
    }

    @Override
    public String getIId() {
        // The install id is read from AppLog's static state, so it does not depend on the injected
        // provider.
        return AppLog.getInstallId();
    }

    @Override
    public String getDeviceId() {
        return appInfo.getDeviceId();
    }

    @Override
    public String getUserId() {
        // The server-side user id is read from AppLogManager and not from the injected provider.
        return AppLogManager.getServerUserId();
    }

    @Override
    public String getAppId() {
        // String.valueOf turns the numeric id into text, so an aid of 1234 becomes "1234".
        return String.valueOf(appInfo.getAid());
    }

    @Override
    public String getAppName() {
        return appInfo.getAppName();
    }

    @Override
    public String getChannel() {
        return appInfo.getChannel();
    }

    @Override
    public String getVersionCode() {
        return String.valueOf(appInfo.getVersionCode());
    }

    @Override
    public String getVersionName() {
        return appInfo.getVersionName();
    }
    
    @Override
    public String getUpdateVersionCode() {
        // This uses the framework's own AppInfoProvider singleton, written with its full name
        // because it shares a simple name with the imported type, and not the injected instance.
        return String.valueOf(com.ss.android.framework.app.info.AppInfoProvider.getInstance().getUpdateVersionCode());
    }

    @Override
    public String getManifestVersionCode() {
        return String.valueOf(com.ss.android.framework.app.info.AppInfoProvider.getInstance().getManifestVersionCode());
    }
    
    @Override
    public String getAbVersion() {
        return appInfo.getRegion();
    }

    /**
     * AB 分组命中信息
     */
    @Override
    public String getAbClient() {
        return appInfo.getSessionId();
    }

    /**
     *  获取 ab flag
     */
    @Override
    public String getAbFlag() {
        return String.valueOf(appInfo.getLastActiveTime());
    }

    /**
     *  获取 ab features
     */
    @Override
    public String getAbFeature() {
        return appInfo.getLanguage();
    }

    /**
     *  获取 uuid
     */
    @Override
    public String getUUID() {
        // The UUID comes from AppLog using the context held by AppContextHolder, so that holder
        // must be set before this is called.
        return AppLog.getUuid(AppContextHolder.getContext());
    }


}

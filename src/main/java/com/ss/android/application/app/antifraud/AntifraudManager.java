/*
 * Wraps the anti-fraud SDK as a lazily created, process-wide singleton. Creating the instance gets
 * the SDK client for the application and registers this object as the SDK's result callback, so
 * onResult receives each token the SDK reports. registerAntifraud gives the SDK the app's event
 * reporting, device id, upload URL, channel and app id. subscribeToLogin sets the client's device
 * id and starts collection and upload each time the advertising-id observable emits. initTracking
 * separately starts AppLog and the anti-spam client.
 */
package com.ss.android.application.app.antifraud;

import android.ss.com.antispam.AntiSpamManager;

import com.bytedance.common.antifraud.AntiFraudConfig;
import com.bytedance.common.antifraud.AntiFraudDepend;
import com.bytedance.common.antifraud.AntiFraudManager;
import com.ss.android.GlobalStrings;
import com.ss.android.application.applog.AppLogInitializer;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.BuzzApiUrls;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.statistic.AdvertisingIdHelper;
import com.ss.android.framework.statistic.event.BaseV3Event;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.NamedV3Event;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Anti-fraud SDK
 */
public class AntifraudManager implements AntiFraudManager.AntiFraudCallback {

    /**
     * Callback when the token is fetched.
     */
    public interface TokenCallback {
        void onToken(String token);
    }

    private static AntifraudManager instance;
    private AntiFraudManager antifraudClient;
    private TokenCallback tokenCallback;

    /**
     * The first null check skips the class lock once the instance exists. The second check, inside
     * the lock, keeps two racing callers from both constructing a manager and both registering a
     * callback.
     */
    public static AntifraudManager getInstance() {
        if (instance == null) {
            synchronized (AntifraudManager.class) {
                if (instance == null) {
                    instance = new AntifraudManager();
                }
            }
        }
        return instance;
    }

    private AntifraudManager() {
        antifraudClient = AntiFraudManager.getInstance(BaseApplication.getInstance());
        // The callback is registered statically, which routes every SDK result to onResult below.
        AntiFraudManager.setCallback(this);
    }

    /**
     * Registers the dependency used by the anti-fraud SDK.
     */
    public void registerAntifraud() {
        AntiFraudManager.setDependency(new AntiFraudDepend() {
            @Override
            public void reportEvent(String eventName, JSONObject json) {
                // Each SDK event becomes a named V3 event with the SDK's JSON fields merged in,
                // then goes through the app's normal event reporter.
                BaseV3Event event = new NamedV3Event(eventName);
                event.combineJsonObjectV3(json);
                EventReporter.reportEvent(event);
            }

            @Override
            public String getDeviceId() {
                return IntentHelper.getDeviceId(BaseApplication.getInstance());
            }

            @Override
            public String getUploadUrl() {
                return BuzzApiUrls.deviceInfoUrl;
            }

            @Override
            public String getChannel() {
                // The channel and app id are fixed constants and come back unchanged on every
                // call.
                return "gp";
            }

            @Override
            public int getAppId() {
                return 1211;
            }
        });
    }

    /**
     * Initializes AppLog and the anti-spam client.
     */
    public void initTracking() {
        AppLogInitializer.init();
        AntiSpamManager.getInstance(BaseApplication.getInstance()).init();
        AntiSpamManager.getInstance(BaseApplication.getInstance());
        // This checker returns true on every call, so the anti-spam client always sees itself as
        // enabled.
        AntiSpamManager.setChecker(new AntiSpamManager.Checker() {
            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }

    /**
     * Starts anti-fraud collection when the observable emits.
     */
    public void subscribeToLogin() {
        // onError and onCompleted are empty, so an observable that fails before emitting leaves
        // collection unstarted, with no report.
        AdvertisingIdHelper.getAdvertisingIdObservable().subscribe(new Subscriber() {
            @Override
            public void onNext(Object obj) {
                String aid = (String) obj;
                handleDeviceId(aid);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            // Runs on every emission. It sets the client's device id from
            // GlobalStrings.getFirstString() first, so the id is in place before collection and
            // upload begin.
            public void handleDeviceId(String advertisingId) {
                //set device id
                antifraudClient.setDeviceId(GlobalStrings.getFirstString());
                //start collect
                antifraudClient.startCollectAndUpload();
            }
        });
    }

    /**
     * Callback inherited from anti-fraud SDK
     */
    @Override
    public void onResult(boolean withGforce, boolean updated, final String token) {
        // With no tokenCallback set, the SDK result is dropped. The two boolean flags are never
        // passed on in either case.
        if (tokenCallback != null) {
            tokenCallback.onToken(token);
        }
    }

    public String getToken() {
        // Reads the stored device fingerprint from the SDK config directly, whether or not
        // onResult has fired yet.
        return AntiFraudConfig.getInstance(BaseApplication.getInstance()).getDeviceFingerprint();
    }

    public static boolean isTokenValid(String token) {
        return false;
    }

    /** The device-info upload URL this manager registers: its query is re-encoded before signing. */
    public static boolean isProtectedUrl(String url) {
        // A prefix match: deviceInfoUrl followed by "?a=1" counts as protected. A null url or an
        // unset deviceInfoUrl gives false instead of throwing.
        return url != null && BuzzApiUrls.deviceInfoUrl != null && url.startsWith(BuzzApiUrls.deviceInfoUrl);
    }
}

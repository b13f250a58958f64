/*
 * Process-wide fingerprint helper: one lazily created instance holds the application context, a
 * FingerprintManagerCompat and the caller's callback. authenticate initializes on first use,
 * stores the callback weakly, and starts a scan only when fingerprints are enrolled. Each system
 * event goes to whichever callback is stored at that moment. So a later authenticate call
 * redirects the events of an earlier scan, and a collected callback silently drops them.
 */
package com.ss.android.lockscreen.utils;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.lang.ref.WeakReference;

public class FingerprintHelper {

    public interface AuthCallback {
        void onAuthFailed();

        void onAuthError(int errorCode, CharSequence errString);

        void onAuthResult(FingerprintManagerCompat.AuthenticationResult result);

        void onAuthHelp(int helpMsgId, CharSequence helpString);

    }

    /**
     * Set only after a non-null context arrives, so a call with a null context leaves a later call
     * free to initialize.
     */
    private boolean initialized;
    private Context appContext;
    public WeakReference<AuthCallback> callbackRef;
    private FingerprintManagerCompat biometricManager;

    private FingerprintHelper() {
    }


    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile FingerprintHelper instance;

    public void init(Context context) {
        if (context == null) return;
        if (initialized) {
            return;
        }
        initialized = true;
        appContext = context.getApplicationContext();
        biometricManager = getBiometricManager();
    }

    public static FingerprintHelper getInstance() {
        if (instance == null) {
            synchronized (FingerprintHelper.class) {
                if (instance == null) {
                    instance = new FingerprintHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Reads appContext, which stays null until init has run.
     */
    public FingerprintManagerCompat getBiometricManager() {
        if (biometricManager == null) {
            biometricManager = FingerprintManagerCompat.from(appContext);
        }
        return biometricManager;
    }


    private void setCallback(AuthCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }


    public AuthCallback getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    public void authenticate(Context context, AuthCallback callback) {
        init(context);
        if (callback == null) return;

        setCallback(callback);
        // When nothing is enrolled, the callback is stored but no scan starts and no event is
        // delivered.
        if (!isBiometricAvailable()) {
            return;
        }

        // No crypto object, no flags, no cancellation signal and a null handler are passed.
        getBiometricManager().authenticate(null, 0, null, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {

                if (getCallback() != null) {
                    getCallback().onAuthError(errorCode, errString);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (getCallback() != null) {
                    getCallback().onAuthFailed();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                if (getCallback() != null) {
                    getCallback().onAuthHelp(helpMsgId, helpString);
                }
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {

                if (getCallback() != null) {
                    getCallback().onAuthResult(result);
                }
            }
        }, null);
    }

    /**
     * Any exception from the query counts as not available.
     */
    public boolean isBiometricAvailable() {
        boolean available = false;
        try {
            available = getBiometricManager().hasEnrolledFingerprints();
        } catch (Exception e) {
            available = false;
        }
        return available;
    }


}

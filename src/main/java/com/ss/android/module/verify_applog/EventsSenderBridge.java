/*
 * Looks up six EventsSender methods once and invokes them on EventsSender.inst(). Each wrapper
 * first calls loadMethods, does nothing when its Method was not found, and prints instead of
 * throwing any invocation error; verify answers false in those cases.
 * VerifyDemandManager.handleEventsLoaded drives the setters in sequence, and the key/value
 * activity calls verify before logging an event.
 */
package com.ss.android.module.verify_applog;

import android.content.Context;

import com.ss.android.common.util.EventsSender;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * Bridge to call EventsSender methods by reflection.
 */
public class EventsSenderBridge {
    /**
     * The flag is set before the lookups, so they run at most once per process: if one lookup
     * throws, the methods found before it stay usable and every later field stays null. For
     * example a missing setVerifyUrl leaves setVerifyEnable, setTestVerifyDemandItem, verify and
     * setAppId all null.
     */
    static boolean methodsLoaded;
    static Method setApplicationContextMethod;
    static Method setVerifyUrlMethod;
    static Method setVerifyEnableMethod;
    static Method setTestVerifyDemandItemMethod;
    static Method verifyMethod;
    static Method setAppIdMethod;

    static void loadMethods() {
        if (methodsLoaded) {
            return;
        }
        try {
            methodsLoaded = true;
            Class<?> eventsSender = Class.forName("com.ss.android.common.util.EventsSender");

            // getDeclaredMethod finds methods declared on the class itself whatever their access,
            // while getMethod, used for the demand-item and verify lookups, finds only public
            // ones, inherited ones included.
            setApplicationContextMethod = eventsSender.getDeclaredMethod("setApplicationContext", android.content.Context.class);

            setVerifyUrlMethod = eventsSender.getDeclaredMethod("setVerifyUrl", String.class);
            setVerifyEnableMethod = eventsSender.getDeclaredMethod("setVerifyEnable", Boolean.TYPE);
            // Parameter types must match the declaration exactly; Boolean.TYPE is the primitive
            // boolean, not the wrapper.
            setTestVerifyDemandItemMethod = eventsSender.getMethod("setTestVerifyDemandItem", String.class, String.class, List.class, List.class, Boolean.TYPE, String.class);
            verifyMethod = eventsSender.getMethod("verify", String.class, JSONObject.class);
            setAppIdMethod = eventsSender.getDeclaredMethod("setAppId", String.class);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    static void setApplicationContext(Context context) {
        loadMethods();

        if (setApplicationContextMethod != null) {
            try {
                // The instance is fetched on every call rather than cached here.
                Object inst = EventsSender.inst();
                setApplicationContextMethod.invoke(inst, context);
            } catch (Exception x) {
                x.printStackTrace();
            }

        }
    }

    static void setVerifyUrl(String verifyUrl) {
        loadMethods();

        if (setVerifyUrlMethod != null) {
            try {
                setVerifyUrlMethod.invoke(EventsSender.inst(), verifyUrl);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    static void setAppId(String aid) {
        loadMethods();

        if (setAppIdMethod != null) {
            try {
                setAppIdMethod.invoke(EventsSender.inst(), aid);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }


    static void setVerifyEnable(boolean enable) {
        loadMethods();
        if (setVerifyEnableMethod != null) {
            try {
                setVerifyEnableMethod.invoke(EventsSender.inst(), enable);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    static void setTestVerifyDemandItem(String demandId,
                                        String demandName,
                                        List<String> keys,
                                        List<String> events,
                                        boolean filterSwitch,
                                        String eventDefJson) {
        loadMethods();
        if (setTestVerifyDemandItemMethod != null) {
            try {
                setTestVerifyDemandItemMethod.invoke(EventsSender.inst(),
                        demandId,
                        demandName,
                        keys,
                        events,
                        filterSwitch,
                        eventDefJson);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    static boolean verify(String event, JSONObject params) {
        loadMethods();
        if (verifyMethod != null) {
            try {
                // A null result makes the unboxing throw a NullPointerException, which the catch
                // turns into false like any other failure.
                return (Boolean) verifyMethod.invoke(EventsSender.inst(), event, params);
            } catch (Exception x) {
                x.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

}

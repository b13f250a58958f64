/*
 * Process-wide holder of the EventConfig that event code reads through the singleton from
 * getInstance. applyConfig must run first; until then getGson and getEventListener throw
 * IllegalStateException, while isEnabled returns false.
 */
package com.ss.android.framework.event;

import com.google.gson.Gson;

public class EventModuleHelper {

    private EventConfig config;

    private EventModuleHelper() {
    }

    public static EventModuleHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A later call replaces the config; passing null puts the helper back into the unconfigured
     * state.
     */
    public void applyConfig(EventConfig config) {
        this.config = config;
    }

    public Gson getGson() {
        checkConfig();
        return config.getGson();
    }

    public boolean isEnabled() {
        try {
            checkConfig();
            return config.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public EventLogger getEventListener() {
        checkConfig();
        return config.getEventListener();
    }

    private void checkConfig() {
        if (InstanceHolder.INSTANCE.config == null) {
            throw new IllegalStateException("You must call applyConfig(config) to set a config to EventModuleHelper before use it!");
        }
    }


    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final EventModuleHelper INSTANCE = new EventModuleHelper();
    }

}

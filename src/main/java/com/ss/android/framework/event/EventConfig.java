/*
 * Holds the event module's settings, a Gson, a logger listener and an enabled flag, built through
 * Builder and read through getters. Builder fills a ConfigData and build() wraps that same object,
 * so setters called on the builder afterwards also change the built config.
 */
package com.ss.android.framework.event;

import android.content.Context;

import com.google.gson.Gson;

public class EventConfig {
    private ConfigData config;

    private EventConfig(ConfigData config) {
        this.config = config;
    }

    public Gson getGson() {
        return config.gson;
    }

    public EventLogger getEventListener() {
        return config.listener;
    }

    public boolean isEnabled() {
        return config.enabled;
    }



    static class ConfigData {
        private Gson gson;
        /**
         * Defaults to true, so the module stays on unless setEnabled(false) is called.
         */
        private boolean enabled = true;
        private EventLogger listener;
        private final Context context;


        public ConfigData(Context context) {
            this.context = context;
        }
    }

    public static class Builder {

        private ConfigData data;

        public Builder(Context context) {
            data = new ConfigData(context);
        }

        public Builder setGson(Gson gson) {
            data.gson = gson;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            data.enabled = enabled;
            return this;
        }

        public Builder setListener(EventLogger listener) {
            data.listener = listener;
            return this;
        }


        public EventConfig build() {
            // Gson and listener must both be set, while the enabled flag is optional.
            if (data != null && data.gson != null && data.listener != null) {
                return new EventConfig(data);
            }
            throw new IllegalStateException("you have to set the necessary attribute before build the params!");
        }
    }
}

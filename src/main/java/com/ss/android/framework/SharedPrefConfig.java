package com.ss.android.framework;

import android.content.Context;

import com.google.gson.Gson;
import com.ss.android.framework.config.AppStateUtils;

/**
 * What the multi-process preference models need: the app context, the shared Gson, the process
 * state and the default authority of the preference provider.
 */
public class SharedPrefConfig {
    /**
     * Package-private fields, read by SharedPrefManager and set once in the constructor.
     */
    final Context context;
    final Gson gson;
    final AppStateUtils.AppState appState;
    final String providerName;

    private SharedPrefConfig(Builder builder) {
        context = builder.context;
        gson = builder.gson;
        appState = builder.appState;
        providerName = builder.providerName;
    }

    public static class Builder {
        private Context context;
        private Gson gson;
        private AppStateUtils.AppState appState;
        private String providerName;

        public Builder context(Context context) {
            // Keep the application context, so the config does not hold on to an activity. A
            // context whose application context is null is kept as given.
            this.context = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            return this;
        }

        public Builder gson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public Builder appState(AppStateUtils.AppState appState) {
            this.appState = appState;
            return this;
        }

        public Builder providerName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        /**
         * No field is checked, so unset ones stay null. SharedPrefManager treats a null appState
         * as the main process.
         */
        public SharedPrefConfig build() {
            return new SharedPrefConfig(this);
        }
    }
}

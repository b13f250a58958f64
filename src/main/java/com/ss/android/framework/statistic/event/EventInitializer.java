/*
 * Builds an EventConfig with the shared Gson instance, the enabled flag off and a listener, then
 * applies it to the EventModuleHelper singleton. The listener hands each logged event to
 * ForegroundTracker.subscribeEvent.
 */
package com.ss.android.framework.statistic.event;

import android.content.Context;

import com.ss.android.framework.event.EventConfig;
import com.ss.android.framework.event.EventLogger;
import com.ss.android.framework.event.EventModuleHelper;
import com.ss.android.framework.statistic.ForegroundTracker;
import com.ss.android.utils.GsonHolder;

import org.json.JSONObject;

public class EventInitializer {

    public static void initialize(Context context) {
        EventConfig eventConfig = new EventConfig.Builder(context)
                .setGson(GsonHolder.getGson()).setEnabled(false)
                .setListener(new EventLogForwarder()).build();

        EventModuleHelper.getInstance().applyConfig(eventConfig);
    }

    public static class EventLogForwarder implements EventLogger {

        public EventLogForwarder() {

        }

        /**
         * Passes all six arguments through unchanged and adds no filtering or defaults of its own.
         */
        @Override
        public void logEvent(String tag, String label, JSONObject params,
                             long duration, boolean autoSendDuration, int flags) {
            ForegroundTracker.subscribeEvent(tag, label, params, duration, autoSendDuration, flags);
        }
    }
}

/*
 * Unregisters from the default EventBus every object listed in a static map under the activity's
 * toString() key, removes that entry, and then unregisters the activity itself if it is still
 * registered. A null activity returns at once.
 */
package com.ss.activityevents;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivityEventCleaner {

  private static Map<String, List<Object>> pendingEventsByActivity = new HashMap<>();

  public static void unregisterActivityEvents(Activity activity) {
    if (activity == null) {
      return;
    }

    String key = activity.toString();

    List<Object> events = pendingEventsByActivity.get(key);
    if (events != null) {
      for (Object event : events) {
        EventBus.getDefault()
            .unregister(event);
      }
    }

    pendingEventsByActivity.remove(key);

    if (EventBus.getDefault()
        .isRegistered(activity)) { // just in case this activity is registered
      EventBus.getDefault()
          .unregister(activity);
    }
  }
}

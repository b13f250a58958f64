package com.alvabex.feature.fantasy.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a message to the game's screens that listen; the screen in front shows it.
 */
public class ActivityMessenger {
    private static ActivityMessenger instance;

    /**
     * Copy-on-write: a pass over the list works on a snapshot that later adds and removes do not
     * change.
     */
    private final CopyOnWriteArrayList<ActivityMessageListener> listeners = new CopyOnWriteArrayList<>();

    public interface ActivityMessageListener {
        void onMessage(String message);
    }

    /**
     * Synchronized so that two first calls cannot create two messengers.
     */
    public static synchronized ActivityMessenger getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityMessenger();
        }
        return instance;
    }

    public void addListener(ActivityMessageListener listener) {
        // Adding the same listener twice keeps a single entry.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ActivityMessageListener listener) {
        listeners.remove(listener);
    }

    public static void show(Activity activity, String message) {
        // This goes straight to the given activity as a short toast and never reaches the
        // listeners.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}

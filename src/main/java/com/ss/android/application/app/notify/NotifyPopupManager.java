package com.ss.android.application.app.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;

import java.lang.ref.WeakReference;

/**
 * The Class NotifyPopupManager.
 */
public class NotifyPopupManager {

    /**
     * The instance.
     */
    private static volatile NotifyPopupManager instance;


    /**
     * The notification manager.
     */
    private NotificationManager notificationManager;

    /**
     * The popup activity currently shown.
     */
    private WeakReference<AbsNotifyPopupWindowActivity> popupActivity;

    /**
     * Gets the single instance of NotifyPopupManager.
     *
     * @return single instance of NotifyPopupManager
     */
    public static NotifyPopupManager getInstance() {
        // Double-checked locking; the volatile field makes the published instance visible to other
        // threads.
        if (instance == null) {
            synchronized (NotifyPopupManager.class) {
                if (instance == null) {
                    instance = new NotifyPopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Instantiates a new notify popup manager.
     */
    private NotifyPopupManager() {

    }

    /**
     * Gets the notification manager.
     *
     * @return the notification manager
     */
    public NotificationManager getNotificationManager() {
        // Fetched lazily from the application context and then cached.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) BaseApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    /**
     * Sets the popup activity weak reference, or clears it when null is passed.
     *
     * @param popup the new popup activity
     */
    public void setPopupActivity(AbsNotifyPopupWindowActivity popup) {
        // Only a weak reference is held, so a popup activity that has been destroyed can still be
        // collected.
        if (popup != null) {
            popupActivity = new WeakReference<AbsNotifyPopupWindowActivity>(popup);
        } else {
            // Clearing keeps the reference object, so getPopupActivity returns null afterwards.
            if (popupActivity != null) {
                popupActivity.clear();
            }
        }
    }

    /**
     * Clears the popup activity reference if it points to the given activity.
     *
     * @param popup the popup activity
     */
    public void clearPopupActivity(AbsNotifyPopupWindowActivity popup) {
        if (popup == null) {
            return;
        }
        // Clears only if the given activity is the current one, so a newer popup is never cleared
        // by an older one finishing.
        if (popupActivity != null && popup == popupActivity.get()) {
            popupActivity.clear();
        }
    }

    /**
     * Gets the popup activity.
     *
     * @return the popup activity, or null
     */

    public AbsNotifyPopupWindowActivity getPopupActivity() {
        // Returns null when nothing was set or the activity has been collected.
        if (popupActivity != null) {
            return popupActivity.get();
        }
        return null;
    }

}

/*
 * Keeps one process-wide manager that registers two broadcast receivers at runtime on the
 * application context. getInstance creates the manager lazily with double-checked locking. The
 * constructor builds only the screen receiver; the boot receiver is built the first time register
 * runs. register subscribes the screen receiver to screen on, screen off and user present, then
 * subscribes the boot receiver to boot completed.
 */
package com.ss.android.application.app.notify.strategy;

import android.content.Intent;
import android.content.IntentFilter;

import com.jalnelin.JobEvokeReceiver;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.util.IntentFilters;

public class ReceiverManager {
    private static final String TAG = ReceiverManager.class.getSimpleName();
    /**
     * volatile lets threads doing the unlocked first check see the instance that was written
     * inside the synchronized block.
     */
    private static volatile ReceiverManager instance;
    private ScreenStateReceiver screenStateReceiver;
    private JobEvokeReceiver bootReceiver;

    private ReceiverManager() {
        initScreenStateReceiver();
    }

    public static ReceiverManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (ReceiverManager.class) {
                if (instance == null) {
                    instance = new ReceiverManager();
                }
            }
        }
        return instance;
    }

    private void initScreenStateReceiver() {
        if (screenStateReceiver == null) {
            screenStateReceiver = new ScreenStateReceiver();
        }
    }

    private void initBootReceiver() {
        if (bootReceiver == null) {
            bootReceiver = new JobEvokeReceiver();
        }
    }


    private void registerScreenStateReceiver() {
        // This call does nothing if the receiver already exists, and it makes sure the receiver is
        // non-null before it is registered.
        initScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        IntentFilters.addFilteredAction(filter, Intent.ACTION_SCREEN_ON);
        IntentFilters.addFilteredAction(filter, Intent.ACTION_SCREEN_OFF);
        IntentFilters.addFilteredAction(filter, Intent.ACTION_USER_PRESENT);
        // The receiver is registered on the application context, not an activity, so its
        // registration is tied to the process.
        BaseApplication.getInstance().registerReceiver(screenStateReceiver, filter);
    }

    private void registerBootReceiver() {
        initBootReceiver();
        IntentFilter intentFilter = new IntentFilter();
        IntentFilters.addFilteredAction(intentFilter, Intent.ACTION_BOOT_COMPLETED);
        BaseApplication.getInstance().registerReceiver(bootReceiver, intentFilter);
    }

    public void register() {
        registerScreenStateReceiver();
        registerBootReceiver();
    }


}

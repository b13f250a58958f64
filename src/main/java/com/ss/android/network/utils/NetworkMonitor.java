/*
 * Keeps one process-wide cached network type and tells registered listeners whenever it is
 * re-read. The single instance is built lazily by getInstance and registers a receiver for
 * connectivity broadcasts. Construction and each broadcast post a job to the shared worker
 * handler. That job re-reads the type through NetworkUtils, stores it, and passes it to every
 * listener whose weak reference is still set. isConnected and getCurrentNetworkName read the
 * cached field without locking. isConnected also refreshes the cache synchronously when the cache
 * says there is no network.
 */
package com.ss.android.network.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.common.utility.ref.WeakRef;
import com.ss.android.framework.FrameworkGlobals;
import com.ss.android.framework.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils.NetworkType;

import java.util.ArrayList;
import java.util.Iterator;

public class NetworkMonitor {

    /**
     * Lazily created single instance, assigned only inside the double-checked lock in getInstance.
     */
    private static NetworkMonitor instance;
    final Context context;
    boolean initialized = false;
    /**
     * Holds MOBILE until the first background refresh finishes; written both by the worker job and
     * by isConnected.
     */
    NetworkType networkType = NetworkType.MOBILE;
    BroadcastReceiver receiver;
    /**
     * Listeners are held weakly, so a listener that nothing else references can be collected;
     * notifyListeners skips cleared references.
     */
    private ArrayList<WeakRef<NetworkChangeListener>> listeners;

    private NetworkMonitor(Context context) {
        this.context = context;
        final IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    refreshNetworkType();
                }
            }
        };
        initialized = true;
        this.context.registerReceiver(receiver, intentfilter);
        // Queues an initial refresh so the cache matches the real network without waiting for the
        // first broadcast.
        refreshNetworkType();
        listeners = new ArrayList<>();
    }

    private void notifyListeners(NetworkType type) {
        // Copies the list under its lock and calls the listeners outside it, so a callback that
        // changes the list neither holds the lock nor disturbs the loop.
        ArrayList<WeakRef<NetworkChangeListener>> snapshot = new ArrayList<>(listeners.size());
        synchronized (listeners) {
            snapshot.addAll(listeners);
        }
        Iterator iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            WeakRef<NetworkChangeListener> item = (WeakRef) iterator.next();
            NetworkChangeListener listener = (NetworkChangeListener) item.get();
            if (listener != null) {
                listener.onNetworkTypeChanged(type);
            }
        }
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(FrameworkGlobals.application);
                }
            }
        }

        return instance;
    }

    private void refreshNetworkType() {
        if (context != null) {
            // The query runs on the worker thread rather than the receiver's thread, which for a
            // broadcast is the main thread. Any exception is swallowed, which leaves the previous
            // type and skips notification.
            ThreadPools.getWorkerHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        networkType = NetworkUtils.getNetworkType(context);
                        notifyListeners(networkType);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    public String getCurrentNetworkName() {
        return getNetworkTypeName(networkType);
    }

    public boolean isConnected() {
        boolean connected = false;
        // A NONE cache is checked again against the live active network, because the cache can lag
        // a broadcast. For example, a NONE cache while Wi-Fi is up returns true and overwrites the
        // cache with the resolved type.
        if (NetworkUtils.NetworkType.NONE != networkType) {
            connected = true;
        }
        if (!connected) {
            NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
            if (info != null && info.isConnected()) {
                connected = true;
                networkType = NetworkUtils.resolveNetworkType(context, info);
            }
        }
        return connected;
    }

    public String getNetworkTypeName(NetworkType type) {
        // NONE and any unlisted type give the empty string; a null type makes the switch throw,
        // which is caught and also gives the empty string.
        String name = "";
        try {
            switch (type) {
                case WIFI:
                    name = "WIFI";
                    break;

                case MOBILE_2G:
                    name = "2G";
                    break;

                case MOBILE_3G:
                    name = "3G";
                    break;

                case MOBILE_4G:
                    name = "4G";
                    break;

                case MOBILE:
                    name = "mobile";
                    break;

                case NONE:
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return name;
    }

    public interface NetworkChangeListener {
        void onNetworkTypeChanged(NetworkType type);
    }
}

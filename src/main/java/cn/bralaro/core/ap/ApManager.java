package cn.bralaro.core.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.bralaro.core.ap.a.IpAddressUtils;
import cn.bralaro.core.ap.a.WifiApHelper;
import cn.bralaro.core.log.DebugLog;
import cn.bralaro.core.server.service.HttpServerService;
import cn.bralaro.core.server.share.ServerPort;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the hotspot step by step (Wi-Fi off, old hotspot off, hotspot on, its address), starts
 * the file server on that address and reports the result; the system's hotspot state broadcast
 * keeps apStateHolder current.
 */
public class ApManager implements ApController {
    static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    static final String EXTRA_WIFI_AP_STATE = "wifi_state";

    /**
     * Static, so every ApManager shares one start at a time; finish() is the only place it goes
     * back to false.
     */
    static final AtomicBoolean enabling = new AtomicBoolean(false);
    /**
     * Set when a start finds the hotspot still going off, so the start waits for it before turning
     * the hotspot on again.
     */
    static final AtomicBoolean disabling = new AtomicBoolean(false);
    /**
     * Written by the state broadcast and by turnApOff. It stays INIT until the first broadcast
     * arrives.
     */
    static final StateHolder apStateHolder = new StateHolder();

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs the hotspot steps in order. The reflection lookups queued in the constructor
     * run before any step.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    String apName;
    private Timer timer;
    private volatile HotspotCallback callback;
    private volatile boolean silent;
    private volatile boolean manualOpenAsked;
    /**
     * Counts down in handleNoIp; it is set afresh by each begin().
     */
    private volatile int ipRetryLeft;
    /**
     * Set only by a local-only hotspot start. Closing it is the only way turnApOff ends that
     * hotspot.
     */
    private WifiManager.LocalOnlyHotspotReservation reservation;

    static final class StateHolder {
        volatile ApStatus state = ApStatus.INIT;

        void reset() {
            state = ApStatus.INIT;
        }
    }

    public ApManager(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        // Queued before any start can queue its steps, so the hidden calls are looked up before
        // first use.
        WifiApHelper.prepare(this.context, executor);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing extra gives -1, which maps to INIT.
                onApStateChanged(ApStatus.fromWifiApState(intent.getIntExtra(EXTRA_WIFI_AP_STATE, -1)));
            }
        }, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
    }

    WifiManager getWifiManager() {
        return wifiManager;
    }

    @Override
    public void startAp(String apBssid, String expectedPassword, long timeout, int retry, HotspotCallback callback) {
        begin(apBssid, expectedPassword, timeout, retry, callback, false);
    }

    @Override
    public void startApSilently(String apName, String expectedPassword, long timeout, int retry, HotspotCallback callback) {
        begin(apName, expectedPassword, timeout, retry, callback, true);
    }

    /**
     * synchronized so that two starts cannot interleave their timer and field resets.
     */
    private synchronized void begin(String ssid, String password, long timeout, int retry, HotspotCallback cb, boolean silently) {
        // Drops a previous start's timeout so it cannot end this start.
        cancelTimer();
        this.callback = cb;
        this.silent = silently;
        this.manualOpenAsked = false;
        this.ipRetryLeft = retry;
        this.apName = ssid;
        enabling.set(true);
        // A daemon timer, so it never keeps the process alive. The ApTimeoutTask scheduled next
        // ends the start with RETRY unless finish() comes first.
        timer = new Timer(true);
        timer.schedule(new ApTimeoutTask(this), timeout);
        if (isApEnabled()) {
            // already on, whoever turned it on: only its address is missing
            executor.execute(new ApIpFetchTask(this));
            return;
        }
        // a hotspot going off is waited for before the new one starts
        disabling.set(apStateHolder.state == ApStatus.DISABLING_R);
        // Runs in this order: Wi-Fi off, wait for the old hotspot to go off, then the new one on.
        executor.execute(new WifiDisableTask(this, new ApDisableWaitTask(this, new ApEnableTask(this, ssid, password))));
    }

    void startApInternal(String ssid, String password) {
        // A start that was cancelled or timed out while queued stops here.
        if (!enabling.get()) {
            return;
        }
        // From Android O the system hotspot uses its own name and password, so ssid and password
        // are ignored there; apName takes the SSID the system reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation r) {
                        reservation = r;
                        WifiConfiguration config = r.getWifiConfiguration();
                        if (config != null) {
                            apName = config.SSID;
                        }
                        onApStateChanged(ApStatus.ON_R);
                    }

                    @Override
                    public void onFailed(int reason) {
                        askManualOpen();
                    }
                }, mainHandler);
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.error("open_ap", "local only hotspot refused: " + e);
                }
                askManualOpen();
            }
        } else {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            // WPA-PSK needs at least 8 characters; a shorter or null password gives an open
            // network.
            if (password != null && password.length() >= 8) {
                config.preSharedKey = password;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            if (!WifiApHelper.setWifiApEnabled(config, true)) {
                askManualOpen();
            }
        }
    }

    private void onApStateChanged(ApStatus status) {
        apStateHolder.state = status;
        // Only a start in progress goes on to fetch the address; a hotspot turned on by others is
        // just recorded.
        if (status == ApStatus.ON_R && enabling.get()) {
            executor.execute(new ApIpFetchTask(this));
        }
    }

    /**
     * The app may not turn the hotspot on itself: the user is asked to, and the start waits for
     * the hotspot state broadcast with no time limit.
     */
    private void askManualOpen() {
        // Silent starts never ask the user; they fail instead.
        if (silent) {
            finish(HotspotResult.FAILED, null);
            return;
        }
        // Waiting for the user has no time limit, so the timeout is dropped. The start stays open
        // until the broadcast, stopAp or cancel.
        cancelTimer();
        manualOpenAsked = true;
        deliver(new HotspotResult(HotspotResult.MANUAL_OPEN, null));
    }

    static String readApIp(ApManager manager) {
        return IpAddressUtils.getIpAddress(manager.context);
    }

    static void applyApIp(ApManager manager, String ip) {
        // The server starts only for a start still in progress.
        if (!enabling.get()) {
            return;
        }
        HttpServerService.start(manager.context, ip);
        String address = "http://" + ip + ":" + ServerPort.getPort() + "/";
        // A start that had to ask the user reports LAUNCH_ACTIVITY, so that the share screen comes
        // back.
        manager.finish(manager.manualOpenAsked ? HotspotResult.LAUNCH_ACTIVITY : HotspotResult.SUCCESS, address);
    }

    void handleNoIp() {
        // Post-decrement: retry 3 allows three more fetches 500 ms apart before FAILED; retry 0
        // fails at once.
        if (ipRetryLeft-- > 0 && enabling.get()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(new ApIpFetchTask(ApManager.this));
                }
            }, 500);
            return;
        }
        finish(HotspotResult.FAILED, null);
    }

    void handleTimeout() {
        finish(HotspotResult.RETRY, null);
    }

    /**
     * Reports the end of a start once: whichever of result, timeout or cancel comes first.
     */
    private void finish(int code, String qrContent) {
        // getAndSet makes the first caller win. A later result, timeout or cancel delivers
        // nothing.
        if (!enabling.getAndSet(false)) {
            return;
        }
        disabling.set(false);
        cancelTimer();
        deliver(new HotspotResult(code, qrContent));
    }

    private void deliver(HotspotResult result) {
        HotspotCallback cb = callback;
        if (cb != null) {
            cb.onResult(result);
        }
    }

    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean isApEnabled() {
        // Either source counts: the last broadcast, or the hidden call where one exists.
        return apStateHolder.state == ApStatus.ON_R || WifiApHelper.isWifiApEnabled();
    }

    @Override
    public void stopAp() {
        // Ends a start in progress with CANCELED before the hotspot goes off.
        finish(HotspotResult.CANCELED, null);
        turnApOff();
        HttpServerService.stop(context);
    }

    private void turnApOff() {
        if (reservation != null) {
            reservation.close();
            reservation = null;
            apStateHolder.state = ApStatus.OFF_R;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            WifiApHelper.setWifiApEnabled(null, false);
        }
    }

    @Override
    public void cancel() {
        // The callback hears CANCELED first and is dropped only after that.
        finish(HotspotResult.CANCELED, null);
        callback = null;
    }
}

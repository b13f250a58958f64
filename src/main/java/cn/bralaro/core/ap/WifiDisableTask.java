/*
 * Turns Wi-Fi off, then polls every 200 ms until WifiManager reports WIFI_STATE_DISABLED. After
 * that it runs the callback, unless enabling was cleared in the meantime.
 */
package cn.bralaro.core.ap;

import android.net.wifi.WifiManager;
import cn.bralaro.core.log.DebugLog;

class WifiDisableTask implements Runnable {

    final ApManager manager;
    final Runnable callback;

    WifiDisableTask(ApManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A failing setWifiEnabled is only logged. The wait loop still runs and ends only when
        // Wi-Fi is disabled or enabling is cleared.
        try {
            manager.getWifiManager().setWifiEnabled(false);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.error("open_ap", "wifi enabled, turn it off, failure ");
            }
        }


        while (manager.getWifiManager().getWifiState() != WifiManager.WIFI_STATE_DISABLED && ApManager.enabling.get()) {
            //wait for disable;
            try {
                //noinspection BusyWait
                Thread.sleep(200);
            } catch (InterruptedException ignored) {

            }
            if(DebugLog.enabled){
                DebugLog.info("open_ap","wifi disabling,waiting for wifi disabled ");
            }
        }

        // This check is needed because the loop can also exit when enabling is cleared.
        if (!ApManager.enabling.get()) {
            return;
        }


        if (callback != null) {
            callback.run();
        }
    }
}
